/*
 * Click handler that moves the owning panel to the next doctor, wrapping to the first.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class NextDoctorClickListener implements View.OnClickListener {

  final DoctorInfoPanel owner;

  NextDoctorClickListener(DoctorInfoPanel owner) {
    this.owner = owner;
  }

  public void onClick(View v) {
    owner.showNext();
  }
}
