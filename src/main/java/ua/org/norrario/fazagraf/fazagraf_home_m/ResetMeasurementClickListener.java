/*
 * Click handler that stops ongoing work and then starts a new measurement, passing true to
 * startMeasurement.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.View;

//===========================================================================================
//== class ResetMeasurementClickListener                                                   ==
//==                                                                                       ==
//== Class for simple control buttons click handlers.                                      ==
//===========================================================================================
class ResetMeasurementClickListener implements View.OnClickListener {

   final Fazagraf_Home_M_Activity activity;
	

	ResetMeasurementClickListener( Fazagraf_Home_M_Activity activityObj ) {
	   activity = activityObj;
	}
	
	
	@Override
	public void onClick( View view ) {
      Fazagraf_Home_M_Activity.stopAll();
      // Unlike the start, compute and connect handlers, this one runs no sensor check before
      // starting.
      Fazagraf_Home_M_Activity.startMeasurement( true );

	} // onClick

} // class ResetMeasurementClickListener

/* EOF */
