/*
 * Runnable that restarts the app through the activity's static restartApp when run.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class ActivityRefreshTask implements Runnable {

  public void run() {
    Fazagraf_Home_M_Activity.restartApp();
  }

}
