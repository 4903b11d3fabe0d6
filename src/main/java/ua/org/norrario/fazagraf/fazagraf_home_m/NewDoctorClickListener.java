/*
 * Click handler that starts a blank doctor record in edit mode through the owning panel.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class NewDoctorClickListener implements View.OnClickListener {

  final DoctorInfoPanel owner;

  NewDoctorClickListener(DoctorInfoPanel owner) {
    this.owner = owner;
  }

  public void onClick(View v) {
    owner.newDoctor();
  }
}
