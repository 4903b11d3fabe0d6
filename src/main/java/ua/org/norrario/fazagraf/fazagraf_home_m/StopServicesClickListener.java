/*
 * Button handler driven by two static activity flags. It plays the level sound when sound is
 * active and starts a graph cycle with 5 and 1 when sound is paused. Both can run on the same
 * click.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

class StopServicesClickListener implements View.OnClickListener
{
	final Fazagraf_Home_M_Activity activity;

	StopServicesClickListener(Fazagraf_Home_M_Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		if(Fazagraf_Home_M_Activity.soundActive)
			Plot.playLevelSound();
		if(Fazagraf_Home_M_Activity.soundPaused)
			GraphPanel.startCycle(5,1);
	}
}
