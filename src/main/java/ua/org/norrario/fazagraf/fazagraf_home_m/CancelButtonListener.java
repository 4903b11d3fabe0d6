/*
 * Click handler that reloads the stored settings into the panel's controls and restarts the app.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

  class CancelButtonListener implements View.OnClickListener
  {
     @Override
     public void onClick(View view)
     {
        // отмена выполненных пользователем установок
        SignalSettingsPanel.reloadSettings();
     }
  }
