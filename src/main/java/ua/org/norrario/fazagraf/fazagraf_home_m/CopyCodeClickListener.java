/*
 * Click handler for the copy button of the activation form; each click is forwarded to the owning
 * ActivationCodeScreen, which puts its generated code on the clipboard.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

//===========================================================================================
//== class CopyCodeClickListener                                                           ==
//==                                                                                       ==
//== Class for simple control buttons click handlers.                                      ==
//===========================================================================================
class CopyCodeClickListener implements View.OnClickListener {

   /**
    * Screen whose generated code is copied; set once in the constructor.
    */
   final ActivationCodeScreen owner;
   

   CopyCodeClickListener( ActivationCodeScreen ownerObj ) {
      owner = ownerObj;
   }
   
   
   @Override
   public void onClick( View view ) {
      owner.copyCodeToClipboard();
   } // onClick

} // class CopyCodeClickListener

/* EOF */
