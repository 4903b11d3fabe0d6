/*
 * Button handler that stops all running work through the activity's static stopAll and then
 * refreshes the signal settings panel.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class ClearDataClickListener implements View.OnClickListener
{
	final Fazagraf_Home_M_Activity activity;

	ClearDataClickListener(Fazagraf_Home_M_Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Fazagraf_Home_M_Activity.stopAll();
		SignalSettingsPanel.refresh();
	}
}
