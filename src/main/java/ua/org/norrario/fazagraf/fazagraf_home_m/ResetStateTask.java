/*
 * Runnable that restarts measurement by calling the activity's static startMeasurement with true.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class ResetStateTask implements Runnable
{
    final Fazagraf_Home_M_Activity activity;

    ResetStateTask(Fazagraf_Home_M_Activity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        Fazagraf_Home_M_Activity.startMeasurement(true);
    }
}
