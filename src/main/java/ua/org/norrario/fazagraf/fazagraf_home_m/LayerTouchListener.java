/*
 * Hands every touch event to the owner's gesture detector and returns true so the view keeps
 * getting the rest of each gesture.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.MotionEvent;
import android.view.View;

class LayerTouchListener implements View.OnTouchListener
{
	final LayerView owner;
	
	LayerTouchListener(LayerView owner) 
	{
		this.owner = owner;
	}
	
	public boolean onTouch(View v, MotionEvent event)
	{
		owner.gestureDetector.onTouchEvent(event);
		return true;
	}
}
