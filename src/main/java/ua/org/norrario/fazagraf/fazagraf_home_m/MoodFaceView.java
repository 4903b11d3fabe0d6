/*
 * Draws a five-face mood gauge on a SurfaceView using an offscreen bitmap and a separate render
 * thread. The bitmap holds everything static: the background bands, the header with the mode
 * number, the gradient track with its level marker, the caption, and the four faces that are not
 * selected. Callers post the wanted mode, face and level through setState under the shared lock.
 * The render thread copies those values, rebuilds the buffers through prepareBuffers when the size
 * changes, and repaints the bitmap through drawFrame. On every frame it blits the bitmap and draws
 * the selected face on top, bouncing it while running is set. startCycle and finish start and stop
 * the bounce and sound, and PlaybackRepeater replays the clip.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class MoodFaceView extends SurfaceView implements SurfaceHolder.Callback {
    // ----------- Communication: common and visual state data ---------------------------
    private Context context = null;

    /**
     * targetMode, selectedState and targetLevel are the requested values, written by setState
     * under lock; currentMode, displayedState and level are the copies the render thread actually
     * draws, refreshed whenever they differ.
     */
    int targetMode = 0;                        // режим визуализации
    int currentMode = 0;
    /**
     * Indexed by state 0..4, filled in initStates; the same index picks the clip in soundIds and
     * the left-to-right slot set in prepareBuffers.
     */
    FaceState states[] = new FaceState[5];    // описки смайликов
    int selectedState = 0;    // основное значение - одно из пяти состояний

    int displayedState = 0;

    /**
     * cycleCount is the number of bounce cycles left: the render thread decrements it when a cycle
     * ends and sets finished on reaching 0, so a negative count bounces until finish is called and
     * a start value of 0 behaves like 1. repeatCount is consumed the same way by PlaybackRepeater
     * for sound replays.
     */
    int cycleCount = 0;
    int repeatCount = 0;
    /**
     * elapsed grows by frameDelay per rendered frame while running and is the animation time
     * FaceState divides by cycleMillis, so one cycle is 900 / 30 = 30 frames.
     */
    int cycleMillis = 900;    // длительность цикла анимации, мс
    int frameDelay = 30;        // шаг кадра, мс
    int elapsed = 0;

    /**
     * Level in percent, 0..100 (enforced by setState), mapped to the marker x along trackRect.
     */
    float targetLevel = 0;
    float level = 0;

    // ------------------- Internal graphics and cycle drawer data and state -----------
    private RenderThread renderThread = null;
    /**
     * Guards the requested state and the view size shared between the UI thread and the render
     * thread.
     */
    final Object lock = new Object();

    /**
     * viewWidth and viewHeight come from onSizeChanged; bufferWidth and bufferHeight are the size
     * the buffers were last built for, and the render thread compares the two each frame.
     */
    int viewWidth = 0;
    int viewHeight = 0;

    int bufferWidth = 0;
    int bufferHeight = 0;
    /**
     * A non-zero value makes the render thread swap width and height when sizing the buffer.
     */
    int orientation = 0;

    /**
     * layoutDirty triggers prepareBuffers, redrawNeeded triggers drawFrame into the bitmap, and
     * canvasDirty triggers the copy to the surface.
     */
    boolean layoutDirty = true;        // надо переопределить слой заново
    boolean redrawNeeded = true;    // надо перерисовать содержимое
    boolean canvasDirty = true;

    /**
     * Y positions of the lines separating the header band, the middle area and the bottom band;
     * set in prepareBuffers.
     */
    private float gaugeTop = 0;    // показаны границы шкалы сверху и снизу
    private float gaugeBottom = 0;

    /**
     * topBand is the box holding the state caption; trackRect is the gradient scale below
     * gaugeBottom.
     */
    private RectF topBand = new RectF();
    private RectF trackRect = new RectF();

    /**
     * markerPath is built around x = 0; each drawFrame writes a copy shifted to the level's x into
     * markerOffsetPath, leaving the original intact.
     */
    private Path markerPath = new Path();
    private Path markerOffsetPath = new Path();

    /**
     * Shared with FaceState.draw, which sets its own color before each fill, so every user must
     * set the color first.
     */
    Paint fillPaint = new Paint();

    private final int colorTop = 0xffffebcd;
    private final int colorBand = 0xffd2b48c;    // верхняя и нижняя полосы
    private final int colorMiddle = 0xfff5deb3;    // шкала
    private final int colorBandAlt = 0xffd2b48c;
    private final int colorTrack = 0xffc0ffff;
    private final int colorMarker = 0xff00ffff;

    /**
     * Black outline paint for the bands, boxes and marker; its width is derived in prepareBuffers.
     */
    private Paint strokePaint = new Paint();
    private final float defaultScale = 1.0f;    // по умолчанию масштаб - 1
    private int strokeWidth = 1;
    private final int colorBlack = 0xff000000;

    /**
     * Shared with FaceState, which switches its style between STROKE and FILL_AND_STROKE on every
     * draw.
     */
    Paint outlinePaint = new Paint();
    private final float outlineBase = 3.0f;
    private int outlineWidth = 1;
    private final int colorOutline = 0xff8b4514;

    /**
     * Scratch objects reused by FaceState.draw on every frame instead of allocating; initStates
     * also uses scratchPath as a builder while creating the face shapes.
     */
    Matrix matrix = new Matrix();
    private Paint textPaint = new Paint();
    /**
     * Text height is textSizeBase times the width scale; the caption is drawn textScaleFactor
     * larger, and textBaseline is the offset that vertically centres a line of text on a given y.
     */
    private final float textSizeBase = 8.5f;
    private float textSize = 1;
    private final float textScaleFactor = 1.5f;
    private float textBaseline = 0;
    private Paint trackPaint = new Paint();
    /**
     * The clip currently playing, or null when none; replaced by playSound and released by
     * stopSound.
     */
    MediaPlayer player = null;

    Path scratchPath = new Path();
    Rect bitmapRect = new Rect();
    private RectF arcRect = new RectF();

    /**
     * Offscreen bitmap of bufferWidth by bufferHeight, recreated by prepareBuffers and drawn into
     * through bufferCanvas.
     */
    Bitmap buffer = null;
    private Canvas bufferCanvas = null;

    /**
     * Timing figures use thread CPU time (currentThreadTimeMillis): frameTime covers the
     * bookkeeping and drawFrame, and renderTime covers the copy to the surface.
     */
    long frameStart = 0;
    long frameEnd = 0;
    public long frameTime = 0;
    public long renderTime = 0;

    /**
     * Set by startCycle and cleared by the render thread once finished is seen at a cycle
     * boundary; volatile because the two threads read and write it without the lock.
     */
    volatile boolean running = false;    ///  волатильный - кешироваться не будет


    /**
     * A stop request: the render thread acts on it only when elapsed is 0, so the bouncing face
     * ends a full cycle back at its rest position.
     */
    volatile boolean finished = false;        //  process finished

    private final int lastIndex = 4;
    /**
     * One clip per state index, played by playSound(selectedState).
     */
    private final int[] soundIds = new int[]{
            R.raw.sound_pis_00,
            R.raw.sound_pis_01,
            R.raw.sound_pis_02,
            R.raw.sound_pis_03,
            R.raw.sound_pis_04
    };

    private final String[] labels = new String[]
            {
                    UiHelper.getActivity().getString(R.string.PHI_View_label_dictor_1),
                    UiHelper.getActivity().getString(R.string.PHI_View_label_dictor_2),
                    UiHelper.getActivity().getString(R.string.PHI_View_label_dictor_3),
                    UiHelper.getActivity().getString(R.string.PHI_View_label_dictor_4)
            };
    private int labelIndex = 0;

    // --------------  Start of positioning methods -----------

    public MoodFaceView(Context context) {
        // initStates builds the face shapes once; registering the callback makes surfaceCreated
        // start the render thread.
        super(context);
        this.context = context;
        initStates();
        getHolder().addCallback(this);

    }

    // произвольная функция построения дуги
    //  по крайним точкам 0 и 1 и прогибу 0 к s
    private void addMouthArc(float cx, float sy, float ex, float ey, float s, Path path) {
        // Builds a filled crescent. The outer arc lies on a circle whose centre is on the vertical
        // line x = cx and that passes through (cx, sy) and (ex, ey); its centre y is Cx, found by
        // equating both distances. The inner arc moves the middle point by s toward the ends and
        // narrows the half-width to 95%, and is traced back. Example (0, 18, 15, 3): Kx = 15, Cx =
        // (225 + 9 - 324) / (6 - 36) = 3, R = 15, angleA = acos(0) = 90 degrees, giving a half
        // circle centred at (0, 3). Start angle 90 (bottom, since y points down) gives a smile
        // when sy > ey, and 270 (top) gives an arch otherwise.
        float scale = 0.95f;
        float csy = (sy > ey ? sy - s : sy + s);
        float sx = cx;
        float startAngle = (sy > ey ? 90 : 270);

        float Kx = (ex - cx);
        float Cx = (Kx * Kx + ey * ey - sy * sy) / (2 * ey - 2 * sy);
        float R = Math.abs(sy - Cx);
        float angleA = (float) (Math.acos((sy > ey ? ey - Cx : Cx - ey) / R) * 180 / Math.PI);    //    2*pi*alpha /360 = alpha * pi / 180

        float cKx = scale * Kx;
        float cCx = (cKx * cKx + ey * ey - csy * csy) / (2 * ey - 2 * csy);
        float cR = Math.abs(csy - cCx);
        float angleB = (float) (Math.acos((sy > ey ? ey - cCx : cCx - ey) / cR) * 180 / Math.PI);
        arcRect.left = sx - R;
        arcRect.top = Cx - R;
        arcRect.right = sx + R;
        arcRect.bottom = Cx + R;
        // forceMoveTo true starts a new contour for each crescent; the second arc, with false,
        // joins the outer arc's end with a line and sweeps backwards to close the band.
        path.arcTo(arcRect, startAngle - angleA, 2.0f * angleA, true);
        arcRect.left = sx - cR;
        arcRect.top = cCx - cR;
        arcRect.right = sx + cR;
        arcRect.bottom = cCx + cR;
        path.arcTo(arcRect, startAngle + angleB, -2.0f * angleB, false);

    }

    /**
     * Stops any clip in progress so only one player exists at a time; PlaybackRepeater is attached
     * so a finished clip can replay according to repeatCount.
     */
    private void playSound(int stateIndex) {
        if (player != null) {
            stopSound();
        }

        int sid = soundIds[stateIndex];
        player = MediaPlayer.create(context, sid);
        player.setLooping(false);
        player.setOnCompletionListener(new PlaybackRepeater(this));
        player.start();
    }

    /**
     * Face shapes are in design units centred on the face centre (the circle radius is
     * FaceState.baseRadius, 25), with eyes at x = -9 and 9; prepareBuffers and FaceState.draw
     * scale and move them. State 0 has arched eyes and a wide smile, states 1 and 2 round eyes
     * with a shallower smile, state 3 a frown, and state 4 crossed eyes with the same frown.
     */
    private void initStates() {

        states[0] = new FaceState(this, 0xff98fb98);
        states[1] = new FaceState(this, 0xff98fb98);
        states[2] = new FaceState(this, 0xff98fb98);
        states[3] = new FaceState(this, 0xffffff00);
        states[4] = new FaceState(this, 0xffff5050);

        states[0].label = UiHelper.getActivity().getString(R.string.PHI_View_msg_state_best);
        states[1].label = UiHelper.getActivity().getString(R.string.PHI_View_msg_state_good);
        states[2].label = UiHelper.getActivity().getString(R.string.PHI_View_msg_state_norm);
        states[3].label = UiHelper.getActivity().getString(R.string.PHI_View_msg_state_sati);
        states[4].label = UiHelper.getActivity().getString(R.string.PHI_View_msg_state_bad);

        float eyeSize = 5;
        float topY = -13;
        float botY = -7;
        float leftX = -9;
        float rightX = 9;

        // scratchPath is only a builder: shape.set copies it into each face's own path, so it must
        // be reset before each face or earlier contours would carry over.
        scratchPath.reset();
        addMouthArc(leftX, topY, leftX + 4.5f, botY, eyeSize, scratchPath);
        addMouthArc(rightX, topY, rightX + 4.5f, botY, eyeSize, scratchPath);
        addMouthArc(0, 18, 15, 3, eyeSize * 1.6f, scratchPath);
        scratchPath.close();
        states[0].shape.set(scratchPath);

        eyeSize = 4;
        scratchPath.reset();
        // Round eyes centred at y = botY - eyeSize / 2 = -9 with radius 4.
        scratchPath.addCircle(leftX, botY - eyeSize / 2, eyeSize, Path.Direction.CW);
        scratchPath.addCircle(rightX, botY - eyeSize / 2, eyeSize, Path.Direction.CW);
        addMouthArc(0, 18, 15, 3, eyeSize, scratchPath);
        scratchPath.close();
        states[1].shape.set(scratchPath);


        eyeSize = 4;
        scratchPath.reset();
        scratchPath.addCircle(leftX, botY - eyeSize / 2, eyeSize, Path.Direction.CW);
        scratchPath.addCircle(rightX, botY - eyeSize / 2, eyeSize, Path.Direction.CW);
        // Ends at y = 7 rather than 3 with half the sag, so this smile is flatter than the one for
        // state 1.
        addMouthArc(0, 14, 15, 7, eyeSize / 2, scratchPath);
        scratchPath.close();
        states[2].shape.set(scratchPath);

        eyeSize = 4;
        scratchPath.reset();
        scratchPath.addCircle(leftX, botY - eyeSize / 2, eyeSize, Path.Direction.CW);
        scratchPath.addCircle(rightX, botY - eyeSize / 2, eyeSize, Path.Direction.CW);
        // sy = 3 is above ey = 14, so the arc bows upward, giving a frown.
        addMouthArc(0, 3, 15, 14, 3.5f, scratchPath);
        scratchPath.close();
        states[3].shape.set(scratchPath);


        eyeSize = 6;
        float eyeY = -9;
        scratchPath.reset();
        //  левый крест
        scratchPath.moveTo(leftX - eyeSize / 2, eyeY - eyeSize / 2);
        scratchPath.lineTo(leftX + eyeSize / 2, eyeY + eyeSize / 2);
        scratchPath.moveTo(leftX + eyeSize / 2, eyeY - eyeSize / 2);
        scratchPath.lineTo(leftX - eyeSize / 2, eyeY + eyeSize / 2);

        //    правый крест
        scratchPath.moveTo(rightX + eyeSize / 2, eyeY - eyeSize / 2);
        scratchPath.lineTo(rightX - eyeSize / 2, eyeY + eyeSize / 2);
        scratchPath.moveTo(rightX - eyeSize / 2, eyeY - eyeSize / 2);
        scratchPath.lineTo(rightX + eyeSize / 2, eyeY + eyeSize / 2);
        addMouthArc(0, 3, 15, 14, 3.5f, scratchPath);
        scratchPath.close();
        states[4].shape.set(scratchPath);

    }


    /**
     * Lays everything out on a 300 by 210 design grid: rsW and rsH stretch x and y independently,
     * while s, the smaller of the two, scales shapes that must keep their proportions. Example
     * with a 600 x 420 buffer: rsW = rsH = s = 2, gaugeTop = 50, gaugeBottom = 320, topBand is
     * 150..450 x 230..290, trackRect is 20..580 x 350..390. The render thread calls this only
     * while no frame is being drawn.
     */
    final void prepareBuffers() {   //  без синхронизации!

        buffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);

        float rsW = bufferWidth / 300f;    //  масштаб по ширине
        float rsH = bufferHeight / 210f;    //  масштаб по высоте

        float s;
        s = (rsW <= rsH ? rsW : rsH);

        gaugeTop = rsH * 25;
        gaugeBottom = bufferHeight - rsH * 50;

        topBand.left = rsW * 75;
        topBand.top = gaugeBottom - rsH * 45;
        topBand.right = rsW * 225;
        topBand.bottom = gaugeBottom - rsH * 15;

        trackRect.left = rsW * 10;
        trackRect.top = gaugeBottom + rsH * 15;    //  это уже - трек
        trackRect.right = rsW * 290;
        trackRect.bottom = bufferHeight - rsH * 15;

        float mw = 9 * s;
        float mh = 7 * s;
        float md = 3 * s;

        // Two triangles pointing into the track from its top and bottom edges, each with a short
        // tick of length md pointing away; they are built at x = 0 and shifted to the level in
        // drawFrame.
        markerPath.reset();
        markerPath.moveTo(-mw, trackRect.top - mh);
        markerPath.lineTo(+mw, trackRect.top - mh);
        markerPath.lineTo(0, trackRect.top + mh);
        markerPath.lineTo(-mw, trackRect.top - mh);
        markerPath.moveTo(0, trackRect.top - mh);
        markerPath.lineTo(0, trackRect.top - mh - md);

        markerPath.moveTo(-mw, trackRect.bottom + mh);
        markerPath.lineTo(+mw, trackRect.bottom + mh);
        markerPath.lineTo(0, trackRect.bottom - mh);
        markerPath.lineTo(-mw, trackRect.bottom + mh);
        markerPath.moveTo(0, trackRect.bottom + mh);
        markerPath.lineTo(0, mh + trackRect.bottom + md);

        // Rest positions of the five faces form a symmetric arch, 35, 85, 100, 85 and 35 design
        // units above gaugeBottom, with the middle face highest.
        states[0].targetX = (int) (rsW * 40);
        states[0].targetY = (int) (gaugeBottom - rsH * 35);

        states[1].targetX = (int) (rsW * 85);
        states[1].targetY = (int) (gaugeBottom - rsH * 85);

        states[2].targetX = (int) (rsW * 150);
        states[2].targetY = (int) (gaugeBottom - rsH * 100);


        states[3].targetX = (int) (rsW * 215);
        states[3].targetY = (int) (gaugeBottom - rsH * 85);

        states[4].targetX = (int) (rsW * 260);
        states[4].targetY = (int) (gaugeBottom - rsH * 35);

        // Each face starts at rest, and its bounce peak startY lies one scaled radius below
        // gaugeTop.
        for (FaceState state : states) {
            state.x = state.targetX;
            state.y = state.targetY;
            state.scale = s;
            state.startY = (int) (gaugeTop + state.scale * state.baseRadius * 1);
        }

        fillPaint.setStyle(Paint.Style.FILL);

        // Widths are forced odd and at least 3: with s = 2 the stroke width goes 2 -> 1 -> 3, and
        // the outline width goes 6 -> 5.
        strokeWidth = (int) (defaultScale * s);
        if ((strokeWidth & 1) == 0) strokeWidth--;
        if (strokeWidth < 3) strokeWidth = 3;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(colorBlack);

        outlineWidth = (int) (outlineBase * s);
        if ((outlineWidth & 1) == 0) outlineWidth--;
        if (outlineWidth < 3) outlineWidth = 3;

        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setColor(colorOutline);
        outlinePaint.setAntiAlias(true);

        textPaint.setTypeface(Typeface.SANS_SERIF);

        textSize = textSizeBase * rsW;
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this is half the text's visual height; adding it to a centre y
        // gives the baseline that centres the text.
        textBaseline = (-textPaint.ascent() - textPaint.descent()) / 2;
        // The diagonal gradient runs from the track's top-left to its bottom-right corner, with
        // the middle color placed at 70% and both ends clamped.
        Shader gShader = new LinearGradient(
                trackRect.left, trackRect.top,
                trackRect.right, trackRect.bottom,
                new int[]{0xff00ff00, 0xffffff80, 0xffff5050},
                new float[]{0.0f, 0.7f, 1.0f},
                Shader.TileMode.CLAMP);

        //  триколорная модель
        trackPaint.setShader(gShader);
    }

    /**
     * The null check makes repeated calls harmless; release frees the player, so it is dropped and
     * a new one is created on the next playSound.
     */
    private void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Only takes effect while running: the sound stops at once, and the bounce stops at the next
     * cycle boundary in the render thread.
     */
    public void finish() {
        if (running) {
            stopSound();
            finished = true;
        }
    }

    /**
     * A repeat of 0 plays no sound. running is written last, and because it is volatile, that
     * write publishes the counters to the render thread as soon as it reads running.
     */
    public void startCycle(int count, int repeat) {

        cycleCount = count;
        repeatCount = repeat;
        finished = false;

        if (repeatCount != 0)
            playSound(selectedState);

        running = true;
    }

    //  мы не запускаем цикл анимации,
    //  а лишь задаем параметры для нового состояния


    public boolean setState(int mode, int state, float level)    //  фиксируем данные для нового состояния
    {
        // An out-of-range state or a level outside 0..100 returns false and changes nothing; the
        // mode is not checked.
        if (state < 0 || state >= states.length) return false;
        if (level < 0 || level > 100) return false;

        // The render thread copies these values into the displayed ones on its next pass,
        // restarting the animation from elapsed = 0.
        synchronized (lock) {    //  защелка между потоками
            targetMode = mode;
            selectedState = state;
            targetLevel = level;
        }
        // While running, the sound restarts at once with the new state's clip; playSound stops the
        // old one first.
        if (running) {
            //  уже идет обиграш
            playSound(selectedState);
        }
        return true;
    }


    public boolean isRunning()
    {
        return running;
    }


    /**
     * Paints only the static frame into the offscreen bitmap; the selected face is left out
     * because the render thread draws it directly on the surface each frame.
     */
    protected void drawFrame() {

        //  Fonstovaja zajliwka

        bitmapRect.left = strokeWidth / 2;
        // The three bands are inset by half the stroke width so that the border drawn next covers
        // their edges.
        bitmapRect.right = bufferWidth - 1 - strokeWidth / 2;
        bitmapRect.top = strokeWidth / 2;
        bitmapRect.bottom = (int) gaugeTop;
        fillPaint.setColor(colorBand);
        bufferCanvas.drawRect(bitmapRect, fillPaint);

        bitmapRect.top = (int) gaugeTop;
        bitmapRect.bottom = (int) gaugeBottom;
        fillPaint.setColor(colorMiddle);
        bufferCanvas.drawRect(bitmapRect, fillPaint);

        bitmapRect.top = (int) gaugeBottom;
        bitmapRect.bottom = bufferHeight - 1 - strokeWidth / 2;
        fillPaint.setColor(colorBandAlt);
        bufferCanvas.drawRect(bitmapRect, fillPaint);

        //************************ Dekorativnaja liniichka
        bitmapRect.left = strokeWidth / 2;
        bitmapRect.right = bufferWidth - 1 - strokeWidth / 2;
        bitmapRect.top = strokeWidth / 2;
        bitmapRect.bottom = bufferHeight - 1 - strokeWidth / 2;
        bufferCanvas.drawRect(bitmapRect, strokePaint);
        bufferCanvas.drawLine(0, gaugeTop, bufferWidth - 1, gaugeTop, strokePaint);
        bufferCanvas.drawLine(0, gaugeBottom, bufferWidth - 1, gaugeBottom, strokePaint);

        //****************************** Vivodim v stroku nomer rezhima vizualizacii
        textPaint.setTextSize(textSize);

        // The header line shows currentMode centred in the band above gaugeTop.
        bufferCanvas.drawText(UiHelper.getActivity().getString(R.string.PHI_View_mode_header) + " " + currentMode + " )", bufferWidth / 2, gaugeTop / 2 + textBaseline, textPaint);


        // ************************* Zona vivoda shkali

        // position for band
        fillPaint.setColor(colorTrack);
        bufferCanvas.drawRect(topBand, fillPaint);
        bufferCanvas.drawRect(topBand, strokePaint);
        bufferCanvas.drawRect(trackRect, trackPaint);
        bufferCanvas.drawRect(trackRect, strokePaint);
        // Maps the level linearly onto the track: with trackRect 20..580 and level 50, offset = 20
        // + 560 * 50 / 100 = 300.
        float offset = trackRect.left + (trackRect.right - trackRect.left) * level / 100;      //  так считаем точное значение Х выреза

        markerPath.offset(offset, 0, markerOffsetPath);
        fillPaint.setColor(colorMarker);
        bufferCanvas.drawPath(markerOffsetPath, fillPaint);
        bufferCanvas.drawPath(markerOffsetPath, strokePaint);

        // ******************        Zona vivoda tekstovoj stroki

        textPaint.setTextSize(textSize * textScaleFactor);

        // The caption of the displayed state is centred in topBand, using the larger text size and
        // a matching baseline offset.
        bufferCanvas.drawText(states[displayedState].label, bufferWidth / 2, (topBand.bottom + topBand.top) / 2 + textBaseline * textScaleFactor, textPaint);
        redrawNeeded = true;

        // The other four faces are drawn still at their rest positions.
        for (int i = 0; i < states.length; ++i) {
            if (i != displayedState) states[i].draw(bufferCanvas, false);
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        synchronized (lock)
        {
            // Only records the size under lock; the render thread notices the change by comparing
            // it with the buffer size and rebuilds the buffers itself.
            super.onSizeChanged(w, h, oldw, oldh);
            viewWidth = w;
            viewHeight = h;
        }
    }


    // ---------------- Lifecycle --------------------------------------------

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)

    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is created each time the surface appears, because surfaceDestroyed stops
        // and joins the previous one.
        renderThread = new RenderThread(this, holder);
        renderThread.setRunning(true);
        renderThread.start();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the render thread has exited, retrying the join if interrupted, so no frame
        // is drawn on the surface after it is destroyed.
        boolean retry = true;
        if ((renderThread != null) && (renderThread.isAlive())) {    // запрос на закрытие отображателя
            renderThread.setRunning(false);
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }

    }

}
