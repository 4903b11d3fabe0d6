/*
 * Posted by processSamples when new beats appear, it shows a toast with the beat count and sets
 * paused, so the sample timer's next tick stops recording.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.widget.Toast;

// дія, що повідомляє про RR-інтервали
class RrIntervalNotifier implements Runnable
{
	public void run()
	{
		UiHelper.showToast(UiHelper.getActivity().getString(R.string.SDM23_CT_msg_n_rr_int_received_1) + EcgRecorder.rrCalculator.getBeatCount() +
						   UiHelper.getActivity().getString(R.string.SDM23_CT_msg_n_rr_int_received_2) + "\n" +
						   UiHelper.getActivity().getString(R.string.SDM23_CT_msg_n_rr_int_received_3), Toast.LENGTH_LONG);
		EcgRecorder.paused = true;
	}
}
