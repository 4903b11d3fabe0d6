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
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		// Always consuming the event keeps the view receiving the rest of the gesture.
		owner.gestureDetector.onTouchEvent(arg1);
		return true;
	}
}
