/*
 * Touch listener that passes every event on the view to its owner's GestureDetector. It always
 * returns true, so the view keeps receiving the rest of each gesture.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener
{
	final CellGridView	owner;

	TouchForwarder(CellGridView h)
	{
		owner = h;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		owner.gestureDetector.onTouchEvent(event);
		return true;
	}
}
