/*
 * Draws a framed panel scaled to whatever rectangle it is given. The panel holds a value box
 * reading "BT = x.xx", a bar whose length follows that value, an optional triangular marker, and
 * optional close, language and demo boxes. Callers load the drawables with reset, supply paints
 * with setPaints, push readings with setValues and visibility with setFlags, and only then call
 * draw. draw also recomputes the hit rectangles, so onTapAt tests against the most recent layout.
 * Every size derives from paddingX and paddingY.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class HomeOverlay extends Cell
{
	/**
	 * Layout rectangles are allocated once and rewritten on every draw.
	 */
	private Rect frameRect;
	private Rect closeRect;
	private Rect gaugeRect;
	private Rect valueRect;
	private Rect rusRect;
	private Rect ukrRect;
	private Rect engRect;
	private Rect demoRect;

	private float btValue;
	private int selectedIndex;
	private int valueColor;
	private float markerValue;
	private int state;

	/**
	 * Index 0 maps to -1, which plays nothing, and indexes 1 to 3 name raw sound resources.
	 */
	private final int[] levelResIds = {-1, R.raw.norma, R.raw.satisfactorily, R.raw.attention};

	private boolean showLanguages = false;
	private boolean showDemo = false;
	private boolean showClose = false;

	protected Paint textPaint;
	protected Paint strokePaint;

	private Drawable frameDrawable;
	private Drawable closeIcon;

	public HomeOverlay()
	{
		frameRect = new Rect();
		closeRect = new Rect();
		gaugeRect = new Rect();
		valueRect = new Rect();
		rusRect = new Rect();
		ukrRect = new Rect();
		engRect = new Rect();
		demoRect = new Rect();
	}

	public void setValues(float btVal, int selIndex, int clr, float mark)
	{
		btValue = btVal;
		selectedIndex = selIndex;
		valueColor = clr;
		markerValue = mark;
	}

	@Override
	public void draw(Canvas canvas, int left, int top, int right, int bottom)
	{
		// && binds tighter than ||, so drawing is skipped when both horizontal edges or both
		// vertical edges are negative.
		if (left < 0 && right < 0 || top < 0 && bottom < 0)
			return;
		super.draw(canvas, left, top, right, bottom);
		frameRect.left = paddingX * 2 + left;
		frameRect.right = right - paddingX * 2;
		frameRect.top = paddingY * 2 + top;
		frameRect.bottom = bottom - paddingY * 2;
		frameDrawable.setBounds(frameRect);
		frameDrawable.draw(canvas);

		// For a 240-pixel-high frame with paddingY 10, the close icon is a square of 240*44/240-10
		// = 34 pixels.
		int iconSize = frameRect.height() * 44 / 240 - paddingY;
		closeRect.right = frameRect.right - paddingX * 3;
		closeRect.left = closeRect.right - iconSize;
		closeRect.top = frameRect.top + paddingY / 2;
		closeRect.bottom = closeRect.top + iconSize;
		// Bounds are set even while the icon is hidden, but onTapAt ignores closeRect unless
		// showClose is set.
		closeIcon.setBounds(closeRect);
		if (showClose)
			closeIcon.draw(canvas);
		// Boxes are rects of two paddings tall, three paddings above the frame bottom; the
		// language boxes are seven paddings wide with three-padding gaps, and the demo box ends
		// seven paddings short of the frame right.
		ukrRect.left = frameRect.left + paddingX * 12;
		ukrRect.right = ukrRect.left + paddingX * 7;
		ukrRect.top = frameRect.bottom - paddingY * 3;
		ukrRect.bottom = ukrRect.top + paddingY * 2;
		rusRect.left = ukrRect.right + paddingX * 3;
		rusRect.right = rusRect.left + paddingX * 7;
		rusRect.top = ukrRect.top;
		rusRect.bottom = ukrRect.bottom;
		engRect.left = rusRect.right + paddingX * 3;
		engRect.right = engRect.left + paddingX * 7;
		engRect.top = ukrRect.top;
		engRect.bottom = ukrRect.bottom;
		demoRect.left = frameRect.right - paddingX * 17;
		demoRect.right = demoRect.left + paddingX * 10;
		demoRect.top = ukrRect.top;
		demoRect.bottom = ukrRect.bottom;

		// Each button is a fill and then an outline, with its label centred and its baseline half
		// a padding above the box bottom.
		paint.setColor(0xFF00C8C8);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (showLanguages)
		{
			canvas.drawRect(ukrRect, paint);
			canvas.drawRect(ukrRect, strokePaint);
			canvas.drawText(UiHelper.getActivity().getString(R.string.ANM_TSymV_lang_ukr),
					(ukrRect.left + ukrRect.right) / 2, ukrRect.bottom - paddingY / 2, textPaint);
			canvas.drawRect(rusRect, paint);
			canvas.drawRect(rusRect, strokePaint);
			canvas.drawText(UiHelper.getActivity().getString(R.string.ANM_TSymV_lang_rus),
					(rusRect.left + rusRect.right) / 2, rusRect.bottom - paddingY / 2, textPaint);
			canvas.drawRect(engRect, paint);
			canvas.drawRect(engRect, strokePaint);
			canvas.drawText(UiHelper.getActivity().getString(R.string.ANM_TSymV_lang_eng),
					(engRect.left + engRect.right) / 2, engRect.bottom - paddingY / 2, textPaint);
		}
		if (showDemo)
		{
			canvas.drawRect(demoRect, paint);
			canvas.drawRect(demoRect, strokePaint);
			canvas.drawText(UiHelper.getActivity().getString(R.string.ANM_TSymV_button_demo),
					(demoRect.left + demoRect.right) / 2, demoRect.bottom - paddingY / 2, textPaint);
		}

		int centerY;
		centerY = frameRect.top + frameRect.height() * 22 / 240;
		// The value box starts one padding left of the frame centre and runs twelve paddings
		// right.
		valueRect.left = (frameRect.left + frameRect.right) / 2 - paddingX * 1;
		valueRect.right = valueRect.left + paddingX * 12;
		valueRect.top = centerY - paddingY * 1;
		valueRect.bottom = centerY + paddingY * 1;

		paint.setColor(valueColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawRect(valueRect, paint);
		canvas.drawText(String.format("BT = %.2f", btValue),
				(valueRect.left + valueRect.right) / 2, valueRect.bottom - paddingY / 2, textPaint);

		if (btValue >= 0.2f)
		{
			float btRange = btValue > 1.35f ? 1.35f : btValue;
			gaugeRect.left = frameRect.left + frameRect.width() * 80 / 713;
			gaugeRect.top = frameRect.top + frameRect.height() * 114 / 240;
			gaugeRect.bottom = frameRect.top + frameRect.height() * 124 / 240;
			// The bar length is 200 + (bt - 0.4) * 440 in 713ths of the frame width, so bt 0.2
			// gives 112, 1.0 gives 464 and the 1.35 cap gives 618, before scaling by width / 713.
			float bar = 200 + (btRange - 0.4f) * 440;
			float scale = frameRect.width() / 713.0f;
			bar *= scale;
			gaugeRect.right = frameRect.left + (int)bar;
			paint.setColor(valueColor);
			canvas.drawRect(gaugeRect, paint);

			// paddingX 15 gives 1 here, which is raised to the 2-pixel minimum.
			int borderWidth = paddingX / 10;
			if (borderWidth < 2)
				borderWidth = 2;

			// This stroke width stays on the shared paint for every later draw.
			paint.setStrokeWidth(borderWidth);
			paint.setColor(0xFF000000);
			canvas.drawLine(gaugeRect.right, gaugeRect.top, gaugeRect.right, gaugeRect.bottom, paint);
		}

		// The marker uses the bar's mapping, but outside 0.2 to 1.35 it is skipped rather than
		// clamped.
		if (markerValue >= 0.2f && markerValue <= 1.35f)
		{
			float markRange = markerValue;
			float markPos = 200 + (markRange - 0.4f) * 440;
			float markScale = frameRect.width() / 713.0f;
			markPos *= markScale;
			int mx = frameRect.left + (int)markPos;

			int my = frameRect.top + frameRect.height() * 165 / 240;

			int x0 = mx - paddingX * 3 / 2;
			int x1 = mx + paddingX * 3 / 2;
			int y0 = my + paddingY * 3 / 2;

			// The triangle's apex is at the mapped position and points up, with its base three
			// paddings wide and one and a half paddings below.
			Path triangle = new Path();
			triangle.moveTo(x0, y0);
			triangle.lineTo(mx, my);
			triangle.lineTo(x1, y0);
			triangle.lineTo(x0, y0);
			paint.setColor(0xFF0000FF);
			canvas.drawPath(triangle, paint);
		}
	}

	public void setPaints(Paint textPaint, Paint strokePaint)
	{
		this.textPaint = textPaint;
		this.strokePaint = strokePaint;

		// Padding comes from the bounds of a "0" drawn with this paint, so the text size scales
		// the whole layout; reset clears the paints, so this call must follow it.
		this.textPaint.getTextBounds("0", 0, 1, bounds);
		paddingX = bounds.width();
		paddingY = bounds.height();
	}

	void setFlags(boolean showLanguages, boolean showDemo, boolean showClose)
	{
		this.showLanguages = showLanguages;
		this.showDemo = showDemo;
		this.showClose = showClose;
	}

	@Override
	public boolean reset()
	{
		boolean result = super.reset();
		textPaint = null;
		strokePaint = null;
		state = 1;
		frameDrawable = UiHelper.getActivity().getResources().getDrawable(R.drawable.gradysnik);
		closeIcon = UiHelper.getActivity().getResources().getDrawable(R.drawable.close_cross);
		return result;
	}

	public void playLevelSound()
	{
		int resourceId;
		// An index outside 0..3 falls back to -1, so the array is never read out of range.
		if (selectedIndex >= 0 && selectedIndex <= 3)
			resourceId = levelResIds[selectedIndex];
		else
			resourceId = -1;
		if (resourceId != -1)
			UiHelper.playSound(resourceId, false);
	}

	@Override
	public boolean onTapAt(int x, int y)
	{
		// A tap counts only while the close icon is shown and only inside it.
		return !showClose ? false : closeRect.contains(x, y);
	}

	@Override
	public boolean onLongPressAt(int x, int y)
	{
		return false;
	}
}
