/*
 * A RecyclerView decoration that draws one drawable as a horizontal divider across the list's
 * padded width, with the Style value choosing which lines appear: between neighbouring children,
 * above the first, and at the bottom of the last. Only attached children are walked, so first and
 * last mean the first and last currently laid out, not the ends of the adapter's data.
 */
package com.valrorio.appviewer.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.appviewer.R;

public class RecyclerViewDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable divider;
	private final Style style;

	public enum Style {
		ALL,
		BETWEEN_ITEMS,
		TOP_BOTTOM,
		BOTTOM
	}

	public RecyclerViewDividerItemDecoration(Context context, Style style) {
		divider = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.line_divider);
		this.style = style;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutParams lp;

		// Dividers span from the start padding to the width minus the end padding, so they stay
		// out of the list's side padding.
		final int left = parent.getPaddingStart();
		final int right = parent.getWidth() - parent.getPaddingEnd();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Every child but the last gets a divider that starts just below its bottom margin.
			if (i >= 0 && i < childCount - 1 && (style == Style.ALL || style == Style.BETWEEN_ITEMS)) {
				final int top = child.getBottom() + lp.bottomMargin;
				final int bottom = top + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}

			// The top divider starts at the first child's top minus its top margin and extends
			// downward by its height, into the child's area.
			if (i == 0 && (style == Style.ALL || style == Style.TOP_BOTTOM)) {
				final int top = child.getTop() - lp.topMargin;
				final int bottom = top + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}

			// The last divider ends at the child's bottom margin edge instead of starting there,
			// so it sits inside the item: a bottom of 200, a margin of 0 and a height of 2 draw
			// rows 198 to 200.
			if (i == childCount - 1 && (style == Style.ALL || style == Style.TOP_BOTTOM || style == Style.BOTTOM)) {
				final int top = child.getBottom() + lp.bottomMargin - divider.getIntrinsicHeight();
				final int bottom = top + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}


}
