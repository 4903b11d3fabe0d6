package ua.org.norrario.fazagraf.fazagraf_home_m;

// дія, що перевіряє стан запису сигналу ЕКГ
class StateCheckTask implements Runnable
{
	public void run()
	{
		// While recording, back does not leave the panel: it flags a restart and pauses, so the
		// sample timer posts the stop task on its next tick and updateMessage then reruns this
		// check in the idle state.
		if (EcgRecorder.state == 1) {
			EcgRecorder.restartRequested = true;
			EcgRecorder.paused = true;
		} else {
			EcgRecorder.graphView.stopRendering();
			Fazagraf_Home_M_Activity.onSoundReady.run();
		}
	}
}
