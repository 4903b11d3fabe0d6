/*
 * Click handler for the doctor button; it opens the doctor picker of its letter view.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class OpenPickerListener implements View.OnClickListener
    {
    final DoctorLetterView panel;

    OpenPickerListener(DoctorLetterView panel) {
        this.panel = panel; }

    public void onClick(View p1) {
        this.panel.openPicker(); }

    } // class OpenPickerListener
