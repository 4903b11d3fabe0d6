package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.ScaleGestureDetector;

//=============================================================
// Inner class to process scale events.
class ViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{

	final EcgPlotView owner;

	//----------------------------------------------
	// Constructor.
	ViewScaleListener (EcgPlotView owner)
	{
		super();
		this.owner = owner;
	}

	//-----------------------------------------
	// Process scaling started.
	@Override
	public boolean onScaleBegin (ScaleGestureDetector detector)
	{
		return true;
	}

	//-----------------------------------------
	// Process scaling finished.
	@Override
	public void onScaleEnd (ScaleGestureDetector detector)
	{
		// The scale reached is stored as the new base, because onScale multiplies the saved value
		// by a factor measured from the start of the gesture.
		owner.savedZoomX = owner.zoomX;
		owner.savedZoomY = owner.zoomY;
	}

	//-----------------------------------------
	// Process scaling by multitouch.
	@Override
	public boolean onScale (ScaleGestureDetector detector)
	{
		// The pinch zooms whichever axis it is wider along. Ties go to the vertical scale.
		if (Math.abs (detector.getPreviousSpanX()) >
			Math.abs (detector.getPreviousSpanY()))
		{
			// Update scaling
			int scale = (int)(owner.savedZoomX * detector.getScaleFactor());
			owner.applyZoom(scale, true);
		}
		else
		{
			// Update scaling
		 	int scale = (int)(owner.savedZoomY * detector.getScaleFactor());
			owner.applyVerticalZoom (scale, true);
		}
		// Force next redraw
		owner.needsRedraw = true;
		// Done
		return false;
	}

} // end ViewScaleListener
