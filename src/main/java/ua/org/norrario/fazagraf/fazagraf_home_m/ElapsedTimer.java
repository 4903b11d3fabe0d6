/*
 * Every 30 ms tick passes the remaining time to EcgRecorder.updateElapsed, which scrolls the graph
 * by the time elapsed.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.os.CountDownTimer;

// таймер зворотного відліку
class ElapsedTimer extends CountDownTimer
{
	ElapsedTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void onFinish()
	{
	}

	public void onTick(long millisUntilFinished)
	{
		EcgRecorder.updateElapsed(millisUntilFinished);
	}
}
