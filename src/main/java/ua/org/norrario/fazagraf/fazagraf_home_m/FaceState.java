package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One face of the gauge: its colour, its label, its shape in unit coordinates and its rest
 * position in pixels.
 */
class FaceState {

    int color = 0;                // цвет фона под неподвижный смайлик
    final float baseRadius = 25;    // базовый радиус круга - 25 пикселей
    Path shape = new Path();    // путь для отрисовки лица
    float scale = 1;            // дополнительный масштабный коэффициент
    int targetX = 0;
    int targetY = 0;                // куда перемещать
    int x = 0;
    int y = 0;                    // пишем текущие координаты
    int startY = 0;                // стартовый подъём

    String label = null;                    // описка

    final MoodFaceView owner;

    public FaceState(MoodFaceView owner, int color) {
        this.owner = owner;
        this.color = color;
    }

    /**
     * animate=false draws at rest on the target. animate=true uses owner.elapsed to lift the face
     * toward startY and back over one cycle, and enlarges it by up to half when at the top.
     */
    void draw(Canvas canvas, boolean animate) {
        float cscale = scale;        //  запоминаем текущий масштаб
        if (!animate) {
            x = targetX;
            y = targetY;
        } else    // обработка анимации перемещения
        {
            // coef runs 0..1 over one cycle; the lift rises linearly to a peak at 0.5 and then
            // falls. Example: 450 of 900 ms gives coef 0.5 and the full lift.
            float coef = (float) owner.elapsed / owner.cycleMillis;
            float amplitude = targetY - startY;
            int delta;        //  ось Y направлена вниз
            if (coef <= 0.5f) {
                delta = (int) (amplitude * (2 * coef));
            } else {
                delta = (int) (amplitude * (2 * (1 - coef)));
            }
            y = targetY - delta;
            // 0 at rest and 1 at the peak, so the scale grows from 1x to 1.5x.
            float scaleCheck = delta / amplitude;
            cscale *= (1 + scaleCheck / 2);
        }

        owner.fillPaint.setColor(color);
        canvas.drawCircle(x, y, baseRadius * cscale, owner.fillPaint);

        owner.outlinePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, baseRadius * cscale, owner.outlinePaint);

        owner.matrix.reset();
        owner.matrix.setScale(cscale, cscale);
        owner.matrix.postTranslate(x, y);                 //  операция сдвига на x,y состояния
        // Shares owner.scratchPath, so faces must be drawn from a single thread at a time.
        shape.transform(owner.matrix, owner.scratchPath);
        //  исходная форма не меняется, результат пишем во временный путь

        owner.outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(owner.scratchPath, owner.outlinePaint);
    }

}
