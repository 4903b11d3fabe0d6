package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

//==========================================================
// Waveform plot region class.
class WaveformPlot extends PlotRegion
{
	/**
	 * Starts at 0 and is set on the first draw to a third of the region height. At 100% scale, 1
	 * mV then spans half the height above the zero line.
	 */
	private int     tickStep;       // pixel height of 1 mV at 100% vertical scale
	private int     axisX;        // left border for waveform
	private int     zeroY;      // zero level for waveform
	short[]  samples;        // waveform samples to draw
	private short[]  drawSamples;    // waveform samples to draw
	int     totalSamples; // number of samples available
	int     windowStart;  // first sample to draw (applied on reset)
	private int     firstSample; // first sample to draw
	/**
	 * reset() copies this into lastSample, the last sample index read (inclusive). It must stay
	 * below samples.length.
	 */
	int     windowEnd;   // last sample to draw (applied on reset)
	private int     lastSample;  // last available sample
	int 	sampleRate;	 // samples per second
	double  msPerSample; // milliseconds for one sample
	float   gainBase;    // gain scale factor
	private float   gain;        // gain scale factor
	BeatBuffer  beats;       // heartbeats data buffer
	private BeatBuffer  beatSource;  // heartbeats data buffer

	//-----------------------------------------
	// Constructor.
	WaveformPlot (EcgPlotView owner)
	{
		super(owner);
		// Set default parameters
		tickStep       = 0;
		axisX        = 0;
		zeroY      = 0;
		samples        = null;
		drawSamples    = samples;
		totalSamples   = 0;
		windowStart    = 60;
		firstSample    = windowStart;
		windowEnd      = 2200;
		lastSample     = windowEnd;
		sampleRate     = 512;
		msPerSample    = 1000.0 / sampleRate;
		gainBase       = 0.0002f;
		gain           = gainBase;
		beats          = null;
		beatSource     = beats;
	}

	//-----------------------------------------
	// Reset plot parameters.
	public void reset ()
	{
		// The working copies change only here, so new settings take effect on the next reset and
		// not partway through a frame.
		drawSamples    = samples;
		firstSample    = windowStart;
		lastSample     = windowEnd;
		// With the default 512 samples per second this gives about 1.953 ms per sample.
		msPerSample    = 1000.0 / sampleRate;
		gain           = gainBase;
		beatSource     = beats;
	}

	//-----------------------------------------
	// Draw the waveform plot.
	public void draw (Canvas canvas, TimeAxis timeAxis)
	{
		if (!visible)
			return;

		// Draw plot area
		owner.textBounds.left   = left;
		owner.textBounds.right  = right;
		owner.textBounds.top    = top;
		owner.textBounds.bottom = bottom;
		canvas.drawRect(owner.textBounds, owner.gridPaint);

		// Set voltage axes
		axisX      = left + (8 * owner.textWidth);
		// The zero line sits two thirds of the way down, which leaves more room for positive
		// deflections.
		zeroY    = top  + (bottom - top) * 2 / 3;
		if (tickStep == 0)
			tickStep = (bottom - top) * 2 / 3 / 2;

		// Set horizontal and vertical scales
		int scaleTick = (tickStep * owner.zoomY) / 100;
		float scaleStepMv = 0.1f;

		// Draw voltage axis
		if (zeroY < bottom  &&  zeroY > top)
		{
			canvas.drawLine(axisX, zeroY, right, zeroY, owner.gridPaint);
			if (zeroY + owner.textHeight / 2 < bottom  &&
					zeroY - owner.textHeight / 2 > top)
				canvas.drawText("0",
						axisX - owner.textWidth, zeroY + owner.textHeight / 2,
						owner.textPaint);
		}

		// Draw vertical scale markers
		if (scaleStepMv < (float)(2 * owner.textHeight) / (float)(scaleTick))
		{
			scaleStepMv = 0.2f;
			if (scaleStepMv < (float)(2 * owner.textHeight) / (float)(scaleTick))
			{
				scaleStepMv = 0.5f;
				if (scaleStepMv < (float)(2 * owner.textHeight) / (float)(scaleTick))
				{
					scaleStepMv = 1.0f;
				}
			}
		}
		float voltage = scaleStepMv;
		float delta   = (float)(scaleStepMv * scaleTick);
		// Both loops stop at the first line outside the region. If delta is 0 the condition stays
		// true, so they rely on scaleTick being positive.
		for (float y = (float)(zeroY - delta);  y < bottom  &&  y > top;
				y -= delta, voltage += scaleStepMv)
		{
			canvas.drawLine(axisX, y, right, y, owner.dashPaint);
			if (owner.textHeight / 2 + y < bottom  &&
					y - owner.textHeight / 2 > top)
				canvas.drawText(String.format("%4.1f", voltage),
						axisX - 2 * owner.textWidth, owner.textHeight / 2 + y,
						owner.textPaint);
		}
		voltage = -scaleStepMv;
		for (float y = (float)(zeroY + delta);  y < bottom  &&  y > top;
				y += delta, voltage -= scaleStepMv)
		{
			canvas.drawLine(axisX, y, right, y, owner.dashPaint);
			if (owner.textHeight / 2 + y < bottom  &&
					y - owner.textHeight / 2 > top)
				canvas.drawText(String.format("%4.1f", voltage),
						axisX - 2 * owner.textWidth, owner.textHeight / 2 + y,
						owner.textPaint);
		}

		// Draw amplitude scale marker
		canvas.drawLine(axisX, top, axisX, bottom, owner.gridPaint);
		// These five segments draw a square pulse 1 mV high and one text width wide beside the
		// axis as the calibration mark.
		canvas.drawLine(axisX - 6.5f * owner.textWidth, zeroY,
				axisX - 6.0f * owner.textWidth, zeroY, owner.gridPaint);
		canvas.drawLine(axisX - 6.0f * owner.textWidth, zeroY,
				axisX - 6.0f * owner.textWidth, zeroY - scaleTick, owner.gridPaint);
		canvas.drawLine(axisX - 6.0f * owner.textWidth, zeroY - scaleTick,
				axisX - 5.0f * owner.textWidth, zeroY - scaleTick, owner.gridPaint);
		canvas.drawLine(axisX - 5.0f * owner.textWidth, zeroY - scaleTick,
				axisX - 5.0f * owner.textWidth, zeroY, owner.gridPaint);
		canvas.drawLine(axisX - 5.0f * owner.textWidth, zeroY,
				axisX - 4.5f * owner.textWidth, zeroY, owner.gridPaint);
		canvas.drawText(UiHelper.getActivity().getString(R.string.ECGPlotSV_label_mV),
				axisX - 5.5f * owner.textWidth, zeroY + 1.5f * owner.textHeight,
				owner.textPaint);

		// Sign available data region
		if (!hasData())
		{
			drawSamples = null;
			firstSample = 0;
			lastSample  = -1;
		}

		double delay;          // time of first drawn sample (ms)
		double timeBase;       // time grid step (ms)
		double pixelStep;      // time for one pixel (ms)
		double stepNext;       // time of next pixel border (ms)
		double headNext;       // time of next grid line (ms)

		int x, y = 0, x0y0 = 0, x1y1 = 0, y1y1 = 0;
		boolean hasPoint = false;

		// Compute time scale according to sweep duration
		timeBase = 1000.0;
		// The checks run in order so the finest step wins. The grid uses 100, 200, 500 or 1000 ms,
		// whichever still leaves 8 text widths between lines.
		if ( owner.baseSpan * owner.zoomX / 100 / 2 > 8 * owner.textWidth)
			timeBase =  500.0;
		if ( owner.baseSpan * owner.zoomX / 100 / 5 > 8 * owner.textWidth)
			timeBase =  200.0;
		if ( owner.baseSpan * owner.zoomX / 100 / 10 > 8 * owner.textWidth)
			timeBase =  100.0;
		// baseSpan times zoomX/100 is pixels per second. For example, 250 px/s at 100% gives 4 ms
		// per pixel.
		pixelStep = 1000.0 / (owner.baseSpan * owner.zoomX / 100);
		delay    =  firstSample * msPerSample;
		// Example: a delay of 117 ms on a 100 ms grid puts the first line at 200 ms.
		headNext =  ((int)(delay / timeBase) + 1) * timeBase;
		stepNext =  ((int)(delay / pixelStep) + 1) * pixelStep;
		x        = axisX;

		// Draw waveform
		int sample  = firstSample;
		int beat    = -1;
		int beatLeft = -1, peak = -1, beatRight = -1, gate = -1;
		int type  = 0 ; float similarity = 0.0f; int start = -1, finish = -1;
		float bias = 0;
		// Skips beats that are fully before the first drawn sample. A negative peak means the
		// buffer has run out. gate keeps the previous beat's end so that a window crossing the
		// left edge still gets marked.
		if (beatSource != null)
			do
			{
				// Get next heartbeat characteristics
				beat++;
				beatLeft = beatSource.getBeatLeft(beat);
				peak = beatSource.getBeatTime(beat);
				beatRight = beatSource.getBeatRight(beat);
				type  = beatSource.getBeatKind(beat);
				similarity = beatSource.getBeatSimilarity(beat);
				start = beatSource.getBeatWindowStart(beat);
				finish = beatSource.getBeatWindowEnd(beat);
				bias = beatSource.getBeatBias(beat);
				// Finish detection
				if (peak < 0)
					break;
				if (peak >= sample)
					break;
				if (beatRight >= sample)
					break;
				gate = finish;
			}
			while (true);

		// Smooth data by averaging
		while (x < right)
		{
			// Summarize input data to draw a line
			int sum = 0, sumCnt = 0;
			boolean rPoint = false, startPoint = false, windowStart = false, endPoint = false;
			// Every sample that falls inside one pixel's time slice is added up, so each pixel
			// column draws a single averaged point.
			for ( ;
					  delay < stepNext  &&  sample <= lastSample;
					  sample++, delay += msPerSample)
			{
				sumCnt++;
				sum += drawSamples[sample];
				if (sample == peak)
					rPoint = true;
				if (sample == start)
					startPoint = true;
				if (sample == gate  ||  sample == finish)
					windowStart = true;
				if (sample == beatRight)
					endPoint = true;
			}

			// Draw grid line
			if ( headNext >= stepNext - pixelStep
					  && headNext <  stepNext)
			{
				canvas.drawLine(x, top, x, bottom, owner.dashPaint);
				if (timeAxis != null)
					timeAxis.drawTimeLabel(canvas, x, headNext);
				headNext += timeBase;
			}

			// Draw average line
			if (sumCnt > 0)
			{
				// Inside the current beat's range the colour follows its kind. Outside it the
				// trace is drawn in the neutral colour.
				if (sample - 1 >= beatLeft  &&  sample - 1 <= beatRight)
				{
					switch (type)
					{
						case  0: owner.axisPaint.setColor(Color.BLACK);       break;
						case  1: owner.axisPaint.setColor(Color.RED);         break;
						case  2: owner.axisPaint.setColor(0xff808080);        break;
						case  3: owner.axisPaint.setColor(Color.BLACK);       break;
						default: owner.axisPaint.setColor(Color.BLACK);       break;
					}
				}
				else
					owner.axisPaint.setColor(0xffd0a040);

				// The average uses integer division before scaling. gain turns raw units into mV,
				// and scaleTick turns mV into pixels.
				y = zeroY - (int)((float)(sum / sumCnt) * scaleTick * gain);
				// The trace is clipped to the region instead of being skipped, so peaks flatten
				// against the border.
				if (y < top)
					y = top;
				if (y > bottom)
					y = bottom;
				if (hasPoint)
					canvas.drawLine(x1y1, y1y1, x, y, owner.axisPaint);
				hasPoint = true;
				x0y0 = x;
				y1y1 = y;
				x1y1 = x;
			}

			// Mark R peak
			if (rPoint)
			{
				// The footer paint is shared, so its colour is put back afterwards.
				int oldColor = owner.footerPaint.getColor();
				owner.footerPaint.setColor(0xffff0000);
				canvas.drawText(! SignalSettingsPanel.isDebugEnabled()  ?  "R" :
								String.format("R %.2f  %.2f", similarity, bias),
						x0y0, y - owner.textHeight / 2, owner.footerPaint);
				owner.footerPaint.setColor(oldColor);
			}

			// Mark processing window
			if ((startPoint  ||  windowStart)  &&  SignalSettingsPanel.isDebugEnabled())
			{
				int oldColor = owner.axisPaint.getColor();
				owner.axisPaint.setColor(0xffff0000);
				canvas.drawLine(x0y0, y + owner.textHeight, x0y0, y - owner.textHeight, owner.axisPaint);
				owner.axisPaint.setColor(oldColor);
			}

			// Update heart beat characteristics
			if (beatRight < 0  &&  rPoint  ||  endPoint)
			{
				beat++;
				beatLeft = beatSource.getBeatLeft(beat);
				peak = beatSource.getBeatTime(beat);
				beatRight = beatSource.getBeatRight(beat);
				type  = beatSource.getBeatKind(beat);
				similarity = beatSource.getBeatSimilarity(beat);
				start = beatSource.getBeatWindowStart(beat);
				gate = finish;
				finish = beatSource.getBeatWindowEnd(beat);
				bias = beatSource.getBeatBias(beat);
			}

			x++;
			stepNext += pixelStep;
		}

		// Draw window factors
		if (beatSource != null)
		{
			// Draw heart rate
			int heartRate = beatSource.getHeartRate();
			if (heartRate > 0)
			{
				int savedColor = owner.fillPaint.getColor();
				owner.fillPaint.setColor(0xffc6d6fd);
				owner.scrollArea.left   = right - owner.textWidth       * 17;
				owner.scrollArea.right  = right;
				owner.scrollArea.top    = top;
				owner.scrollArea.bottom = top    + owner.textHeight    *  3;
				canvas.drawRect(owner.scrollArea, owner.fillPaint);
				owner.fillPaint.setColor(savedColor);
				owner.headerPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(UiHelper.getActivity().getString(R.string.ECGPlotSV_label_HR) + heartRate,
						right - 1 * owner.textWidth, top + 2 * owner.textHeight, owner.headerPaint);
			}

			// Draw cycles left
			int cyclesLeft = beatSource.getValidCount() - beatSource.getBeatCount();
			if (cyclesLeft > 0)
			{
				int savedColor = owner.fillPaint.getColor();
				owner.fillPaint.setColor(0xffc6d6fd);
				canvas.drawRect(axisX, top, axisX + owner.textWidth * 28, top + owner.textHeight * 3, owner.fillPaint);
				owner.fillPaint.setColor(savedColor);
				float oldTextSize = owner.headerPaint.getTextSize();
				owner.headerPaint.setTextSize(0.8f * oldTextSize);
				owner.headerPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(UiHelper.getActivity().getString(R.string.ECGPlotSV_cycles_left) + cyclesLeft,
						axisX + 2 * owner.textWidth, top + 2 * owner.textHeight, owner.headerPaint);
				owner.headerPaint.setTextSize(oldTextSize);
			}

			// Draw form factor
			float intervalDuration = beatSource.getMeanAmplitude();
			if (intervalDuration > 0)
			{
				int mode = beatSource.classifyRatio(intervalDuration);
				int color = beatSource.getLeadColor(mode);
				int savedColor = owner.fillPaint.getColor();
				owner.fillPaint.setColor(color);
				owner.zoomArea.right   = right               - owner.textWidth * 20;
				owner.zoomArea.left    = owner.zoomArea.right - owner.textWidth * 16;
				owner.zoomArea.top     = top;
				owner.zoomArea.bottom  = top                  + owner.textHeight * 3;
				canvas.drawRect(owner.zoomArea, owner.fillPaint);
				owner.fillPaint.setColor(savedColor);
				owner.headerPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(UiHelper.getActivity().getString(R.string.ECGPlotSV_label_BT) +
								String.format("%.2f", intervalDuration),
						owner.zoomArea.left + 2 * owner.textWidth, top + 2 * owner.textHeight, owner.headerPaint);
			}
		}
	}

	//-----------------------------------------
	// Get sweep duration in milliseconds.
	public int getSweepSpan ()
	{
		// Multiply before dividing to keep integer precision. Example: 800 px at 250 px/s and 100%
		// gives 3200 ms. baseSpan or zoomX being 0 throws.
		return (right - axisX) * 1000 / owner.baseSpan * 100 / owner.zoomX;
	}

	//-----------------------------------------
	// Verify new data available.
	public boolean hasData ()
	{
		// firstSample may equal lastSample, because the end index is inclusive.
		return drawSamples != null
				&&  firstSample >= 0  &&  firstSample <= lastSample;
	}

} // end WaveformPlot
