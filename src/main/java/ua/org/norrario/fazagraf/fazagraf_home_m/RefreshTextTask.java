package ua.org.norrario.fazagraf.fazagraf_home_m;

// дія, що оновлює текст повідомлення
class RefreshTextTask implements Runnable
{
	public void run()
	{
		EcgRecorder.updateMessage(true, false);
	}
}
