/*
 * Button handler that stops all running work and checks the sensors against the prefs. Only if
 * that check passes does it ask the activity to start a pick of an investigation from the archive
 * content provider.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PickInvestigationClickListener implements View.OnClickListener
{
	final Fazagraf_Home_M_Activity activity;

	PickInvestigationClickListener(Fazagraf_Home_M_Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Fazagraf_Home_M_Activity.stopAll();
		if(Fazagraf_Home_M_Activity.recorder.checkSensors(Fazagraf_Home_M_Activity.prefs))
		{
			// pick an investigation from the Telecardian archive
			String action = "solvaig.intent.action.PICK_FAZ";
			Intent in = new Intent(action,Uri.parse("content://com.solvaig.telecardian.provider.Archive/invs"));
			// Request code 102 differs from the 101 used by PickPatientClickListener.
			activity.startTelecardian(in,102);
		}
	}
}
