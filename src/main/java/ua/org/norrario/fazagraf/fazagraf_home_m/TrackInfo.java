package ua.org.norrario.fazagraf.fazagraf_home_m;

public class TrackInfo
{
	long id;

	String surname;
	String name;
	String patronymic;
	String emailAddress;
	String clinicName;

	TrackInfo()
	{
		// -1 marks an unset id; the strings start empty, never null.
		id = -1;
		surname = "";
		name = "";
		patronymic = "";
		emailAddress = "";
		clinicName = "";
	}
}
