/*
 * Button handler that stops all running work through the activity's static stopAll and then shows
 * the activation codes kept in the activity's shared prefs.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class ConnectClickListener implements View.OnClickListener
{
	final Fazagraf_Home_M_Activity activity;

	ConnectClickListener(Fazagraf_Home_M_Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Fazagraf_Home_M_Activity.stopAll();
		HelpPanel.showActivationCodes(Fazagraf_Home_M_Activity.prefs);
	}
}
