package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.text.Editable;
import android.text.TextWatcher;

//===========================================================================================
//== class GeneratedCodeWatcher                                                            ==
//==                                                                                       ==
//== No-op TextWatcher for the generated code field; the field is not focusable and only   ==
//== checkSensors sets its text.                                                           ==
//===========================================================================================
class GeneratedCodeWatcher implements TextWatcher {
   final ActivationCodeScreen owner;

   GeneratedCodeWatcher( ActivationCodeScreen ownerObj ) {
      owner = ownerObj;
   }


   /**
    * All three callbacks are empty, so setting the generated code from checkSensors starts no
    * further work.
    */
   @Override
   public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
   }

   @Override
   public void onTextChanged( CharSequence s, int start, int before, int count ) {
   }

   /**
    * Nothing here reads the text. The field can't be edited, so checkSensors is its only writer.
    */
   @Override
   public void afterTextChanged( Editable s ) {
   }
} // class GeneratedCodeWatcher

/* EOF */
