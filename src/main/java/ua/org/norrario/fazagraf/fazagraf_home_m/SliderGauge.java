/*
 * Draws a horizontal slider made of two end squares with arrows pointing outward, a bar between
 * them, and, unless the owner is frozen, a square mark placed by displayValue clamped to 0..100.
 * The mark moves only after syncDisplayValue copies value into displayValue; the render thread
 * does this on each full redraw. Drawing borrows the owner's fillPaint and textBounds and puts the
 * paint colour back at the end.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

//==========================================================
// Slider gauge class.
class SliderGauge extends PlotRegion
{
	private final int edgePadding;
	private final int outerPadding;
	private final int innerPadding;
	private final int tickPadding;
	int       value;
	private int displayValue;

	//-----------------------------------------
	// Constructor.
	SliderGauge (EcgPlotView owner)
	{
		super(owner);
		edgePadding = 8;
		outerPadding    = 7;
		innerPadding    = 8;
		tickPadding     = 6;
		value           = 0;
		displayValue    = 0;
	}

	//-----------------------------------------
	// Copy value to be displayed.
	public void syncDisplayValue ()
	{
		// drawSlider reads only displayValue, so a new value shows only after this sync.
		displayValue = value;
	}

	//-----------------------------------------
	// Draw the gauge.
	public void drawSlider (Canvas canvas)
	{
		if (!visible)
			return;

		// Trim display value
		if (displayValue < 0)
			displayValue = 0;
		// Clamping keeps the mark inside the track, since its offset is displayValue percent of
		// trackSpan.
		if (displayValue > 100)
			displayValue = 100;

		// Draw the shape
		int oldColor  = owner.fillPaint.getColor();
		int height    =  bottom - top;
		// Example with height 40: padding 32 and indent 4, so each end square is 32 px and inset 4
		// px.
		int padding   = height * 8 / 10;
		int indent    = (height - padding) / 2;

		owner.fillPaint.setColor(0xffc6d6fd);
		owner.textBounds.left   = left + indent;
		owner.textBounds.right  = left + indent + padding;
		owner.textBounds.top    = top + indent;
		owner.textBounds.bottom = bottom - indent;
		canvas.drawRect(owner.textBounds, owner.fillPaint);

		owner.textBounds.left   = right - indent - padding;
		owner.textBounds.right  = right - indent;
		canvas.drawRect(owner.textBounds, owner.fillPaint);

		int barHeight = height * 6 / 10;

		owner.textBounds.left   = left + indent + padding;
		owner.textBounds.right  = right - indent - padding;
		owner.textBounds.top    = (top + bottom)/2 - barHeight/2;
		owner.textBounds.bottom = (top + bottom)/2 + barHeight/2;
		canvas.drawRect(owner.textBounds, owner.fillPaint);

		owner.fillPaint.setColor(0xff4d6185);

		Path arrow = new Path();
		// Tip at left+8 in the example, base at left+32 with height 24, so the arrow points left
		// inside the left square.
		arrow.moveTo(left + 2*indent, (top + bottom)/2);
		arrow.rLineTo(padding - 2*indent, -(padding/2 - indent));
		arrow.rLineTo(0, padding - 2*indent);
		arrow.close();
		canvas.drawPath(arrow, owner.fillPaint);

		arrow.reset();
		arrow.moveTo(right - 2*indent, (top + bottom)/2);
		arrow.rLineTo(-(padding - 2*indent), -(padding/2 - indent));
		arrow.rLineTo(0, padding - 2*indent);
		arrow.close();
		canvas.drawPath(arrow, owner.fillPaint);

		// Draw slider mark
		if (!owner.frozen)
		{
			int trackWidth = height * 8 / 10;
			// The track excludes both end squares and half the mark on each side. Width 300 and
			// height 40 give 196.
			int trackSpan  =   right - left - indent - padding - trackWidth / 2 -
					trackWidth / 2 - padding - indent;

			// With displayValue 50 the centre lands at left+150, the middle of a 300-px slider.
			int center     = padding + (left +
					indent) + trackWidth / 2 + displayValue * trackSpan / 100;

			owner.textBounds.left   = center - trackWidth / 2;
			owner.textBounds.right  = center + trackWidth / 2;
			owner.textBounds.top    = (top + bottom) / 2 - trackWidth / 2;
			owner.textBounds.bottom = (top + bottom) / 2 + trackWidth / 2;
			canvas.drawRect(owner.textBounds, owner.fillPaint);
		}

		// Complete drawing
		owner.fillPaint.setColor(oldColor);
	}

} // end SliderGauge
