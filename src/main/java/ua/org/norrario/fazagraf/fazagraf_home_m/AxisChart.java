package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;

//                              Диаграмма с осями
class AxisChart extends Cell
    {
    protected Paint textPaint;
    protected Paint borderPaint;
    protected Paint gridPaint;
    protected Paint linePaint;

    protected int plotLeft;
    protected int plotTop;
    protected int plotRight;
    protected int plotBottom;

    // отступ области графика слева, в ширинах символа
    protected int xLeft;

    private String xTitle;
    private String yTitle;

    private boolean drawXGrid;
    private boolean drawYGrid;

    private String xFormat;
    private String yFormat;

    protected float xMin;
    protected float xMax;
    protected float xStep;

    protected float yMin;
    protected float yMax;
    protected float yStep;

    private String headerText;
    private int headerColor;

    protected int dashLength;
    protected int dashGap;

    private int pointCount;
    private float[] values;
    private int[] barColors;

 // =============================================================================
 // Конструктор
 // =============================================================================
    public AxisChart()
        {
        }

    // рисует пунктирную линию от (x1,y1) до (x2,y2), dashLen - длина штриха,
    // dashGap - длина промежутка между штрихами
    private void drawDashedLine(Canvas c, int x1, int y1, int x2, int y2,
                                int dashLen, int dashGap, Paint p)
        {
        // наклонные линии рисовать не умеем
        if (x1 != x2 && y1 != y2) return;

        // определим горизонтальное
        boolean horizontal = (y1 == y2);
        // The loop walks forward only, so callers must pass x1<=x2 and y1<=y2; the last dash is
        // clipped to the end point.
        while (x1 <= x2 && y1 <= y2)
            {
            // штрих
            int x3 = x1;
            int y3 = y1;
            if (horizontal)
                {
                x3 = x1 + dashLen;
                // Clip the dash so it never runs past the end point; e.g. length 8 from x=95 with
                // x2=100 draws only 95..100.
                if (x3 > x2) { x3 = x2; y3 = y1; }
                }
            else
                {
                y3 = y1 + dashLen;
                if (y3 > y2) { x3 = x1; y3 = y2; }
                }
            c.drawLine(x1, y1, x3, y3, p);                      // рисуем штрих

            // промежуток
            if (horizontal) x1 += dashLen + dashGap; else y1 += dashLen + dashGap;
            }
        }

    // выставляет ось X: заголовок, начало и конец, шаг, формат деления на шкале, рисовать ли деления сетки
    public void setXAxis(String title, float min, float max, float step,
                         String format, boolean drawGrid)
        {
        xTitle = title;
        xMin = min;
        xMax = max;
        xStep = step;
        xFormat = format;
        drawXGrid = drawGrid;
        }

    // выставляет ось Y: отступ слева, заголовок, начало и конец, шаг, формат деления на шкале, рисовать ли деления сетки
    public void setYAxis(int leftOffset, String title, float min, float max, float step,
                         String format, boolean drawGrid)
        {
        xLeft = leftOffset;

        yTitle = title;
        yMin = min;
        yMax = max;
        yStep = step;
        yFormat = format;
        drawYGrid = drawGrid;
        }

    // значения с цветами
    public void setValues(int count, float[] val, int[] colors)
        {
        pointCount = count;
        values = val;
        barColors = colors;
        }

    // рисуем диаграмму: цветные полосы, рамку, шкалы и заголовок
    @Override
    public void draw(Canvas c, int l, int t, int r, int b)
        {
        super.draw(c, l, t, r, b);

        // Nothing is drawn until setPaints has supplied a text paint, since every padding and
        // label depends on it.
        if (textPaint == null) return;

        //-----------------------------------------------------
        // границы графика, то есть, области внутри подписей
        //-----------------------------------------------------
        plotLeft = l + paddingX * xLeft;
        plotTop = t + paddingY;
        plotRight = r - paddingX/2;
        plotBottom = b - paddingY * 2;

        //------------------------------------------------------
        // нарисуем прямоугольники
        //------------------------------------------------------
        int y0 = plotBottom;                 // y_начальное для первого прямоугольника
        // Bands are stacked bottom-up, so values must ascend; each band runs from the previous top
        // down to its own top.
        for (int i=0; i<pointCount; i++)
            {
            float v = values[i];
            // Value is mapped linearly: yMin sits on plotBottom, yMax on plotTop; values above
            // yMax are clamped to the top edge.
            int y1 = plotBottom - (int)((plotBottom-plotTop) * (v-yMin) / (yMax-yMin));
            if (y1 < plotTop) y1 = plotTop;

            paint.setColor(barColors[i]);                     // выставим цвет
            c.drawRect(plotLeft, y1, plotRight, y0, paint);   // и прямоугольник
            // One pixel up, so the next band does not overdraw this band's top row.
            y0 = y1-1;                                          // y_конечное текущего = y_начальное следующего
            }

        // нарисуем рамку
         if (borderPaint != null) c.drawRect(plotLeft, plotTop, plotRight, plotBottom, borderPaint);

        //------------------------------------------------------
        // надпись оси Y
        //------------------------------------------------------
        textPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(yTitle, plotLeft-paddingX,
                   plotTop+paddingY/2, textPaint);

        // узнаем разрешающую способность для Y
        float rY = (plotBottom-plotTop)/(yMax-yMin);

        // определим, с каким шагом выводить значения
        float s = 0.0f;

        int dy;
        // Widen the label step in multiples of yStep until labels are at least 4/3 text heights
        // apart; e.g. 0.1 s per 10 px with 16 px text gives 0.3 s. yStep must be positive or the
        // loop never ends.
        do { s += yStep; dy = (int)(s * rY); } while (dy < paddingY*4/3);

        // идем по шкале Y, отмечаем штрихами и пишем значения
        int y = plotBottom;
        float yy = yMin;
        // The label position is recomputed from yy each pass rather than stepped, so rounding does
        // not add up.
        while (y > plotTop)
             {
             // нарисовать сетку
             if (gridPaint != null && drawYGrid)                      // хотят и умеем
                     if (y != plotBottom)                             // нелья рисовать нулевую линию
                         drawDashedLine(c, plotLeft, y, plotRight, y, dashLength, dashGap, gridPaint);

             // отметить величину
             if ((y-paddingY) > plotTop)
                 c.drawText(String.format(yFormat, yy), plotLeft-paddingX,
                           y+paddingY/2, textPaint);

             // изменить координаты
             yy += s; y = plotBottom - (int)((yy-yMin)*rY);
             }

        //------------------------------------------------------
        // надпись оси X
        //------------------------------------------------------
        textPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(xTitle, plotRight-paddingX,
                   plotBottom+paddingY*3/2, textPaint);

        // разрешающая способность для X
        float rX = (plotRight-plotLeft)/(xMax-xMin);

        // шаг, с которым выводить значения
        String fx = String.format(xFormat, xMax);
        // The width of the widest label, taken at xMax, decides how sparse the X labels must be.
        textPaint.getTextBounds(fx, 0, fx.length(), bounds);
        int dx = paddingX + bounds.width();

         s = 0;
        // Same stepping as for Y: grow by xStep until neighbouring labels do not overlap; xStep
        // must be positive.
        do { s += xStep; dx = (int)(s * rX); } while (dx < paddingX + bounds.width());

        // рисуем шкалу
        textPaint.setTextAlign(Paint.Align.CENTER);
        int x = plotLeft;
        float xx = xMin;
        while (x < plotRight)
             {
             // сетка
             if (gridPaint != null && drawXGrid)
                     if (x != plotLeft)
                         drawDashedLine(c, x, plotTop, x, plotBottom, dashLength, dashGap, gridPaint);

             // подпись
             String s1 = String.format(xFormat, xx);
             textPaint.getTextBounds(s1, 0, s1.length(), bounds);

             // Labels that would run into the X title at the right edge are left out.
             if (x < plotRight - paddingX * (xTitle.length()+1+1) - bounds.width()/2)
                c.drawText(s1, x, plotBottom+paddingY*3/2, textPaint);

             // изменить координаты
            xx += s;
            x = plotLeft + (int)((xx-xMin) * rX);
            }

        //------------------------------------------------------
        // заголовок с рамкой
        //------------------------------------------------------
        drawHeader(c, l, t, r, b);
        }

    // выставляет краски текста, рамки, сетки и линии
    public void setPaints(Paint text, Paint box, Paint grid, Paint line)
        {
        textPaint = text;
        borderPaint = box;
        gridPaint = grid;
        linePaint = line;
           
        // padding вычисляется на основании текущей высоты и ширины шрифта
        textPaint.getTextBounds("0", 0, 1, bounds);
        // Padding and dash sizes all follow the size of one digit "0" in the text paint, so
        // setPaints must come before draw.
        paddingX = bounds.width();
        paddingY = bounds.height();

        // пунктир - это длина одной цифры на одну
        dashLength = bounds.width();
        dashGap = bounds.width();
        }

    // заголовок и цвет его фона
    public void setHeader(String s, int color)
        {
        headerText = s;
        headerColor = color;
        }

    // сбрасывает в исходное состояние
    @Override
    public boolean reset()
        {
        boolean b = super.reset();
        headerText = null;
        headerColor = 0;
        return b;
        }

    // отрисовка заголовка
    public void drawHeader(Canvas c, int l, int t, int r, int b)
        {
        if (headerText == null) return;                                    // нечего рисовать
        // The header is drawn only when the cell fills the whole canvas.
        if (l != 0 || r != c.getWidth() || t!=0 || b != c.getHeight())    // заголовок только для полноэкранного графика
            return;

        float tSize = textPaint.getTextSize();
        // The header is 1.5 times the text size; the size is restored at the end because the paint
        // is shared.
        textPaint.setTextSize(tSize * 1.5f);

        // сам текст
        textPaint.getTextBounds(headerText, 0, headerText.length(), bounds);
        int dx = bounds.width() + paddingX*2;
        int dy = bounds.height() + paddingY*1;

        if (headerColor != 0)
           {
           // заполним прямоугольник цветом
           bounds.left = (l+r)/2 - dx/2;
           bounds.right = bounds.left + dx;
           // Starts below the border stroke so the fill does not cover the frame; borderPaint must
           // be set when headerColor is non-zero.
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
    }
