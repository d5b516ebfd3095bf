package net.obbedex.datausage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView.ItemDecoration that includes a divider between list items.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	/**
	 * Creates a new ListDividerDecoration using the default divider
	 * drawable supplied by the current theme.
	 *
	 * @param context Context used to resolve the list divider attribute
	 * @param attrs   The attributes of the XML tag used to inflate the view
	 */
	public ListDividerDecoration(final Context context, final AttributeSet attrs) {

		final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
				android.R.attr.listDivider});
		divider = a.getDrawable(0);
		a.recycle();
	}

	@Override
	public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {

		// The first item gets no offset; every later item gets room for the divider before it.
		super.getItemOffsets(outRect, view, parent, state);
		if (divider != null) {
			int pos = parent.getChildPosition(view);
			// Dividers only go between items, so position 0 is skipped here and in the draw
			// loops.
			if (pos >= 1) {
				if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
					// A vertical list makes room above each item, a horizontal one to its left.
					outRect.top = divider.getIntrinsicHeight();
				} else {
					outRect.left = divider.getIntrinsicWidth();
				}
			}
		}
	}

	@Override
	public void onDrawOver(final Canvas canvas, final RecyclerView parent) {

		// With no divider in the theme nothing is drawn and no offsets are added.
		if (divider == null) {
			super.onDrawOver(canvas, parent);
			return;
		}

		if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();
			// Draws each divider inside the gap made by getItemOffsets, ending at the top edge of
			// the child's margin; as there, the item at adapter position 0 gets none.
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				if (parent.getChildPosition(child) < 1) continue;
				final RecyclerView.LayoutParams params =
						(RecyclerView.LayoutParams) child.getLayoutParams();

				final int dividerHeight = divider.getIntrinsicHeight();
				// Ends at the child's top margin, so the divider sits in the offset space above
				// it, not over the item.
				final int bottom = child.getTop() - params.topMargin;
				final int top = bottom - dividerHeight;

				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}
		} else {
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();

			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				if (parent.getChildPosition(child) < 1) continue;
				final RecyclerView.LayoutParams params =
						(RecyclerView.LayoutParams) child.getLayoutParams();

				final int dividerWidth = divider.getIntrinsicWidth();
				// Same placement as the vertical case, along the left edge instead.
				final int right = child.getLeft() - params.leftMargin;
				final int left = right - dividerWidth;

				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}
		}
	}

	/**
	 * Throws IllegalStateException unless the layout manager is a LinearLayoutManager, from both
	 * offset and draw calls.
	 */
	private int getOrientation(RecyclerView recyclerView) {

		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			return layoutManager.getOrientation();
		} else {
			throw new IllegalStateException(
					"ListDividerDecoration can only be used with a LinearLayoutManager.");
		}
	}
}
