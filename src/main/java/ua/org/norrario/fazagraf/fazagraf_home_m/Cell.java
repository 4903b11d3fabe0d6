/*
 * Base for a rectangular screen area that remembers the rectangle it was last drawn into and can
 * fill it with a solid colour. contains() tests points against that rectangle. reset() creates the
 * paint and the scratch rectangle, so it has to run before draw() is called with a non-zero fill
 * colour. Subclasses use bounds and the padding fields for their own layout.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class Cell
{
	private int					left;
	private int					top;
	private int					right;
	private int					bottom;
	private int					fillColor;
	protected Paint				paint;
	protected Rect				bounds;
	protected int				paddingX;
	protected int				paddingY;

	public Cell()
	{
	}

	public void setFillColor(int color)
	{
		fillColor = color;
	}

	/**
	 * Storing the edges is what lets contains() answer hit tests later, so a cell that was never
	 * drawn matches no point.
	 */
	public void draw(Canvas canvas, int l, int t, int r, int b)
	{
		left = l;
		top = t;
		right = r;
		bottom = b;
		// A fill colour of 0, which is also what reset() sets, means no background is painted.
		if (fillColor != 0)
		{
			paint.setColor(fillColor);
			canvas.drawRect(l, t, r, b, paint);
		}
	}

	public boolean reset()
	{
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		fillColor = 0;
		if (paint == null)
		{
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
		}
		if (bounds == null)
			bounds = new Rect();
		if (paint == null || bounds == null)
			return false;
		else
			return true;
	}

	public boolean contains(final int x, final int y)
	{
		// Half-open test: for edges 0..300, x=300 is outside, so two cells that share an edge
		// never both claim a point.
		return left <= x && x < right && top <= y && y < bottom;
	}

	public boolean onTapAt(final int x, final int y)
	{
		return false;
	}

	public boolean onLongPressAt(final int x, final int y)
	{
		return false;
	}
}
