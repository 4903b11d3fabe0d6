/*
 * A view that draws one Cell across its whole canvas: the overlay when one is set, otherwise the
 * base layer. Touches reach a GestureDetector whose listener reads and sets baseLayer, overlay and
 * tapAction directly.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.View;

class LayerView extends View
{
	GestureDetector gestureDetector;
	Runnable tapAction;
	Cell baseLayer;
	Cell overlay;

	public LayerView(Context context, Runnable onTapAction, Cell mainLayer)
	{
		super(context);
		tapAction = onTapAction;
		baseLayer = mainLayer;
		overlay = null;
		gestureDetector = new GestureDetector(context, new LayerGestureListener(this));
		this.setOnTouchListener(new LayerTouchListener(this));
	}

	public boolean hasOverlay()
	{
		return overlay != null;
	}

	public void dismissOverlay()
	{
		overlay = null;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// The overlay replaces the base layer rather than drawing over it.
		if (overlay != null)
			overlay.draw(canvas, 0, 0, width, height);
		else if (baseLayer != null)
			baseLayer.draw(canvas, 0, 0, width, height);
	}
}
