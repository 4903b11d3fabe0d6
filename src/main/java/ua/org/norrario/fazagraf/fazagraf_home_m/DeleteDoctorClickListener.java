/*
 * Click handler that passes each button press to deleteCurrent on the DoctorInfoPanel given to its
 * constructor.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class DeleteDoctorClickListener implements View.OnClickListener {

  final DoctorInfoPanel owner;

  DeleteDoctorClickListener(DoctorInfoPanel owner) {
    this.owner = owner;
  }

  public void onClick(View v) {
    owner.deleteCurrent();
  }
}
