/*
 * Plain holder for one result line: label, value text, and a status code that ResultCell turns
 * into a background colour, with 0 meaning none.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class ResultRow
{
	public String	name;
	public String	value;
	public int		status;

	public ResultRow()
	{
		name = null;
		value = null;
		status = 0;
	}

}
