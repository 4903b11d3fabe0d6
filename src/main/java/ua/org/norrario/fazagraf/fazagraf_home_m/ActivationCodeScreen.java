/*
 * Gates use of the app on an activation code tied to each paired Bluetooth sensor. checkSensors
 * walks the paired devices and builds a 64-bit identifier from the numeric suffix of each matching
 * device name and its MAC. It then asks checkCode whether the code saved in preferences under that
 * name equals unmixBits of the identifier. At the first device that fails, it lazily builds a
 * two-row form and shows mixBits of the identifier for the user to copy; a matching code that is
 * typed or pasted is saved and the app restarts. checkSensors must run before checkCode, because
 * it sets prefs, sensorAddress and sensorId.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

//***************************************************************************************
//***                             class ActivationCodeScreen                          ***
//***                                                                                 ***
//*** Класс экрана проверки/ввода кода активации прибора.                              ***
//***************************************************************************************
public class ActivationCodeScreen {
	private long    sensorId;                                              // Идентификатор прибора: тип и MAC-адрес
	private TableLayout layout;
	private TextView    sensorLabel;
	private EditText    generatedCodeField;
	private Button      copyButton;
	private TextView    activationLabel;
	private Button      insertButton;
	/**
	 * Preferences passed to checkSensors; saved codes live here under keys of "CODE_" plus the
	 * device name, and the field is null until checkSensors runs.
	 */
	private SharedPreferences prefs;
	/**
	 * Name of the device being checked, as returned by getDeviceName rather than its hardware
	 * address; it is the suffix of the preference key.
	 */
	private String      sensorAddress;

	/**
	 * Left package-private so CodeEditorActionListener can read the typed code.
	 */
	EditText    codeInput;

   /**
    * Installed as the back handler when the activation form is shown; running it restarts the app.
    */
   private static Runnable refreshTask = new ActivityRefreshRunnable();  // Рефреш активности при нажатии Back

	   
   /**
    * All widgets stay null until buildLayout runs on the first failed check.
    */
   public ActivationCodeScreen() {
      layout          = null;
      sensorLabel     = null;
      codeInput       = null;
      generatedCodeField = null;
      insertButton    = null;
      activationLabel = null;
      prefs           = null;
      sensorAddress   = null;
      sensorId        = 0;
   } // ActivationCodeScreen

   

   //========================  ПРЕОБРАЗОВАНИЕ УПРАВЛЯЮЩИХ КОДОВ  =======================

   private void buildLayout() {
	   // The guard builds the form only once; later failed checks reuse the same widgets and only
	   // reset their text.
	   if( layout != null ) return;
	   	 
	   layout = UiHelper.createTableLayout();
	   
	   TextView l = UiHelper.createTextView( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_label_enter_activ_code_1 )
       + "\n"
	    + UiHelper.getActivity().getString( R.string.FazagrafCodeTest_label_enter_activ_code_2 ), -1, true );

	   layout.addView( l );
	   
	   // ----------------------------------------------------------------------- ROW 1
	   
	   TableRow row = UiHelper.createTableRow();
	   
	   sensorLabel = UiHelper.createTextView( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_label_sensor_code_1 )
	    + "\n"
	    + UiHelper.getActivity().getString( R.string.FazagrafCodeTest_label_sensor_code_2 ), 0, true );

	   row.addView( sensorLabel );
	   
	   // Display of the generated code; setting it non-focusable lets it be copied with the button
	   // but not edited.
	   generatedCodeField = UiHelper.createEditText( "", 0xFFEEEEEE, 3 );
	   generatedCodeField.setFocusable( false );

	   row.addView( generatedCodeField );
	   
	   copyButton = UiHelper.createTextButton( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_button_copy ) );
	   copyButton.setOnClickListener( new CopyCodeClickListener( this ) );
	    
	   row.addView( copyButton );
	   
	   layout.addView( row );

	   // ----------------------------------------------------------------------- ROW 2
	   
	   row = UiHelper.createTableRow();
	   
	   activationLabel = UiHelper.createTextView( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_label_activ_code_1 )
		       + "\n"
		       + UiHelper.getActivity().getString( R.string.FazagrafCodeTest_label_activ_code_2 ), 0, true );

		   row.addView( activationLabel );
		   
		   codeInput = UiHelper.createEditText( "", 0xFFEEEEEE, 3 );
		   // Pressing Done on the keyboard validates the typed code.
		   codeInput.setOnEditorActionListener( new CodeEditorActionListener( this ) );
		   generatedCodeField.addTextChangedListener( new GeneratedCodeWatcher( this ) );

		   row.addView( codeInput );
		   
		   insertButton = UiHelper.createTextButton( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_button_insert ) );
		   insertButton.setOnClickListener( new PasteCodeClickListener( this ) );
		    
		   row.addView( insertButton );
		   
		   layout.addView( row );
		   
		   // Column 1 holds both text fields; shrinking and stretching it lets them take the width
		   // left over by the labels and buttons.
		   layout.setColumnShrinkable( 1, true );
		   layout.setColumnStretchable( 1, true );

		   // Keeps the soft keyboard hidden when the form first appears.
		   UiHelper.getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
	   
   } // buildLayout (*)
   
	   

   /**
    * Interleaves the four 16-bit words of value. Each pass doubles hi twice, adding bits 48 and
    * 32, and doubles lo twice, adding bits 16 and 0, then shifts value right one place. After 16
    * passes hi and lo each hold 32 bits, with the earliest bits highest. For example, value 1 sets
    * lo to 1 on the first pass, and 30 later doublings move that bit to bit 30. The arithmetic
    * shift cannot bring the sign into the result, since at most original bit 63 reaches bit 48.
    * The halves are then joined and XORed with a fixed mask.
    */
   private long mixBits( long value ) {
      long hi =0;
      long lo = 0;
      
      for( int b=0; b<16; b++ ) {
         hi += hi;
         if( (value & 0x00010000_00000000L) != 0 ) hi++;
         hi += hi;
         if( (value & 0x00000001_00000000L) != 0 ) hi++;

         lo += lo;
         if( (value & 0x00000000_00010000L) != 0 ) lo++;
         lo += lo;
         if( (value & 0x00000000_00000001L) != 0 ) lo++;

         value = value >> 1;
         
      } // for( int b=0; b<16; b++ )
      
      return( ((hi << 32) | lo) ^ 0x00FF00FF_0000FF00L );
      
   } // mixBits

   
   
   /**
    * Splits value into its four 16-bit words and XORs each with 0xFF00. Then, for 16 passes, it
    * appends the low bit of the words from bits 48, 32, 16 and 0, in that order, and shifts each
    * word right. The first bits appended end up highest: the low bit of the bit-48 word lands in
    * bit 63, and its bit 15 lands in bit 3. checkCode requires the entered number to equal this
    * result.
    */
   private long unmixBits( long value ) {
      int  w32 = (int)((value >> 32) & 0xFFFF);
      int  w16 = (int)((value >> 16) & 0xFFFF);
      int  w48 = (int)((value >> 48) & 0xFFFF);
      int  w0  = (int)(value & 0xFFFF);
      long r = 0;
      
      w32 ^= 0xFF00;
      w16 ^= 0xFF00;
      w48 ^= 0xFF00;
      w0  ^= 0xFF00;

      for( int b=0; b<16; b++ ) {
         r = (r << 1); if( (w48 & 0x01) != 0 ) r |= 0x01;
         w48 >>= 1;
         
         r = (r << 1); if( (w32 & 0x01) != 0 ) r |= 0x01;
         w32 >>= 1;
         
         r = (r << 1); if( (w16 & 0x01) != 0 ) r |= 0x01;
         w16 >>= 1;
         
         r = (r << 1); if( (w0 & 0x01) != 0 ) r |= 0x01;
         w0 >>= 1;
         
      } // for( int b=0; b<16; b++ )
      
      return( r );
      
   } // unmixBits
   
   
   
   private void emptyHook() {

   } // emptyHook
   
   
   
   /**
    * Puts the displayed generated code on the clipboard as plain text under the label "simple
    * text", replacing whatever clip was there.
    */
   final void copyCodeToClipboard() {
      ClipboardManager clipboard = (ClipboardManager)UiHelper.getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
      ClipData         clip      = ClipData.newPlainText( "simple text", generatedCodeField.getText() );

      clipboard.setPrimaryClip( clip );

   } // copyCodeToClipboard
   
   
   
   final void pasteCodeFromClipboard() {
      emptyHook();
      
      ClipboardManager clipboard = (ClipboardManager)UiHelper.getActivity().getSystemService( Context.CLIPBOARD_SERVICE );

      // Nothing happens when the clipboard is empty or does not hold plain text; only the first
      // clip item is used.
      if( !clipboard.hasPrimaryClip() ) return;
      if( !clipboard.getPrimaryClipDescription().hasMimeType( ClipDescription.MIMETYPE_TEXT_PLAIN ) ) return;

      ClipData.Item item = clipboard.getPrimaryClip().getItemAt( 0 );
      CharSequence text = item.getText();
      
      if( text != null ) {
         // The text goes into the input field first because checkCode saves the field's text, not
         // its argument.
         codeInput.setText( text );
         checkCode( codeInput.getText().toString() );
      }
       
   } // pasteCodeFromClipboard
   
   

   // code == null: молча проверяется сохранённый код прибора
   boolean checkCode( String code ) {
      // With a code, parses it as decimal; on a match it saves the input field's text under the
      // device key, commits and restarts the app, and on a mismatch it shows a toast. Returns
      // whether the parsed number equals unmixBits(sensorId).
      String text = code;
      long   num  = 0;

	   
      // A missing saved code reads as the empty string.
      if( text == null ) text = prefs.getString( "CODE_" + sensorAddress, "" );

      // Empty or non-numeric text, or a number outside the long range, leaves num at 0.
      if( text.length() > 0 ) {
         try { num = Long.parseLong( text, 10 ); } 
         catch( NumberFormatException nfe ) {} // try-catch NumberFormatException
      }   
         
      if( num == unmixBits( sensorId ) ) {
       	if( code != null ) {
       	   SharedPreferences.Editor e = prefs.edit();
       	      
       	   e.putString( "CODE_" + sensorAddress, codeInput.getText().toString() );
       	   // commit writes synchronously, so the code is stored before restartApp runs.
       	   e.commit();
       	   Fazagraf_Home_M_Activity.restartApp();
       	}
       	   
         return( true );
      }
	      
      if( code != null ) {
         UiHelper.showToast( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_bad_activ_code_1 )
            + "\n"
            + UiHelper.getActivity().getString( R.string.FazagrafCodeTest_bad_activ_code_2 ), Toast.LENGTH_LONG );
      }

      return( false );
      
   } // checkCode
   
   
   
   /**
    * Returns true only when Bluetooth is on, at least one matching device is paired, and every
    * such device has a valid saved code. A non-zero checkBluetooth result, or no matching device,
    * gives a toast and false. The first device without a valid code switches the screen to the
    * activation form and returns false without a toast.
    */
   public boolean checkSensors( SharedPreferences prefs ) {
      long    sensorMac;
      long    sensorType;
      long    v;
      char    c;
      String  m;
      boolean sensorIsChecked;

      // Stored for checkCode, which reads and writes saved codes in these preferences.
      this.prefs = prefs;

      sensorIsChecked = false;
      
      if( (sensorIsChecked = (BluetoothClient.checkBluetooth() == 0)) == false ) {
         UiHelper.showToast( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_turn_bluetooth_on ), Toast.LENGTH_LONG );
         return( false );
      }

      sensorIsChecked = false;

      for( int j=0; j<BluetoothClient.getDeviceCount(); j++ ) {
         sensorAddress = BluetoothClient.getDeviceName( j );

         int l = sensorAddress.length();
         // Only names of at least nine characters that start with the eight-character prefix are
         // considered, so at least one character follows the prefix.
         if( l < 9) continue;
         if( !sensorAddress.startsWith( "DC06000_" ) ) continue;

         sensorType = 0;
         
         // The suffix after the prefix must be all decimal digits: a suffix of 12 gives type 12,
         // while any other character, or a suffix of only zeros, gives 0 and the device is
         // skipped.
         for( int k=8; k<l; k++ ) {
            c = sensorAddress.charAt( k );
            if( (c < '0') || (c > '9') ) {
               sensorType = 0;
               break;
            }   
               
            sensorType = sensorType * 10 + c - '0';
         }   
            
         if( sensorType <= 0 ) continue;
            
         // Set once any device matches, so the not-found toast after the loop shows only when none
         // did.
         sensorIsChecked = true;
         m = BluetoothClient.getDeviceAddress( j );
         
         sensorMac = 0;
            
         // Reads the first 17 characters of the address, which must be at least that long or
         // charAt throws. It skips colons and packs each hex digit as 4 bits, so an address of the
         // form AA:BB:CC:DD:EE:FF yields 12 digits, that is 48 bits. Any other character adds a
         // zero digit.
         for( int k=0; k<17; k++ ) {
            c = m.charAt( k );
            if( c == ':' ) continue;

            v = 0;
               
            if( (c >= 'a') && (c <= 'f') ) { v = c - 'a' + 10; } else
            if( (c >= 'A') && (c <= 'F') ) { v = c - 'A' + 10; } else
            if( (c >= '0') && (c <= '9') ) { v = c - '0'     ; } 
               
            sensorMac = (sensorMac << 4) | v;
         } // for( int k=0; k<17; k++ )
         
         // The type goes from bit 49 upward, above the 48 MAC bits, leaving bit 48 zero.
         sensorId  = sensorType << 49;
         sensorId |= (sensorMac & 0x0000FFFF_FFFFFFFFL);
         
         // A device whose saved code matches is passed over, so the loop goes on to check every
         // matching device.
         if( checkCode( null ) ) continue;
         if( layout == null ) buildLayout();
            
         // The code shown for copying is mixBits of the identifier, while an entered code is
         // checked against unmixBits of it.
         long result = mixBits( sensorId );
            
         generatedCodeField.setText( Long.toString( result ) );
         // Clears any earlier entry when the form is reused.
         codeInput.setText( "" );
         Fazagraf_Home_M_Activity.setBackHandler( refreshTask );
         Fazagraf_Home_M_Activity.setContent( layout );
            
         return( false );
         
      } // for( int j=0; j<BluetoothClient.getDeviceCount(); j++ )
      
      if( !sensorIsChecked ) {
         UiHelper.showToast( UiHelper.getActivity().getString( R.string.FazagrafCodeTest_sensors_not_found ), Toast.LENGTH_LONG );
         return( false );
      }   

      return( true );
      
   } // checkSensors
   
} // class ActivationCodeScreen

/* EOF */
