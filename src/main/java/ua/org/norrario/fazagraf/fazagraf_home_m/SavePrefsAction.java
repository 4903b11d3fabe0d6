/*
 * Back handler for the letter view; it saves the selected doctor and then calls stopMeasure.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.SharedPreferences;

class SavePrefsAction implements Runnable // BackHandler
    {
    final DoctorLetterView panel;

    SavePrefsAction(DoctorLetterView panel) {
        this.panel = panel; }

    public void run() {
        // While the envelope animation runs, a back press returns without saving or stopping.
        if(this.panel.animState >= 0) {
          return; }
        SharedPreferences.Editor prefseditor = this.panel.prefs.edit();
        // Null values are stored as empty strings, which bind reads back as no doctor selected.
        String fio   = (this.panel.doctorName  != null) ? this.panel.doctorName  : "";
        String email = (this.panel.doctorEmail != null) ? this.panel.doctorEmail : "";
        prefseditor.putString("SelectedDoctorFIO", fio);
        prefseditor.putString("SelectedDoctorEMailAddress", email);
        // commit writes synchronously, and its result is ignored.
        prefseditor.commit();
        Fazagraf_Home_M_Activity.stopMeasure(); }

    } // class SavePrefsAction
