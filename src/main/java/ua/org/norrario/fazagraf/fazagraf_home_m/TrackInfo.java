package ua.org.norrario.fazagraf.fazagraf_home_m;

public class TrackInfo
{
	long timestamp;

	String title;
	String url;
	String body;
	String source;
	String label;

	TrackInfo()
	{
		// -1 marks an unset timestamp; the strings start empty, never null.
		timestamp = -1;
		title = "";
		url = "";
		body = "";
		source = "";
		label = "";
	}
}
