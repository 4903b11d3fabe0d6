/*
 * Button handler that stops all running work and checks the sensors. Only if they pass does it ask
 * the activity to pick a patient from the archive provider.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PickPatientClickListener implements View.OnClickListener
{
	final Fazagraf_Home_M_Activity activity;

	PickPatientClickListener(Fazagraf_Home_M_Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Fazagraf_Home_M_Activity.stopAll();
		if(Fazagraf_Home_M_Activity.recorder.checkSensors(Fazagraf_Home_M_Activity.prefs))
		{
			Intent in = new Intent(Intent.ACTION_PICK,Uri.parse("content://com.solvaig.telecardian.provider.Archive/patients"));
			// Request code 101 differs from the 102 used by PickInvestigationClickListener.
			activity.startTelecardian(in,101);
		}
	}
}
