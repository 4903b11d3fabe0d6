/*
 * Click handler that saves the settings panel's current values and asks the activity to restart.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

  class ApplyButtonListener implements View.OnClickListener
  {
     @Override
     public void onClick(View view)
     {
        // регистрация выполненных пользователем установок
        SignalSettingsPanel.saveAndNotify();
     }
  }
