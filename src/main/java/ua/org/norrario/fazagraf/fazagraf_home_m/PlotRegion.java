package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;

//=============================================================
// Base class to represent various plot parts.
class PlotRegion
{
	final EcgPlotView owner; // container object
	public int     left;
	public int     top;
	public int     right;
	public int     bottom;
	public boolean visible;
	private Paint  paint;

	//-----------------------------------------
	// Constructor.
	PlotRegion (EcgPlotView owner)
	{
		this.owner = owner;
		// Reset region parameters
		left    = 0;
		top     = 0;
		right   = 0;
		bottom  = 0;
		visible = true;
		paint   = null;
	}

	//-----------------------------------------
	// Set paint for drawing background.
	public void setFillColor (int color)
	{
		// The paint is created lazily. drawBackground requires setFillColor to have been called
		// first.
		if (paint == null)
			paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	//-----------------------------------------
	// Define displayed region bounds.
	public void setBounds (int left, int top, int right, int bottom)
	{
		this.left    = left;
		this.top     = top;
		this.right   = right;
		this.bottom  = bottom;
	}


	//-----------------------------------------
	// Draw background.
	public void drawBackground (Canvas canvas)
	{
		// When the region is hidden nothing is drawn, not even the fill.
		if (visible)
			canvas.drawRect(left, top, right, bottom, paint);
	}

} // end PlotRegion
