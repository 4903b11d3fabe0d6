/*
 * Click handler for the paste button of the activation form: each click makes the owning
 * ActivationCodeScreen copy plain text from the clipboard into its input field and check it.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

//===========================================================================================
//== class PasteCodeClickListener                                                           ==
//==                                                                                       ==
//== Class for simple control buttons click handlers.                                      ==
//===========================================================================================
class PasteCodeClickListener implements View.OnClickListener {

   /**
    * Screen that receives the pasted code; set once in the constructor.
    */
   final ActivationCodeScreen owner;
   

	PasteCodeClickListener( ActivationCodeScreen ownerObj ) {
	   owner =  ownerObj;
	}
	
	
	@Override
	public void onClick( View view ) {
	   owner.pasteCodeFromClipboard();
	} // onClick

} // class PasteCodeClickListener

/* EOF */
