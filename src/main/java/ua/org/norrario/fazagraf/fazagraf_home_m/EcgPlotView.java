/*
 * Draws several channels of sampled waveforms, a time-axis header and a scroll-bar slider into an
 * off-screen bitmap held by this SurfaceView, and initLayout turns the surface size and
 * orientation into stacked drawing bounds. A PlotRenderThread is started each time the surface is
 * created and joined when the surface is destroyed. Touches reach the gesture and scale detectors
 * through PlotTouchListener. Zoom, scroll and paging requests end in setChannelRange, which moves
 * each channel's sample window and sets needsRedraw. Window changes, refresh and size changes are
 * made while holding drawLock, which lock() and unlock() expose.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

class EcgPlotView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Lower clamp, in percent, for both zoom factors; the upper clamp is 1000.
	 */
	private final int minSpan = 20;
	private int surfaceWidth;
	private int surfaceHeight;
	int bitmapWidth = 0;
	int bitmapHeight = 0;

	int drawnMode = -2;

	private int defaultSize = 400;
	private int rotation = 0;

	private PlotRenderThread renderThread;

	private final ReentrantLock drawLock;
	private Canvas bufferCanvas;
	Bitmap buffer = null;
	boolean sizeChanged=false;
	private boolean ready=true;

	GestureDetector gestureDetector = null;
	ScaleGestureDetector scaleDetector = null;

	public EcgPlotView(Context context, int numberOfChannels) {
		super(context);

		this.channelCount = numberOfChannels;

		this.channels = new WaveformPlot[this.channelCount];
		for(int ch=0;ch<this.channelCount;ch++) {
			channels[ch]= new WaveformPlot(this);
			channels[ch].visible =true;
		}

		header = new TimeAxis(this);
		header.visible = true;

		scrollBar = new SliderGauge(this);
		scrollBar.visible = false;

		needsRedraw = true;

		baseSpan = 0;
		savedZoomY = 100;
		zoomY = 100;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		gestureDetector = new GestureDetector(context, new ViewGestureListener(this));
		scaleDetector = new ScaleGestureDetector(context, new ViewScaleListener(this));

		setOnTouchListener(new PlotTouchListener(this));

		textPaint = new Paint();
		fillPaint = new Paint();
		gridPaint = new Paint();
		dashPaint = new Paint();
		axisPaint = new Paint();
		headerPaint = new Paint();
		footerPaint = new Paint();

		axisPaint.setAntiAlias(true);

		textBounds = new Rect();

		tmpRect = new Rect();

		scrollArea = new Rect();
		zoomArea = new Rect();

        drawLock = new ReentrantLock();
	}

	/**
	 * Clamps the horizontal zoom to 20..1000 percent, then raises it if the resulting span would
	 * be narrower than eight digit widths. Example: baseSpan 200 and textWidth 30 need 240, so 100
	 * percent (span 200) becomes 100*240/200 = 120.
	 */
	final void applyZoom(int percent, boolean permanent) {

		if (percent < minSpan) {
			percent = minSpan;
		}
		if (percent > 1000) {
			percent = 1000;
		}

		int sweepSpan = baseSpan * percent / 100;
		if (sweepSpan < (textWidth * 8)) {
			percent = 100 * (textWidth * 8) / baseSpan;
		}

		// Only non-permanent calls record the value in savedZoomX; setZoom and handleZooming both
		// pass false.
		if (!permanent) {
			savedZoomX = percent;
		}
		zoomX = percent;

		// re-clamp the current range to the new zoom without moving it
		handleGesture(null, 4, 0, false, null);
	}

	private boolean isInScrollArea(MotionEvent event) {
		return (scrollArea != null) && !(event.getX() < scrollArea.left) && !(event.getX() > scrollArea.right) &&
				!(event.getY() < scrollArea.top) && !(event.getY() > scrollArea.bottom);

	}

	final void applyVerticalZoom(int percent, boolean permanent) {

		if (percent < minSpan) {
			percent = minSpan;
		}
		if (percent > 1000) {
			percent = 1000;
		}
		if (!permanent) {
			savedZoomY = percent;
		}
		zoomY = percent;
	}

	private boolean isInZoomArea(MotionEvent event) {
		return (zoomArea != null) && !(event.getX() < zoomArea.left) && !(event.getX() > zoomArea.right) &&
				!(event.getY() < zoomArea.top) && !(event.getY() > zoomArea.bottom);

	} 

	private long lastTapTime = 0;

	/**
	 * Debounces taps: returns true while less than 500 ms have passed since the last accepted tap.
	 * lastTapTime moves only when a tap is accepted, so rejected taps do not extend the window.
	 */
	private boolean isRecentTap() {
		long now = SystemClock.elapsedRealtime();
		boolean tooEarly = (now - lastTapTime) < 500;
		if (tooEarly) {
			return true;
		}
		lastTapTime = now;
		return false;
	}

	/**
	 * Moves channel 0's window by gesture code and applies the same start and span to every
	 * channel. Code 0 pages, 1 jumps to a slider position, 2 jumps to an end, 3 shifts by a
	 * fraction of the span, and any other code keeps the start. Nothing happens while frozen,
	 * before channel 0 has data, within the tap debounce, or when the touch lies outside area.
	 */
	final void handleGesture(MotionEvent event, int gesture, 
			float fraction, boolean canInterrupt, Rect area) {

		if (frozen) {
			return;
		}

		if (!channels[0].hasData()) {
			return;
		}

		if (canInterrupt && isRecentTap()) {
			return;
		}

		// isInsideRect also stores touchX and touchY, which cases 0 to 2 read; with a null event
		// or area those keep their previous values.
		if (event != null && area != null) {
			if (!isInsideRect(event, area)) {
				return;
			}
		}

		lock();
		try {
			// Sweep span converted to samples, e.g. 2000 / 4 ms per sample = 500 samples.
			int sweepSpan = (int) (channels[0].getSweepSpan() / channels[0].msPerSample);

			int barLeft = scrollBar.left;
			// Pixel position of the slider, where value is a percent: left 10, right 410 and value
			// 25 give 10 + 400*25/100 = 110.
			int barMiddle = barLeft + (scrollBar.right - scrollBar.left) * scrollBar.value / 100;
			int barCenter = (scrollBar.left + scrollBar.right) / 2;
			// Every gesture works from channel 0's current window start.
			int newStart = channels[0].windowStart;

			switch (gesture) {

			case 0:
				// page towards the touched side of the slider position
				if (touchX < barMiddle) {
					// Each page moves three quarters of a window, so a quarter of the old window
					// stays on screen: a 500-sample window moves by 375.
					newStart -= (sweepSpan * 3 / 4);
					break;
				}
				newStart += (sweepSpan * 3 / 4);
				break;

			case 1:
				// jump to the touched slider position
				newStart = (touchX - scrollBar.left) * 100 / (scrollBar.right - scrollBar.left) * channels[0].totalSamples / 100;
				break;

			case 2:
				// jump to the beginning or the end
				if (touchX < barCenter) {
					newStart = 0;
					break;
				}
				// Places the last window so that it ends at the final sample.
				newStart = channels[0].totalSamples - sweepSpan - 1;
				break;

			case 3:
				// Negative fractions move back; the cast truncates toward zero.
				newStart += (int) (sweepSpan * fraction);
				break;

			default:

				break;
			}

			// Clamping in setChannelRange fits the shared window to each channel's own length.
			for (int ch = 0; ch < channelCount; ch++) {
				setChannelRange(ch, newStart, newStart + sweepSpan, true);
			}
		} finally {
			unlock();
		}
	}

	/**
	 * A tap on the zoom box (drawn by WaveformPlot) restores both zooms to 100 percent. Returns
	 * whether the tap was taken here.
	 */
	final boolean handleZooming(MotionEvent event) {
		if (frozen || !isInZoomArea(event)) {
			return false;
		}
		applyVerticalZoom(100, false);
		applyZoom(100, false);
		needsRedraw = true;
		return true;
	}

	/**
	 * A tap on the scroll box (drawn by WaveformPlot) shows or hides the scroll bar; the mode
	 * change makes the render thread lay the plot out again. With the bar shown, a tap on an end
	 * button jumps to that end and a tap on the track jumps to the tapped position.
	 */
	final boolean handleScrolling(MotionEvent event) {
		if (frozen) {
			return false;
		}
		if (isInScrollArea(event)) {
			scrollBar.visible = !scrollBar.visible;
			// mode records whether the bar is shown.
			mode = scrollBar.visible ? MODE_DRAG : MODE_NONE;
			return true;
		}
		Rect bar = new Rect(scrollBar.left, scrollBar.top, scrollBar.right, scrollBar.bottom);
		if (!scrollBar.visible || !isInsideRect(event, bar)) {
			return false;
		}
		// The end buttons are as wide as the bar is high, as SliderGauge draws them.
		int button = scrollBar.bottom - scrollBar.top;
		// With a 40-pixel-high bar, touches within 40 pixels of either end select that end button;
		// touchX was just set by isInsideRect above.
		int part = touchX < bar.left + button ? MODE_START
				: touchX > bar.right - button ? MODE_END : MODE_MIDDLE;
		// Both end buttons become gesture 2, which picks the end by comparing touchX with the bar
		// centre; passing true applies the tap debounce.
		handleGesture(event, part == MODE_MIDDLE ? 1 : 2, 0, true, bar);
		return true;
	}

	/**
	 * Inclusive on all edges; stores the touch position in touchX and touchY as a side effect that
	 * handleGesture and handleScrolling rely on.
	 */
	private boolean isInsideRect(MotionEvent event, Rect bounds) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		return touchX >= bounds.left && touchX <= bounds.right && touchY >= bounds.top && touchY <= bounds.bottom;
	}

	/**
	 * Builds a new bitmap from the current surface size, then sets up paints, text metrics and the
	 * vertical stack: visible channels, then header, then scroll bar, each spanning the width
	 * inside a labelHalfWidth margin. Needs surfaceWidth and surfaceHeight above zero, as
	 * Bitmap.createBitmap rejects non-positive sizes.
	 */
	final void initLayout() {

		// a non-zero rotation swaps the bitmap's width and height
		if (rotation == 0) {
			bitmapWidth = surfaceWidth;
			bitmapHeight = surfaceHeight;
		} else {
			bitmapWidth = surfaceHeight;
			bitmapHeight = surfaceWidth;
		}

		buffer = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);

		textPaint.setTypeface(Typeface.SANS_SERIF);
		textSize = textSizeDp * UiHelper.getDensity() * UiHelper.getUnitSize();
		textPaint.setTextSize(textSize);
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		// The bounds of the glyph "0" serve as the unit for margins, gaps, and header and footer
		// heights.
		textPaint.getTextBounds("0", 0, 1, textBounds);
		textWidth = textBounds.width();
		textHeight = textBounds.height();

		headerPaint.setTypeface(Typeface.SANS_SERIF);
		headerPaint.setTextSize(textSize * 1.5f);
		headerPaint.setStrokeWidth(1);
		headerPaint.setStyle(Paint.Style.FILL);
		headerPaint.setAntiAlias(true);
		headerPaint.setTextAlign(Paint.Align.RIGHT);

		footerPaint.setTypeface(Typeface.SANS_SERIF);
		footerPaint.setTextSize(textSize * 1.2f);
		footerPaint.setStrokeWidth(1);
		footerPaint.setStyle(Paint.Style.FILL);
		footerPaint.setAntiAlias(true);
		footerPaint.setTextAlign(Paint.Align.CENTER);

		labelHalfWidth = textWidth / 2;
		labelHalfHeight = textHeight / 2;

		headerHeight = textHeight * 2;
		footerHeight = textHeight * 2;

		int visibleChannels = 0;
		for(int ch=0;ch<channelCount;ch++) {
			if(channels[ch].visible) { 
				visibleChannels += 1;
			}
		}
		// Guards the division below when every channel is hidden.
		if (visibleChannels <= 0) {
			visibleChannels = 1;
		}

		// Example: height 1000, labelHalfWidth 10, labelHalfHeight 15, three visible channels, a
		// shown header of 60 and a hidden bar give (1000 - 10 - 30 - 75 - 10) / 3 = 291.
		channelHeight = (bitmapHeight
				- labelHalfWidth
				- (visibleChannels - 1) * labelHalfHeight
				- (header.visible ? labelHalfHeight + headerHeight : 0)
				- (scrollBar.visible ? labelHalfHeight + footerHeight: 0)
				- labelHalfWidth)
				/ visibleChannels;

		int nextTop = labelHalfWidth;
		for(int ch=0;ch<channelCount;ch++) {
			boolean isVisible = channels[ch].visible;
			// Hidden channels get zero-height bounds at the current top and do not advance it.
			channels[ch].setBounds(labelHalfWidth, nextTop, bitmapWidth - labelHalfWidth, nextTop + (isVisible ? 	channelHeight : 0));
			if(isVisible)
				nextTop += channelHeight + labelHalfHeight;

			// Channels 1 and 2 get their own colours; channel 0 and any channel beyond 2 use
			// colorPrimary.
			if(ch==2) {
				channels[ch].setFillColor(colorThird);	
			} else if(ch==1) {
				channels[ch].setFillColor(colorSecond);	
			} else {
				channels[ch].setFillColor(colorPrimary);
			}
		}


		boolean headerVisible = header.visible;
		header.setBounds(labelHalfWidth, nextTop, bitmapWidth - labelHalfWidth, nextTop + (headerVisible ? headerHeight : 0));
		if (headerVisible) {
			nextTop += headerHeight + labelHalfHeight;
		}
		header.setFillColor(colorPrimary);

		boolean scrollBarVisible = scrollBar.visible;
		scrollBar.setBounds(labelHalfWidth, nextTop, bitmapWidth - labelHalfWidth, nextTop + (scrollBarVisible ? footerHeight : 0));
		scrollBar.setFillColor(colorPrimary);

		// Set only while not positive, normally on the first layout, to a quarter of the inner
		// width: 1000 wide with 10-pixel margins gives 980*3/4/3 = 245; later layouts keep it.
		if (baseSpan <= 0) {
			baseSpan = (bitmapWidth - labelHalfWidth * 2) * 3 / 4 / 3;
		}

		// Density 2 gives 6.6 truncated to 6, then made odd as 5; density 1 gives 3 for the thick
		// stroke and 2 for the thin one.
		thickStroke = (int) (lineWidthDp * UiHelper.getDensity());
		thinStroke = (int) (thinWidthDp * UiHelper.getDensity());

		// keep the thick stroke width odd
		if ((thickStroke & 1) == 0) { 

			thickStroke--;
		}
		if (thickStroke < 3) {
			thickStroke = 3;
		}
		if (thinStroke < 2) { 
			thinStroke = 2;
		}

		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(thickStroke);
		gridPaint.setColor(axisColor);

		dashPaint.setStyle(Paint.Style.STROKE);
		// Two thirds of the thick stroke, e.g. 9 gives 6.
		dashPaint.setStrokeWidth(thickStroke * 2 / 3); 
		dashPaint.setColor(axisColor);
		DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0); 

		dashPaint.setPathEffect(dashEffect);

		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setStrokeWidth(thinStroke); 
		axisPaint.setColor(blackColor);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Clears the running flag and waits for the thread to end, retrying the join after each
	 * interrupt, so the thread has finished when this returns. The reference is dropped so that
	 * surfaceCreated starts a fresh thread.
	 */
	public void stopRendering() {
		if (renderThread != null && renderThread.isAlive()) {
			renderThread.setRunning(false);
			boolean retry = true;
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // keep waiting until the render thread has finished
                }
            }
            renderThread = null;
		}
	}

	/**
	 * Holds MODE_NONE or MODE_DRAG, as set by handleScrolling.
	 */
	int mode = 0;
	private int touchX, touchY;
	private final int MODE_NONE = 0;
	private final int MODE_START = 1;
	private final int MODE_MIDDLE = 2;
	private final int MODE_END = 3;
	private final int MODE_DRAG = 4;

	Rect scrollArea = null, zoomArea = null;

	private final int noSelection = -1;

	final WaveformPlot[] channels;

	private final TimeAxis header;
	final SliderGauge scrollBar;

	final int channelCount;

	boolean needsRedraw = true, frozen = false, enabled = true;
	long firstTime = 0, lastTime = 0;
	public long frameStart=0, frameEnd=0;

	int baseSpan = 0;
	int savedZoomX = 100, zoomX = 100;
	int savedZoomY = 100, zoomY = 100;

	/**
	 * Colours are ARGB with full alpha.
	 */
	final int colorPrimary = 0xFFFFDEAD;

	final int colorSecond = 0xFFB0FFB0;
	final int colorThird = 0xFFB0B0FF;
	private final int gridColor = colorPrimary;
    private final int textColor = colorPrimary;
	private final int axisColor = 0xFFA0A0A0;
	private final int blackColor = 0xFF000000;

	int textWidth = 0, textHeight = 0;

	private int labelHalfWidth = 0, labelHalfHeight = 0;
	/**
	 * These initialisers run while textHeight is still 0, so they start at 0 until initLayout sets
	 * them.
	 */
	private int headerHeight = 0, footerHeight = textHeight * 2;
	private int channelHeight = textHeight * 2;
	private final float lineWidthDp = 3.3f; 
	private final float thinWidthDp = 2.1f; 
	private final float textSizeDp = 16f; 

	private int thickStroke = 0, thinStroke = 0;
	private float textSize = 0;

    Paint textPaint = null, fillPaint = null, gridPaint = null, dashPaint = null, axisPaint = null, headerPaint = null, footerPaint = null;
	Rect textBounds = null;
	private Rect tmpRect = null;

	public void setZoom(int percent) {
		applyZoom(percent, false);
	}

	public void setVerticalZoom(int percent) {
		applyVerticalZoom(percent, false);
	}

	/**
	 * With lock true the window is clamped to the data: with a span of 500 in 10000 samples, start
	 * 9800 and end 10300 become 9500..9999, and start -100 with end 400 becomes 0..500. With lock
	 * false the values are stored as given. Channel 0's start also sets the slider percent, e.g.
	 * 5000 of 10000 gives 50, and an empty channel gives 0.
	 */
	public void setChannelRange(int channel, int start, int end, boolean lock) {

		int totalSize = channels[channel].totalSamples;
		if (lock) {
			int sweepSpan = (int) (channels[channel].getSweepSpan() / channels[channel].msPerSample);
			if (start >= totalSize - sweepSpan) {
				start = totalSize - sweepSpan;
			}
			if (start < 0) {
				end += -start;
				start = 0;
			}
			if (end < start) {
				end = start + sweepSpan;
			}
			if (end >= totalSize) {
				end = totalSize - 1;
			}
		}
		channels[channel].windowStart = start;
		channels[channel].windowEnd = end;

		if (channel == 0) {
			if (totalSize > 0) {
				scrollBar.value = start * 100 / totalSize;
			} else {
				scrollBar.value = 0;
			}
		}
		needsRedraw = true;
	}

	/**
	 * Stores the sample array and beat buffer by reference, then sets the window without clamping.
	 */
	public void setChannelData(int channel, short[] samples,
			int totalLength, int startOffset, int endOffset,
			int sampleRate, float gain, BeatBuffer beats) {

		this.channels[channel].samples = samples;
		this.channels[channel].totalSamples = totalLength;

		this.channels[channel].sampleRate = sampleRate;
		this.channels[channel].gainBase = gain;

		this.channels[channel].beats = beats;

		setChannelRange(channel, startOffset, endOffset, false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		sizeChanged=true;

		renderThread = new PlotRenderThread(this, holder);
		renderThread.setRunning(true);
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopRendering();
	}


	/**
	 * Missing, empty or unparsable values fall back to 100; setZoom and setVerticalZoom then clamp
	 * to 20..1000 and record the result as the saved zoom.
	 */
	public void restoreState(SharedPreferences prefs) {
		int zoomX = 100, zoomY = 100;
		String val;

		val = prefs.getString("EcgPlot_HandScaleHorizontalInPercent", "");
		if (val.length() > 0) {
			try {
				zoomX = Integer.parseInt(val, 10);
			} catch (NumberFormatException e) {;}
		}
		setZoom(zoomX);

		val = prefs.getString("EcgPlot_HandScaleVerticalInPercent", "");
		if (val.length() > 0) {
			try {
				zoomY = Integer.parseInt(val, 10);
			} catch (NumberFormatException e) {;}
		}
		setVerticalZoom(zoomY);

	}

    /**
     * Paints white first, then the header background, then each channel's background and trace
     * (channel 0 also gets the header), and the scroll bar last.
     */
    protected void drawPlot(Canvas canvas) {

        canvas.drawColor(0xFFFFFFFF);

        header.drawBackground(canvas);

        for (int i = 0; i < channelCount; i++) {
            channels[i].drawBackground(canvas);
            channels[i].draw(canvas, i == 0 ? header : null);
        }

        scrollBar.drawBackground(canvas);
        scrollBar.drawSlider(canvas);
    }

	public void setFrozen(boolean freeze) {
		frozen = freeze;
		needsRedraw = true;
	}

	public void lock() {
		drawLock.lock();
	}

	/**
	 * Returns the channel's sweep span, or 0 for an index outside 0..channelCount-1.
	 */
	public int getChannelLevel(int channel) {

		if (channel >= 0 && channel < channelCount) {
			return channels[channel].getSweepSpan();
		}
		return 0;
	}

	public void unlock() {
		drawLock.unlock();
	}

	public void refresh() {
		lock();
		needsRedraw = true;
		unlock();
	}

	/**
	 * Records the new size under drawLock; the bitmap is rebuilt only when initLayout next runs.
	 */
	@Override
	protected void onSizeChanged(int x, int y, int oldx, int oldy) {

		lock();			

		super.onSizeChanged(x, y, oldx, oldy);

		surfaceWidth = x;
		surfaceHeight = y;
		sizeChanged=true;
		unlock();
	}

}
