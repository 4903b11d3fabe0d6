package ua.org.norrario.fazagraf.fazagraf_home_m;

/**
 * One row of the patients table; an id of -1 marks a record not saved yet. The counter and the BT
 * statistics are kept as text, as the table stores them.
 */
class PatientRecord
{
	long id;
	String surname;
	String name;
	String patronymic;
	String birthDate;
	String recordCreationDateTime;
	String lastMeasDateTime;
	/**
	 * The counter and BT statistics are strings, so they must be parsed before any counting or
	 * summing.
	 */
	String measurementsCounter;
	String sumBt;
	String sumSqrBt;
	String minBt;
	String maxBt;
}
