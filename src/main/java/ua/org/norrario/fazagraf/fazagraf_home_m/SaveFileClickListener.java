/*
 * Button handler that stops all running work and checks the sensors. On success it binds the
 * doctor letter view to the prefs and a .faz file name built from the patient label.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class SaveFileClickListener implements View.OnClickListener
{
	final Fazagraf_Home_M_Activity activity;

	SaveFileClickListener(Fazagraf_Home_M_Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Fazagraf_Home_M_Activity.stopAll();
		if(Fazagraf_Home_M_Activity.recorder.checkSensors(Fazagraf_Home_M_Activity.prefs))
		{
			// Created once on first use and kept in the activity's static field for later clicks.
			if(Fazagraf_Home_M_Activity.doctorLetterView == null)
				Fazagraf_Home_M_Activity.doctorLetterView = new DoctorLetterView();
			// Runs of spaces become one underscore and colons become dashes, e.g. "Doe John
			// 12:30" gives "Doe_John_12-30.faz".
			String patFile = Fazagraf_Home_M_Activity.patientLabel.getText().toString().replaceAll(" +","_");
			patFile = patFile.replace(':','-');
			patFile += ".faz";
			Fazagraf_Home_M_Activity.doctorLetterView.bind(Fazagraf_Home_M_Activity.prefs,patFile);
		}
	}
}
