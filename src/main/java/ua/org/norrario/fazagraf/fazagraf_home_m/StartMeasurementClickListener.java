/*
 * Click handler that starts the live display. It stops ongoing work and runs the sensor check;
 * only if the check passes does it show the sound button with sound active and unpaused, then plot
 * Bt from EcgRecorder's RR calculator against meanBt.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;
import android.widget.Button;

//===========================================================================================
//== class StartMeasurementClickListener                                                   ==
//==                                                                                       ==
//== Class for simple control buttons click handlers.                                      ==
//===========================================================================================
class StartMeasurementClickListener implements View.OnClickListener {

   final Fazagraf_Home_M_Activity activity;
	

	StartMeasurementClickListener( Fazagraf_Home_M_Activity activityObj ) {
	   activity = activityObj;
	}
	
	
	@Override
	public void onClick( View view ) {
      Fazagraf_Home_M_Activity.stopAll();

      // A failed check returns before any sound or plot state changes.
      if( !Fazagraf_Home_M_Activity.recorder.checkSensors( Fazagraf_Home_M_Activity.prefs ) ) return;

      Fazagraf_Home_M_Activity.soundButton.setVisibility( Button.VISIBLE );
      // Sound starts active and unpaused here, whereas the compute handler leaves it paused.
      Fazagraf_Home_M_Activity.soundActive = true;
      Fazagraf_Home_M_Activity.soundPaused = false;

      Plot.plotBt( EcgRecorder.getRrCalculator(), Fazagraf_Home_M_Activity.meanBt );

	} // onClick

} // class StartMeasurementClickListener

/* EOF */
