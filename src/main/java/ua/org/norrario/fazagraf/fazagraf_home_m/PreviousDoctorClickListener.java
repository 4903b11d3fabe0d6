/*
 * Click handler that moves the owning panel to the previous doctor, wrapping round to the last.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class PreviousDoctorClickListener implements View.OnClickListener {

  final DoctorInfoPanel owner;

  PreviousDoctorClickListener(DoctorInfoPanel owner) {
    this.owner = owner;
  }

  public void onClick(View v) {
    owner.showPrevious();
  }
}
