/*
 * Holds one pie sector: start and end angles in degrees, an ARGB colour, and the PieChart it was
 * built for.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

public class PieSlice
    {
    public float startAngle;
    public float endAngle;
    public int color;
    final PieChart owner;

        public PieSlice(PieChart type, float startAngle, float endAngle, int color)
            {
            owner=type;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.color = color;
            }
    }
