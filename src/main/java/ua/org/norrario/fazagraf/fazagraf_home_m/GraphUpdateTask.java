/*
 * Back-key task that waits for the graph view to finish, then stops measuring.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class GraphUpdateTask implements Runnable
{
   @Override
   public void run()
   {
      GraphPanel.drain();
      Fazagraf_Home_M_Activity.stopMeasure();
   }
}
