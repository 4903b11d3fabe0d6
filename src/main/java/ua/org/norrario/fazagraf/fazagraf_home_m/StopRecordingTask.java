package ua.org.norrario.fazagraf.fazagraf_home_m;

// дія, що зупиняє запис сигналу ЕКГ
class StopRecordingTask implements Runnable
{
	public void run()
	{
		EcgRecorder.stopRecording();
	}
}
