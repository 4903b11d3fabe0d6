/*
 * Back-handler task that calls stopMeasure on the main activity when run.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class HomeRefreshTask implements Runnable {
    @Override
    public void run() {
    	Fazagraf_Home_M_Activity.stopMeasure();
    }
}
