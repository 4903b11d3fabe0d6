/*
 * Each tick reads up to 509 samples from EcgRecorder's source and passes them to processSamples. A
 * negative count sets paused, and once paused the next tick posts the stop task.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.os.CountDownTimer;

// таймер, що періодично зчитує відліки сигналу ЕКГ
class EcgSampleTimer extends CountDownTimer
{
	EcgSampleTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void onFinish()
	{
		EcgRecorder.handler.post(EcgRecorder.stopTask);
	}

	public void onTick(long millisUntilFinished)
	{
		if (EcgRecorder.paused) {
			EcgRecorder.handler.post(EcgRecorder.stopTask);
		} else {
			EcgRecorder.sampleCount = EcgRecorder.source.readSamples(509, EcgRecorder.sampleBuffer);
			if (EcgRecorder.sampleCount == 0) return; // нових відліків немає
			if (EcgRecorder.sampleCount > 0) {
				EcgRecorder.processSamples();// пора фільтрувати
			} else {
				EcgRecorder.paused = true;
			}
		}
	}
}
