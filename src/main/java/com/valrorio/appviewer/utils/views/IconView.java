/*
 * A text view that first draws its text, horizontally centred, as an outline or filled shape in a
 * separate stroke colour, and then lets the normal text drawing paint over it. Stroke colour and
 * width are set from outside and take effect on the next draw.
 */
package com.valrorio.appviewer.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class IconView extends AppCompatTextView {

	private TextPaint textPaint;
	private int strokeColor;
	private int strokeWidth;

	public IconView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One paint is created lazily and reused, and it is refreshed from the view's size,
		// typeface and flags on every draw.
		if (textPaint == null) {
			textPaint = new TextPaint();
		}

		textPaint.setTextSize(getTextSize());
		textPaint.setTypeface(getTypeface());
		textPaint.setFlags(getPaintFlags());
		// A width above zero gives an outline and zero gives a fill; strokeColor stays 0, which is
		// transparent, until it is set.
		textPaint.setStyle((strokeWidth > 0) ? Paint.Style.STROKE : Paint.Style.FILL);
		textPaint.setColor(strokeColor);
		textPaint.setStrokeWidth(strokeWidth);

		String text = getText().toString();

		float bodyWidth = getWidth();
		float textWidth = textPaint.measureText(text);
		// For a 100px-wide view and 60px-wide text, startX is 20, which centres the outline;
		// padding is not subtracted.
		float startX = (bodyWidth - textWidth) / 2;

		canvas.drawText(text, startX, getBaseline(), textPaint);
		super.onDraw(canvas);
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

}
