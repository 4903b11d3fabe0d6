/*
 * Picker callback that copies the chosen doctor name and email into the letter view, updates the
 * send state and shows the view again.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class LoadDoctorAction implements Runnable
    {
    final DoctorLetterView panel;

    LoadDoctorAction(DoctorLetterView panel) {
        this.panel = panel; }

    public void run() {
        this.panel.doctorName  = this.panel.picker.getCurrentName ();
        this.panel.doctorEmail = this.panel.picker.getCurrentEmail();
        this.panel.updateSendState();
        this.panel.registerView(); }

    } // class LoadDoctorAction
