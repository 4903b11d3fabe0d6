/*
 * Click handler that turns the stored Bt statistics into a result. It stops ongoing work and
 * requires both the sensor check to pass and at least five measurements. It then rates currentBt
 * against meanBt and sigmaBt, and hands the count, a severity from 0 to 4 and a percentile from 5
 * to 95 to GraphPanel.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

//===========================================================================================
//== class ComputeResultClickListener                                                      ==
//==                                                                                       ==
//== Class for simple control buttons click handlers.                                      ==
//===========================================================================================
class ComputeResultClickListener implements View.OnClickListener {

   final Fazagraf_Home_M_Activity activity;
	

	ComputeResultClickListener( Fazagraf_Home_M_Activity activityObj ) {
	   activity = activityObj;
	}
	
	
	@Override
	public void onClick( View view ) {
      int   severity;
      float percentile;
		
		
      Fazagraf_Home_M_Activity.stopAll();
		
      // A failed sensor check ends the click with no further messages here.
      if( !Fazagraf_Home_M_Activity.recorder.checkSensors( Fazagraf_Home_M_Activity.prefs ) ) return;

      // Zero measurements and one to four measurements show different messages; both stop here.
      if( Fazagraf_Home_M_Activity.measurementCount <= 0 ) {
      	UiHelper.showToast( activity.getString( R.string.FHM_message_patient_names_isnt_complete_1 )
        	   + "\n" 
        	   + activity.getString( R.string.FHM_message_psi_start_imposible_1 ), 
        	 Toast.LENGTH_LONG );
         return;
      }
      
      if( Fazagraf_Home_M_Activity.measurementCount < 5 ) {
         UiHelper.showToast( activity.getString( R.string.FHM_message_patient_has_few_measurements ) 
      	            + "\n"
      	            + activity.getString( R.string.FHM_message_psi_start_imposible_2 ), 
              Toast.LENGTH_LONG );
         return;
      }
      
      float currentBt = Fazagraf_Home_M_Activity.currentBt;
      float meanBt = Fazagraf_Home_M_Activity.meanBt;
      float sigmaBt = Fazagraf_Home_M_Activity.sigmaBt;

      severity  = 0;
      // Bands are tested in rising order, so the highest one passed wins. With mean 60 and sigma
      // 10, a current value of 65 exceeds 45 and 55 but not 65, giving severity 2; a value at or
      // below 45 stays at 0.
      if( currentBt >  meanBt - sigmaBt*1.5F ) severity = 1;
      if( currentBt >  meanBt - sigmaBt*0.5F ) severity = 2;
      if( currentBt >  meanBt + sigmaBt*0.5F ) severity = 3;
      if( currentBt >  meanBt + sigmaBt*1.5F ) severity = 4;
        
      percentile = 5;
      
      // Inside mean plus or minus two sigma, the percentile rises linearly from 5 to 95: the same
      // 65 gives 5 + 90·25/40 = 61.25. Below the band it stays 5, and above it is 95.
      if(  (currentBt >= meanBt - sigmaBt*2) &&
           (currentBt <= meanBt + sigmaBt*2) ) { 
         percentile = 5 + 90 * (currentBt - (meanBt - sigmaBt*2)) / (4*sigmaBt);
      }
      
      if( currentBt > meanBt + sigmaBt*2 ) percentile = 95;

      // Only when the locale resource reads "ru" is the sound button shown, with sound inactive
      // and paused.
      if( activity.getString( R.string.FHM_current_application_locale ).equals( "ru" ) ) {
      	Fazagraf_Home_M_Activity.soundButton.setVisibility( Button.VISIBLE );
      	Fazagraf_Home_M_Activity.soundActive = false;
      	Fazagraf_Home_M_Activity.soundPaused = true;
      }
      
      // GraphPanel is refreshed before its state is set and its cycle started.
      GraphPanel.refresh();
      GraphPanel.setState( Fazagraf_Home_M_Activity.measurementCount, severity, percentile );
      GraphPanel.startCycle( 5, 0 );

	} // onClick

} // class ComputeResultClickListener

/* EOF */
