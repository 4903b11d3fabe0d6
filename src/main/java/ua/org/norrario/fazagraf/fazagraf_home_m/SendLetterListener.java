/*
 * Click handler for the send button; it starts mailing the letter of its view.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class SendLetterListener implements View.OnClickListener
    {
    final DoctorLetterView panel;

    SendLetterListener(DoctorLetterView panel) {
        this.panel = panel; }

    public void onClick(View p1) {
        this.panel.sendLetter(); }

    } // class SendLetterListener
