/*
 * Cell that draws two ways depending on the rectangle it gets. Given the whole canvas, it draws a
 * header and a two-column table of result rows, with coloured boxes behind flagged values. Given
 * any smaller rectangle, it draws a rounded button with a label. Call reset() before setPaints(),
 * because setPaints measures into bounds; setPaints must also run again after every reset(). The
 * static labels are read from the activity when the class loads.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;

class ResultCell extends Cell
{
	private static final String headerText = UiHelper.getActivity().getString(
			R.string.ANM_HeartRV_result_header);
	private static final String buttonText = UiHelper
			.getActivity()
			.getString(R.string.ANM_HeartRV_result_button_label);
	protected Paint				textPaint;
	protected Paint				borderPaint;
	private ResultRow[]			rows;
	private int					firstRow;
	private int					lastRow;

	public ResultCell()
	{
		super();
	}

	@Override
	public void draw(Canvas canvas, int left, int top, int right,
			int bottom)
	{
		// A negative edge means "derive from the button size". With both edges of an axis negative
		// there is nothing to anchor, so nothing is drawn.
		if (left < 0 && right < 0)
			return;
		if (top < 0 && bottom < 0)
			return;
		textPaint.getTextBounds(buttonText, 0, buttonText.length(), bounds);
		int sideButtonWidth = bounds.width() + (paddingX * 2);
		int sideButtonHeight = bounds.height() + (paddingY * 1);
		// CellGridView passes exactly these edges only for the expanded cell, which selects the
		// table layout.
		if (left == 0 && right == canvas.getWidth() && top == 0
				&& bottom == canvas.getHeight())
		{
			super.draw(canvas, left, top, right, bottom);
			int maxNameWidth = 0;
			for (int row = firstRow; row <= lastRow; row++)
			{
				String s = rows[row].name;
				textPaint.getTextBounds(s, 0, s.length(), bounds);
				if (maxNameWidth < bounds.width())
					maxNameWidth = bounds.width();
			}
			// The value column starts three paddings past the widest name. With paddingX 10 and a
			// widest name of 120, col1 is 10 and col2 is 160.
			int col1 = left + paddingX;
			int col2 = col1 + maxNameWidth + paddingX * 3;
			int rowHeight = paddingY * 2;
			int summaryTop = paddingY + top;
			textPaint.setTextAlign(Align.CENTER);
			canvas.drawText(headerText, (left + right) / 2, summaryTop
					+ rowHeight - paddingY / 2, textPaint);
			// The rows begin 1.5 row heights below the top margin, leaving room for the centred
			// header.
			int y = summaryTop + rowHeight * 3 / 2;
			textPaint.setTextAlign(Align.LEFT);
			for (int row = firstRow; row <= lastRow; row++)
			{
				String s = rows[row].name;
				if (s != null)
					canvas.drawText(s, col1, rowHeight + y - paddingY / 2,
							textPaint);
				s = rows[row].value;
				if (s != null)
				{
					int drawType = rows[row].status;
					// Status 0 draws the value plain. Statuses 1, 2 and 3 each set their own
					// background colour; other non-zero values reuse the paint's current colour.
					if (drawType != 0)
					{
						int borderWidth = (int)borderPaint.getStrokeWidth();
						textPaint.getTextBounds(s, 0, s.length(), bounds);
						int textWidth = bounds.width();
						// bounds is reused as the value's box. Its width is the text plus one
						// padding on each side, inset by the border width on every edge.
						bounds.left = col2 + borderWidth;
						bounds.right = bounds.left + paddingX + textWidth
								+ paddingX - 2 * borderWidth;
						bounds.top = y + borderWidth;
						bounds.bottom = y + rowHeight - borderWidth;
						// background color depends on the row status
						if (drawType == 1)
							paint.setColor(0xffb5ffb0);
						if (drawType == 2)
							paint.setColor(0xffffffB0);
						if (drawType == 3)
							paint.setColor(0xffffb0b0);
						canvas.drawRect(bounds, paint);
					}
					canvas.drawText(s, col2 + paddingX, rowHeight + y
							- paddingY / 2, textPaint);
				}
				y += rowHeight;
			}
		} else
		{
			// For example, right=500 and left=-1 with an 80-pixel label and paddingX 10 give a
			// button width of 100, so left becomes 400.
			if (left < 0)
				left = right - sideButtonWidth;
			if (right < 0)
				right = left + sideButtonWidth;
			if (top < 0)
				top = bottom - sideButtonHeight;
			if (bottom < 0)
				bottom = top + sideButtonHeight;
			super.draw(canvas, left, top, right, bottom);
			if (borderPaint != null)
				canvas.drawRoundRect(
						new RectF(left, top, right, bottom),
						paddingX,
						paddingY,
						borderPaint);
			textPaint.setTextAlign(Align.CENTER);
			canvas.drawText(buttonText, (left + right) / 2, top
					+ sideButtonHeight - paddingY / 2, textPaint);
		}
	}

	public void setPaints(Paint text, Paint border)
	{
		textPaint = text;
		borderPaint = border;
		// Padding is the measured size of a "0" glyph, so spacing scales with the text size. If
		// "0" measures 10x14, rowHeight is 28.
		textPaint.getTextBounds("0", 0, 1, bounds);
		paddingX = bounds.width();
		paddingY = bounds.height();
	}

	public void setRows(ResultRow[] rows, int firstRow, int lastRow)
	{
		this.rows = rows;
		this.firstRow = firstRow;
		this.lastRow = lastRow;
	}

	@Override
	public boolean reset()
	{
		boolean result = super.reset();
		// The paints are dropped, so setPaints() must be called again before the next draw.
		textPaint = null;
		borderPaint = null;
		rows = null;
		firstRow = 0;
		lastRow = 0;
		return result;
	}

}
