/*
 * Cancels the doctor panel: in edit mode it first clears the selection, then clears the activity
 * content and runs any callback.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class DoctorCancelTask implements Runnable {

  final DoctorInfoPanel owner;

  DoctorCancelTask(DoctorInfoPanel owner) {
    this.owner = owner;
  }

  public void run() {
    if (owner.editMode) {
      owner.currentIndex = -1;
      owner.currentDoctor = null;
    }
    Fazagraf_Home_M_Activity.setContent(null);
    if (owner.callback!=null) {
      owner.callback.run();
    }
  }
}
