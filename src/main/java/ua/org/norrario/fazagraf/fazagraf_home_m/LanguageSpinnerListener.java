/*
 * Selection listener for the speaker-language spinner; both callbacks do nothing, so the chosen
 * position is read from the spinner when settings are saved.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;
import android.widget.AdapterView;

  class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener
  {
     @Override
     public void onItemSelected(AdapterView parent, View view, int position, long id)
     {
     }

     @Override
     public void onNothingSelected(AdapterView parent)
     {
     }
  }
