/*
 * Custom view that either lays out up to six cells by fixed percentages of the canvas or shows one
 * active cell over the whole canvas. Touches pass through TouchForwarder into a GestureDetector
 * whose GestureHandler sets or clears activeCell. clearActive() and the handler both invalidate
 * the view, so onDraw switches between the grid and the full-screen cell. Callers pass a null cell
 * to leave that grid slot empty.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.View;

class CellGridView extends View
{
	Cell			leftCell;
	Cell			middleCell;
	Cell			bottomCell;
	Cell			rightCell;
	Cell			sideCell;
	Cell			buttonCell;
	Cell			activeCell;
	GestureDetector	gestureDetector;

	public CellGridView(Context context, Cell left, Cell middle, Cell bottom,
			Cell right, Cell side, Cell b)
	{
		super(context);
		leftCell = left;
		middleCell = middle;
		bottomCell = bottom;
		rightCell = right;
		sideCell = side;
		buttonCell = b;
		activeCell = null;
		gestureDetector = new GestureDetector(
				context,
				new GestureHandler(this));
		setOnTouchListener(new TouchForwarder(this));
	}

	public boolean hasActiveCell()
	{
		return activeCell != null;
	}

	public void clearActive()
	{
		activeCell = null;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// The chosen cell gets the exact canvas rectangle, which is how ResultCell recognises that
		// it should draw its full table.
		if (activeCell != null)
			activeCell.draw(canvas, 0, 0, width, height);
		else
		{
			// On a 1000x600 canvas the top row is left 0..300, middle 300..600 and right
			// 600..1000, each 0..300 high. Bottom covers 0..700 x 300..600, side covers 700..1000
			// x 300..510, and the button covers 720..980 x 510..570, inside the side area.
			if (leftCell != null)
				leftCell.draw(
						canvas,
						0,
						0,
						width * 30 / 100,
						height * 50 / 100);
			if (middleCell != null)
				middleCell.draw(
						canvas,
						width * 30 / 100,
						0,
						width * 60 / 100,
						height * 50 / 100);
			if (bottomCell != null)
				bottomCell.draw(
						canvas,
						0,
						height * 50 / 100,
						width * 70 / 100,
						height * 100 / 100);
			if (rightCell != null)
				rightCell.draw(
						canvas,
						width * 60 / 100,
						0,
						width * 100 / 100,
						height * 50 / 100);
			if (sideCell != null)
				sideCell.draw(
						canvas,
						width * 70 / 100,
						height * 50 / 100,
						width * 100 / 100,
						height * 85 / 100);
			buttonCell.draw(
					canvas,
					width * 72 / 100,
					height * 85 / 100,
					width * 98 / 100,
					height * 95 / 100);
		}
	}
}
