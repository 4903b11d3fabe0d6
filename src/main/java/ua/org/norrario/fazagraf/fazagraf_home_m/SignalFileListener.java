/*
 * Passes the chosen file to the settings panel, which stores its folder and name and saves them.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.io.File;

  class SignalFileListener implements FileSelectionListener
  {
     @Override
     public void onFileSelected(File selPath)
     {
        SignalSettingsPanel.onFileChosen(selPath);
     }
  }
