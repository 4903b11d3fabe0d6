/*
 * Draws a pie of slices firstSlice..lastSlice inside the cell, with a header on top when the cell
 * fills the canvas and an optional caption at the centre. The header's height pushes the circle
 * down, so the header is drawn first and its height is kept in dy. The setters only store state
 * for draw. setPaints must come after reset and before draw, because reset clears the paints and
 * draw reads textPaint.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

//                              Круговая диаграмма
class PieChart extends Cell
    {
    /**
     * Supplied by the caller. draw enlarges the text size and always sets it back.
     */
    protected Paint textPaint;
    protected Paint borderPaint;

    /**
     * An inclusive index range into slices.
     */
    private PieSlice[] slices;
    private int firstSlice;
    private int lastSlice;
    private String centerValue;
    private String centerLabel;

    private String headerText;
    private int headerColor;

    public PieChart()
        {
        }

   @Override
    public void draw(Canvas c, int l, int t, int r, int b)
        {
        super.draw(c, l, t, r, b);

        // полноэкранный ли?
        boolean fullScreen = (l == 0 && r == c.getWidth() && t==0 && b == c.getHeight());

        //-----------------------------------------------------
        // заголовок с рамкой
        // ввиду его особого положения на
        // экране, мы не можем вызвать обычную drawHeader
        //-----------------------------------------------------
        int dy = 0;

        // dy stays 0 when there is no header, so the circle then uses the full cell height.
        if (headerText != null && fullScreen)
            {
            float tSize = textPaint.getTextSize();
            textPaint.setTextSize(tSize * 1.5f);

            // сам текст
            textPaint.getTextBounds(headerText, 0, headerText.length(), bounds);
            int dx = bounds.width() + paddingX*2;
            dy = bounds.height() + paddingY*1;

            if (headerColor != 0)
                {
                // заполним прямоугольник цветом
                bounds.left = (l+r)/2 - dx/2;
                bounds.right = bounds.left + dx;
                // The box starts below the border's stroke width, so borderPaint must be set.
                bounds.top = t + (int)borderPaint.getStrokeWidth();
                bounds.bottom = bounds.top + dy;
                paint.setColor(headerColor);
                c.drawRect(bounds, paint);
                }

            // текст
            textPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(headerText, (l+r)/2, t + dy - paddingY/2, textPaint);

            // восстановим все это окружение
            textPaint.setTextSize(tSize);
            }

        //-----------------------------------------------------
        // нет данных - нет рисунка
        // несогласованны - тоже
        //-----------------------------------------------------
        if (slices == null || firstSlice < 0 || firstSlice > lastSlice) return;

        //----------------------------------------
        // вычислим координаты для эллипса
        //----------------------------------------
        int l0 = paddingX + l;
        // The circle's area starts under the header and inside one padding on each side.
        int t0 = dy + t + paddingY;
        int r0 = r - paddingX;
        int b0 = b - paddingY;

        // центр
        int cx0 = (l0+r0)/2;
        int cy0 = (t0+b0)/2;

        // радиус
        int rx0 = r0-cx0;
        // The radius is the smaller of half the width and half the height, so the circle fits. For
        // an area 400 wide and 300 high, the centre is (200,150) and the radius becomes 150.
        if (rx0 > b0-cy0) rx0 = b0-cy0;
        int ry0 = rx0;

        // левый верхний правый нижний
        RectF oval = new RectF();
        oval.left = cx0 - rx0;
        oval.right = cx0 + rx0;
        oval.top = cy0 - ry0;
        oval.bottom = cy0 + ry0;

        //---------------------------------------------------------------
        // рисуем от первого сектора до последнего включительно
        //---------------------------------------------------------------
        for(int i=firstSlice; i<=lastSlice; i++)
            {
            // начало и конец сектора, конец не раньше начала
            float startAngle = slices[i].startAngle;
            float endAngle = slices[i].endAngle;
            // A slice from 270 to 90 becomes 270 to 450, a sweep of 180.
            if (endAngle < startAngle) endAngle += 360.0f;
            // Canvas.drawArc measures clockwise from 3 o'clock, so starting at 360 - end draws the
            // slice counter-clockwise. A slice from 0 to 180 is drawn from 180 sweeping 180
            // clockwise, which is the upper half.
            float sweepAngle = endAngle - startAngle;

            // углы отсчитываются в обратную сторону
            startAngle = 360.0f - endAngle;

            // color
            paint.setColor(slices[i].color);

            // нарисуем сам сектор и его границу
            c.drawArc(oval, startAngle, sweepAngle, true, paint);
            // Drawing the fill first and then the outline edges each wedge, including its two
            // radii.
            c.drawArc(oval, startAngle, sweepAngle, true, borderPaint);
            }

        //---------------------------------------------------------------
        // надпись в центре
        //---------------------------------------------------------------
        if (centerValue != null && centerLabel != null)
            {
            // Reads slices[0] whatever firstSlice is, so slice 0 must exist. t0 is reused as the
            // caption's vertical offset: down two paddings when slice 0 spans at most 180°,
            // otherwise up one.
            float sweepAngle = slices[0].endAngle - slices[0].startAngle;
            if (sweepAngle < 0.0f) sweepAngle += 360.0f;

            if (sweepAngle <= 180.0f) t0 = paddingY*2; else t0 = -paddingY;  // смещаем

            textPaint.setTextAlign(Paint.Align.CENTER);
            float tSize = textPaint.getTextSize();

            if (fullScreen)
                {
                textPaint.setTextSize(tSize * 1.5f);
                // Full screen draws value and label joined, at 1.5 times the size and with the
                // offset times 1.5; otherwise only centerLabel is drawn at the base size.
                c.drawText(centerValue+centerLabel, cx0, cy0+t0*3/2, textPaint);
                }
            else
                {
                c.drawText(centerLabel, cx0, cy0+t0, textPaint);
                }

            // The shared paint's size is restored for the other charts.
            textPaint.setTextSize(tSize);
            }
    }

    // выставляет параметры
    public void setPaints(Paint text, Paint borders)
        {
        // The padding is one "0" glyph wide and high in the current font.
        textPaint = text;
        borderPaint = borders;

        // padding вычисляется на основании текущего шрифта
        textPaint.getTextBounds("0", 0, 1, bounds);
        paddingX = bounds.width();
        paddingY = bounds.height();
        }

    public void setHeader(String s, int color)
        {
        headerText = s;
        headerColor = color;
        }

    // значения с цветами
    public void setSlices(PieSlice[] s, int firstS, int lastS, String cValue, String cLabel)
        {
        slices = s;
        firstSlice = firstS;
        lastSlice = lastS;
        centerValue = cValue;
        centerLabel = cLabel;
        }

    // сброс
    @Override
    public boolean reset()
        {
        // Clears the paints too, so setPaints has to be called again before the next draw.
        boolean b = super.reset();

        headerText = null;
        headerColor = 0;
        textPaint = null;
        borderPaint = null;
        slices = null;
        firstSlice = 0;
        lastSlice = 0;
        centerValue = null;
        centerLabel = null;

        return b;
        }
    }
