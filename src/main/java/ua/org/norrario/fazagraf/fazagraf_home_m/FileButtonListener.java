/*
 * Click handler for the file-name button that opens the shared signal-file chooser dialog.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

  class FileButtonListener implements View.OnClickListener
  {
     @Override
     public void onClick(View view)
     {
        SignalSettingsPanel.fileBrowser.show();
     }
  }
