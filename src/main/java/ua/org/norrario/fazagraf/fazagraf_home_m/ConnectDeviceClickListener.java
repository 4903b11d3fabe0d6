/*
 * Click handler that stops ongoing work, runs the sensor check and, only if it passes, rebuilds
 * the HRV report from EcgRecorder's RR calculator.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

//===========================================================================================
//== class ConnectDeviceClickListener                                                      ==
//==                                                                                       ==
//== Class for simple control buttons click handlers.                                      ==
//===========================================================================================
class ConnectDeviceClickListener implements View.OnClickListener {

   final Fazagraf_Home_M_Activity activity;
	

	ConnectDeviceClickListener( Fazagraf_Home_M_Activity activityObj ) {
	   activity = activityObj;
	}
	
	
	@Override
	public void onClick( View view ) {
		Fazagraf_Home_M_Activity.stopAll();

		// On a failed check the report is left untouched.
		if( !Fazagraf_Home_M_Activity.recorder.checkSensors( Fazagraf_Home_M_Activity.prefs ) ) return;

      HrvReportBuilder.updateReport( EcgRecorder.getRrCalculator() );
		
	} // onClick

} // class ConnectDeviceClickListener

/* EOF */
