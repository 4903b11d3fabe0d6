package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

//=============================================================
// Inner class to process touch events on surface view.
class ViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final EcgPlotView owner;

	//----------------------------------------------
	// Constructor.
	ViewGestureListener (EcgPlotView owner)
	{
		super();
		this.owner = owner;
	}

	//-----------------------------------------
	// Process double tap finished.
	@Override
	public boolean onDoubleTap (MotionEvent event)
	{
		return true;
	}

	//-----------------------------------------
	// Process single tap confirmed
	@Override
	public boolean onSingleTapConfirmed (MotionEvent event)
	{
		// Zooming takes precedence. Scrolling is tried only when the tap does not hit a zoom
		// control.
		if (! owner.handleZooming (event))
		{
			if (owner.handleScrolling (event))
			{
			}
		}
		return true;
	}

	//-----------------------------------------
	// Process long press.
	@Override
	public void onLongPress (MotionEvent event)
	{
	}

	//-----------------------------------------
	// Process scroll gesture.
	@Override
	public boolean onScroll (MotionEvent downEvent, MotionEvent moveEvent,
							 float distanceX, float distanceY)
	{
		// The distance is passed as a fraction of the bitmap width, so the scroll amount does not
		// depend on pixel size.
		owner.handleGesture (moveEvent, 3,
						   distanceX / owner.bitmapWidth,  false,
						   new Rect (0, 0, owner.bitmapWidth, owner.bitmapHeight));
		return true;
	}

	//-----------------------------------------
	// Process fling gesture.
	@Override
	public boolean onFling (MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY)
	{
		// Converts the velocity from pixels per second to cm per second using the X density (2.54
		// cm per inch). Flings slower than 33 cm/s are ignored. Faster ones page one full width,
		// and the direction comes from the sign of the movement.
		if (Math.abs(2.54f / UiHelper.getDensityDpiX () * velocityX) < 33)
		{
			// Ignore slow flings
		}
		else
			owner.handleGesture (upEvent, 3,
				   (upEvent.getX() < downEvent.getX()) ?  1.0f : -1.0f, true,
				   new Rect (0, 0, owner.bitmapWidth, owner.bitmapHeight));
		return true;
	}

} // end ViewGestureListener
