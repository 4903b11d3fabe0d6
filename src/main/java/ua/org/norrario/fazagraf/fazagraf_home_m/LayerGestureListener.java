/*
 * Turns gestures on a LayerView into actions. Only a confirmed single tap has an effect; double
 * taps, flings and scrolls are consumed by returning true, and long presses are ignored.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LayerGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final LayerView owner;
    
	LayerGestureListener(LayerView owner)
	{
		this.owner = owner;
	}

	
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
    	return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
    	return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
    	return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
 		int x = (int)e.getX();
 		int y = (int)e.getY();
 		
    	// A tap the base layer accepts runs tapAction and still continues below. Unless the base
    	// layer claims it as a long press, an open overlay is dismissed; otherwise a tap inside
    	// the base layer makes it the overlay.
    	if (owner.baseLayer != null && owner.baseLayer.onTapAt(x, y))
    		owner.tapAction.run();
    	if (owner.baseLayer != null && owner.baseLayer.onLongPressAt(x, y))
    		;		
		else if (owner.hasOverlay())
			owner.dismissOverlay();
		else 
		{
        	if (owner.overlay == null && owner.baseLayer != null && owner.baseLayer.contains(x, y))
    			owner.overlay = owner.baseLayer;
    		owner.invalidate();
		}
    	return true;
    }
}
