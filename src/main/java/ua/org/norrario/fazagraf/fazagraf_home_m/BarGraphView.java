/*
 * Draws a bar chart on top of the axes painted by the AxisChart base. draw first lets the base
 * paint. It then maps each Bar in points[startIndex..endIndex] from data units to pixels using the
 * inherited plot rectangle and x/y ranges, clips it to the plot area and fills it. Bars with
 * colour 0 become thin vertical strokes in the line paint's colour, while coloured bars also get
 * an outline. Until setPoints supplies an array, only the base draws.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

//-----------------------------------------------------------------------------
class BarGraphView extends AxisChart
//-----------------------------------------------------------------------------
{
    private Bar[] points = null;
    private int startIndex = 0;
    private int endIndex = 0;
    private Paint barPaint = new Paint();
    private Rect barRect = new Rect();

    public BarGraphView()
    {
    }


    //--------------------------------------------------------------------------
    public void draw(Canvas canvas, int leftX, int topY, int rightX, int bottomY)
    //--------------------------------------------------------------------------
    {
        super.draw(canvas, leftX, topY, rightX, bottomY);
        // Both indices are inclusive and points[endIndex] is read, so endIndex must be below
        // points.length; returning here also skips drawHeader.
        if ((points == null)|| (startIndex < 0) || (startIndex > endIndex)) return;

        // Pixels per data unit: a 400 px wide plot over x from 0 to 100 gives 4, so a bar from 10
        // to 12.5 spans plotLeft+40 to plotLeft+50.
        float scaleX = (plotRight - plotLeft) /  (xMax - xMin);
        float scaleY = (plotBottom - plotTop) /  (yMax - yMin);

        for (int i=startIndex; i <= endIndex; i++)
        {
            Bar bar = points[i];
            int left_x = plotLeft + (int)((bar.start - xMin) * scaleX);
            int right_x = plotLeft + (int)((bar.end - xMin) * scaleX);
            // Screen y grows downward, so values are measured up from plotBottom and a larger
            // value gives a smaller y.
            int low_y = plotBottom - (int)((bar.bottom - yMin) * scaleY);
            int high_y = plotBottom - (int)((bar.value - yMin) * scaleY);
            // Truncation to int can collapse a narrow bar to zero width; it is widened to one
            // pixel so it stays visible.
            if (right_x <= left_x) right_x = left_x + 1;
            // Skips bars lying wholly outside the plot rectangle; the clamps below then trim
            // partly visible ones.
            if (plotLeft < right_x && left_x < plotRight && plotBottom > high_y
                && low_y > plotTop)
            {
                if (left_x < plotLeft) left_x = plotLeft;
                if (right_x > plotRight) right_x = plotRight;
                if (low_y > plotBottom) low_y = plotBottom;
                if (high_y < plotTop) high_y = plotTop;

                int color = bar.color;
                // Colour 0 marks a line bar: its width becomes a stroke 2*penSize wide centred on
                // its start, e.g. left_x 100 with pen width 2 gives 98 to 102; without linePaint
                // it is black and 2 px wide.
                if (color == 0)
                {
                    color = 0xff000000;  int penSize = 1;
                    if (linePaint != null)
                    {
                        color = linePaint.getColor();
                        penSize = (int)linePaint.getStrokeWidth();
                    }
                    right_x = left_x + penSize;  left_x -= penSize;
                }

                barPaint.setColor(color);
                barRect.left = left_x;  barRect.right = right_x;
                barRect.bottom = low_y;  barRect.top = high_y;
                canvas.drawRect(barRect, barPaint);

                // Only coloured bars get the outline, since line bars are already in the line
                // colour.
                if (bar.color != 0 && linePaint != null)
                {
                    canvas.drawRect(barRect, linePaint);
                }
            }
        }

        // Drawn last so the header sits above the bars.
        drawHeader(canvas, leftX, topY, rightX, bottomY);
    }


    //--------------------------------------------------------------------------
    public void setPoints(Bar[] points, int startIndex, int endIndex)
    //--------------------------------------------------------------------------
    {
        this.points = points;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
