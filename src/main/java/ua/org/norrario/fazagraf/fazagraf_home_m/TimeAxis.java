/*
 * Draws the time-axis strip: its background, a seconds unit label near the left edge, and time
 * labels placed at given x positions.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;

//==========================================================
// Time axis class.
class TimeAxis extends PlotRegion
{
	//-----------------------------------------
	// Constructor.
	TimeAxis (EcgPlotView owner)
	{
		super(owner);
	}

	//-----------------------------------------
	// Draw time label.
	public void drawTimeLabel (Canvas canvas, int x, double time)
	{
		if (!visible)
			return;

		// time is in milliseconds, so 2500 prints as 2.5 in a 7-character field. The baseline sits
		// half a text height below the strip's middle.
		canvas.drawText(String.format("%7.1f", time / 1000.0),
				x - owner.textWidth, (top + bottom) / 2 + owner.textHeight / 2,
				owner.textPaint);
	}

	//-----------------------------------------
	// Redefine inherited method.
	@Override
	public void drawBackground (Canvas canvas)
	{
		// The unit label goes three character widths in from the left edge.
		super.drawBackground(canvas);

		// Draw time axis label
		canvas.drawText(UiHelper.getActivity().getString(R.string.ECGPlotSV_label_seconds),
				left + 3 * owner.textWidth, (top + bottom) / 2 + owner.textHeight / 2,
				owner.textPaint);
	}

} // end TimeAxis
