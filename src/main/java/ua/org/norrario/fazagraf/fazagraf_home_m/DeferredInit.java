/*
 * Runnable that backs out one level: it closes an expanded cell if one is shown, and otherwise
 * stops the measurement.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class DeferredInit implements Runnable
{
	public void run()
	{
		if (HrvReportBuilder.view.hasActiveCell())
			HrvReportBuilder.view.clearActive();
		else
			Fazagraf_Home_M_Activity.stopMeasure();
	}
}
