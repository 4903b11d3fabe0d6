/*
 * Links the activation code field's editor action to ActivationCodeScreen.checkCode, so finishing
 * entry from the keyboard validates the code just as pasting does.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

//===========================================================================================
//== class CodeEditorActionListener                                                        ==
//==                                                                                       ==
//== OnEditorActionListener for code field.                                                ==
//===========================================================================================
class CodeEditorActionListener implements TextView.OnEditorActionListener {

   final ActivationCodeScreen owner;
   

   CodeEditorActionListener( ActivationCodeScreen ownerObj ) {
      owner = ownerObj;
   }
   
   
   @Override
   public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
      // Only the Done action triggers a check; other actions pass through unchecked.
      if( actionId == EditorInfo.IME_ACTION_DONE ) {
         owner.checkCode( owner.codeInput.getText().toString() );
      }
      
      // Returning false leaves the action unconsumed, so the default handling for Done still runs
      // after the check.
      return( false );
   } // onEditorAction

} // class CodeEditorActionListener

/* EOF */
