/*
 * Back-key task for the settings panel that saves the settings and restarts the app.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class SaveSettingsTask implements Runnable
{
   @Override
   public void run()
   {
      // регистрация выполненных пользователем установок
      SignalSettingsPanel.saveAndNotify();
   }
}
