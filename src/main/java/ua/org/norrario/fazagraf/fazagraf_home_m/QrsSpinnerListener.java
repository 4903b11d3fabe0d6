/*
 * Selection listener for the QRS detector spinner; both callbacks do nothing, so the position is
 * read through getQrsDetectorType and when settings are saved.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;
import android.widget.AdapterView;

  class QrsSpinnerListener implements AdapterView.OnItemSelectedListener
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
