/*
 * Button handler that makes the ECG button act as a stop-or-start toggle, choosing the mode from
 * the button's label.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class ToggleMeasureClickListener implements View.OnClickListener
{
	final Fazagraf_Home_M_Activity activity;

	ToggleMeasureClickListener(Fazagraf_Home_M_Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// If the trimmed label starts with the stop string, any running session is marked
		// completed. Otherwise all work stops and the recording view opens only if the sensor
		// check passes.
		if(Fazagraf_Home_M_Activity.ecgButton.getText().toString().trim().indexOf(Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_button_stop)) == 0)
		{
			if(Fazagraf_Home_M_Activity.session != null)         // terminate session if it is running
				Fazagraf_Home_M_Activity.session.markCompleted();
		}
		else
		{
			Fazagraf_Home_M_Activity.stopAll();
			if(Fazagraf_Home_M_Activity.recorder.checkSensors(Fazagraf_Home_M_Activity.prefs))
			{
				activity.openRecView();
			}
		}
	}
}
