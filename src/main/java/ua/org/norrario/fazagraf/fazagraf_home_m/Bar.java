package ua.org.norrario.fazagraf.fazagraf_home_m;

/**
 * One bar of a BarGraphView: it spans start..end on the X axis and bottom..value on the Y axis;
 * colour 0 draws it as a thin line.
 */
public class Bar
    {
    public float start;
    public float end;
    public float bottom;
    public float value;
    public int color;
    /**
     * Chart this bar belongs to.
     */
    final BarGraphView owner;

        /**
         * A bar keeps the chart it was built for: owner is final and set only here, so it can't
         * move to another chart.
         */
        public Bar(BarGraphView chart, float start, float end, float bottom, float value, int color)
            {
            owner=chart;
            this.start = start;
            this.end = end;
            this.bottom = bottom;
            this.value = value;
            this.color = color;
            }
    }
