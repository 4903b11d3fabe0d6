/*
 * Draws an axis chart, then a diagonal from the plot's bottom-left to its top-right, then a dot
 * for each pair of neighbouring values (x = value i, y = value i+1). Dots that fall outside the
 * plot are skipped.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;

//                              Точечная диаграмма
class ScatterChart extends AxisChart
    {
    private int pointCount = 0;
    private float[] pointValues = null;

    // конструктор
    public ScatterChart()
        {
         }

    // точки для отображения
    public void setPoints(int count, float[] values)
        {
        pointCount = count;
        pointValues = values;
        }

    // рисуем диаграмму
    @Override
    public void draw(Canvas c, int l, int t, int r, int b)
        {
        super.draw(c, l, t, r, b);

        // When both axes share one range, this line marks where a value equals the next one.
        if (borderPaint !=null ) c.drawLine(plotLeft, plotBottom, plotRight, plotTop, borderPaint);

        // The radius is a third of a character width, worked out in integer division. There are
        // pointCount-1 pairs, so a count of 0 or 1 draws nothing.
        float rPix = paddingX/3;
        for (int i=0; i<pointCount-1; i++)
           {
           // получим точку
           float px = pointValues[i];
           float py = pointValues[i+1];

           // рассчитаем координаты в пикселях
           float x = plotLeft + (plotRight-plotLeft)*(px-xMin) / (xMax-xMin);
           float y = plotBottom - (plotBottom-plotTop)*(py-yMin) / (yMax-yMin);

           // нарисуем, проверив что нормально вошло внутрь
           if (x >= plotLeft && x <= plotRight && y >= plotTop && y <= plotBottom)
                c.drawCircle(x, y, rPix, linePaint);
           }
        }
    }
