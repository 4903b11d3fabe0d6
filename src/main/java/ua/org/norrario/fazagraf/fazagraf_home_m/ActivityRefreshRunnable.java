/*
 * Runnable that restarts the app when run; ActivationCodeScreen installs it as the back handler
 * while its activation form is on screen.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

//===========================================================================================
//== class ActivityRefreshRunnable                                                         ==
//==                                                                                       ==
//== Runnable - рефрешер активности.                                                       ==
//===========================================================================================
class ActivityRefreshRunnable implements Runnable {
   @Override
   public void run() {
      // Nothing else happens here: all state is rebuilt by the restart.
      Fazagraf_Home_M_Activity.restartApp();
   } // run()

} // class ActivityRefreshRunnable

/* EOF */
