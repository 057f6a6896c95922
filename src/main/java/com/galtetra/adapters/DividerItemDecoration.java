package com.galtetra.adapters;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtetra.enums.Location;

/**
 * Draws a divider between the items of a horizontal list, such as the fitting room's clothes and
 * the feeding table's food.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	/**
	 * @param divider
	 *            the drawable put between two items, as wide as its intrinsic width.
	 * @param location
	 *            the table whose list is divided; both tables draw their divider alike.
	 */
	public DividerItemDecoration(Drawable divider, Location location) {
		this.divider = divider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Room for the divider right of every item but the last.
		if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
			outRect.right = divider.getIntrinsicWidth();
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int left = child.getRight() + params.rightMargin;
			divider.setBounds(left, top, left + divider.getIntrinsicWidth(), bottom);
			divider.draw(canvas);
		}
	}
}
