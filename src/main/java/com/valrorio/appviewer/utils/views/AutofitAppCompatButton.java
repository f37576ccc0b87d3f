/*
 * A button whose text size an AutofitHelper shrinks or grows to fit its bounds. The helper is
 * attached in the constructor, its size limits and precision are exposed through getters and
 * setters, and line-count and text-size changes on the view are forwarded to it so the fitting
 * keeps up with them.
 */
package com.valrorio.appviewer.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import me.grantland.widget.AutofitHelper;

public class AutofitAppCompatButton extends AppCompatButton implements AutofitHelper.OnTextSizeChangeListener {

	private AutofitHelper autofitHelper;

	public AutofitAppCompatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutofitHelper(context, attrs, 0);
	}

	/**
	 * defStyleAttr is always 0 from the one constructor; the view registers itself as a
	 * size-change listener, whose callback does nothing.
	 */
	private void initAutofitHelper(Context context, AttributeSet attrs, int defStyleAttr) {
		autofitHelper = AutofitHelper.create(this, attrs, defStyleAttr)
				.addOnTextSizeChangeListener(this);
	}

	public AutofitHelper getAutofitHelper() {
		return autofitHelper;
	}

	public float getMaxTextSize() {
		return autofitHelper.getMaxTextSize();
	}

	public float getMinTextSize() {
		return autofitHelper.getMinTextSize();
	}

	public float getPrecision() {
		return autofitHelper.getPrecision();
	}

	@Override
	public void onTextSizeChange(float textSize, float oldTextSize) {
	}

	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		// The superclass constructor can call setLines, setMaxLines and setTextSize before
		// autofitHelper is assigned, so these overrides must tolerate null.
		if (autofitHelper != null) {
			autofitHelper.setMaxLines(lines);
		}
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		if (autofitHelper != null) {
			autofitHelper.setMaxLines(maxlines);
		}
	}

	public void setMaxTextSize(float size) {
		autofitHelper.setMaxTextSize(size);
	}

	/**
	 * The integer is read as scaled pixels, so 12 means 12sp.
	 */
	public void setMinTextSize(int minTextSize) {
		autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
	}

	public void setPrecision(float precision) {
		autofitHelper.setPrecision(precision);
	}

	public void setSizeToFit(boolean sizeToFit) {
		autofitHelper.setEnabled(sizeToFit);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (autofitHelper != null) {
			autofitHelper.setTextSize(unit, size);
		}
	}
}
