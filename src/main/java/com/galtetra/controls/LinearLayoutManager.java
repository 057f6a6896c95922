package com.galtetra.controls;

import android.content.Context;

/**
 * The support library's linear layout manager under the controls package.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
}
