/*
 * Runnable that finishes the activity held in Fazagraf_Home_M_Activity.instance; that static field
 * must be set before run is called, or run throws a NullPointerException.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

//===========================================================================================
//== FinishActivityRunnable                                                                ==
//== Finish activity.                                                                      ==
//===========================================================================================
class FinishActivityRunnable implements Runnable {
   
	@Override
	public void run() {
      Fazagraf_Home_M_Activity.instance.finish();
      
	} // run()

} // class FinishActivityRunnable

/* EOF */
