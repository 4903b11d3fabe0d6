/*
 * Gesture listener for CellGridView that turns confirmed single taps into showing or closing a
 * cell. The handler returns true from the scroll, fling and double-tap callbacks and ignores long
 * presses, so only single taps change the view.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureHandler extends GestureDetector.SimpleOnGestureListener
{
	final CellGridView	owner;

	GestureHandler(CellGridView h)
	{
		super();
		owner = h;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// When a cell is expanded, any tap closes it, wherever it lands.
		if (owner.hasActiveCell())
			owner.clearActive();
		else
		{
			int x = (int)e.getX();
			int y = (int)e.getY();
			// The button is tested first because its area lies inside the side cell. Among the
			// five grid cells a later match would overwrite an earlier one, but their areas do not
			// overlap.
			if (owner.buttonCell != null && owner.buttonCell.contains(x, y))
				owner.activeCell = owner.buttonCell;
			if (owner.activeCell == null)
			{
				if (owner.leftCell != null && owner.leftCell.contains(x, y))
					owner.activeCell = owner.leftCell;
				if (owner.middleCell != null && owner.middleCell.contains(x, y))
					owner.activeCell = owner.middleCell;
				if (owner.bottomCell != null && owner.bottomCell.contains(x, y))
					owner.activeCell = owner.bottomCell;
				if (owner.rightCell != null && owner.rightCell.contains(x, y))
					owner.activeCell = owner.rightCell;
				if (owner.sideCell != null && owner.sideCell.contains(x, y))
					owner.activeCell = owner.sideCell;
			}
			owner.invalidate();
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY)
	{
		return true;
	}
}
