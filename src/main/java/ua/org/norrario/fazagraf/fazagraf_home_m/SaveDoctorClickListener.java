/*
 * Click handler that saves the edited doctor, or cancels the panel when not in edit mode.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class SaveDoctorClickListener implements View.OnClickListener {

  final DoctorInfoPanel owner;

  SaveDoctorClickListener(DoctorInfoPanel owner) {
    this.owner = owner;
  }

  public void onClick(View v) {
    owner.saveCurrent();
  }
}
