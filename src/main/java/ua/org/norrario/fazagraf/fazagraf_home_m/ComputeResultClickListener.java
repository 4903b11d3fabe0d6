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
		
      if( !Fazagraf_Home_M_Activity.recorder.checkSensors( Fazagraf_Home_M_Activity.prefs ) ) return;

      if( Fazagraf_Home_M_Activity.position <= 0 ) {
      	UiHelper.showToast( activity.getString( R.string.FHM_message_patient_names_isnt_complete_1 )
        	   + "\n" 
        	   + activity.getString( R.string.FHM_message_psi_start_imposible_1 ), 
        	 Toast.LENGTH_LONG );
         return;
      }
      
      if( Fazagraf_Home_M_Activity.position < 5 ) {
         UiHelper.showToast( activity.getString( R.string.FHM_message_patient_has_few_measurements ) 
      	            + "\n"
      	            + activity.getString( R.string.FHM_message_psi_start_imposible_2 ), 
              Toast.LENGTH_LONG );
         return;
      }
      
      float offsetA = Fazagraf_Home_M_Activity.offsetA;
      float offsetB = Fazagraf_Home_M_Activity.offsetB;
      float offsetC = Fazagraf_Home_M_Activity.offsetC;

      severity  = 0;
      if( offsetA >  offsetB - offsetC*1.5F ) severity = 1;
      if( offsetA >  offsetB - offsetC*0.5F ) severity = 2;
      if( offsetA >  offsetB + offsetC*0.5F ) severity = 3;
      if( offsetA >  offsetB + offsetC*1.5F ) severity = 4;
        
      percentile = 5;
      
      if(  (offsetA >= offsetB - offsetC*2) &&
           (offsetA <= offsetB + offsetC*2) ) { 
         percentile = 5 + 90 * (offsetA - (offsetB - offsetC*2)) / (4*offsetC);
      }
      
      if( offsetA > offsetB + offsetC*2 ) percentile = 95;

      if( activity.getString( R.string.FHM_current_application_locale ).equals( "ru" ) ) {
      	Fazagraf_Home_M_Activity.soundButton.setVisibility( Button.VISIBLE );
      	Fazagraf_Home_M_Activity.soundActive = false;
      	Fazagraf_Home_M_Activity.soundPaused = true;
      }
      
      GraphPanel.refresh();
      GraphPanel.addSampleValue( Fazagraf_Home_M_Activity.position, severity, percentile );
      GraphPanel.addSample( 5, 0 );

	} // onClick

} // class ComputeResultClickListener

/* EOF */
