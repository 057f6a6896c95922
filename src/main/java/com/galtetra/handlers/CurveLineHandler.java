/*
 * Places an overlay of four curve-line views into the given relative layout and positions it
 * against the view with id diaper once layout sizes are known. It then sizes and starts each
 * curve. destroy stops the same four curves and removes the overlay, so it should only run after
 * the constructor has added the view.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.galtetra.controls.CurveLineView;
import com.galtetra.interfaces.Destroyable;
import com.pelvelix.R;

public class CurveLineHandler implements Destroyable {
	private RelativeLayout body;
	private View view;

	@SuppressLint("InflateParams")
	public CurveLineHandler(Activity activity, RelativeLayout body) {
		this.body = body;
		View diaper = body.findViewById(R.id.diaper);
		view = activity.getLayoutInflater().inflate(R.layout.diaper_curves, null);
		// Heights and tops are not available until a layout pass has run, so positioning waits for
		// the first global layout. The listener removes itself so positioning and starting happen
		// only once.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initView(diaper, view);
			}

		});
		body.addView(view);
	}

	private void initView(View diaper, View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int diaperHeight = diaper.getHeight();
		int top = diaper.getTop();
		int height = view.getHeight();
		// Places the overlay's bottom edge three quarters of the way down the diaper. For example,
		// a diaper with height 400 and top 100 and an overlay of height 150 gives 300 + 100 - 150
		// = 250.
		params.topMargin = diaperHeight * 3 / 4 + top - height;
		view.setLayoutParams(params);
		initCurveView(view, R.id.diaper_curve_1, R.id.diaper_curve_2, R.id.diaper_curve_3, R.id.diaper_curve_4);
	}

	private void initCurveView(View view, int... idList) {
		for (int i = 0; i < idList.length; i++) {
			CurveLineView line = CurveLineView.class.cast(view.findViewById(idList[i]));
			// Each curve is sized from its own laid-out width and height, which are known at this
			// point because the code runs after layout.
			line.setSize(line.getWidth(), line.getHeight());
			line.start();
		}
	}

	@Override
	public void destroy() {
		// Uses the same four ids that initView started, so every started curve is destroyed before
		// the overlay is removed.
		int[] idList = new int[] { R.id.diaper_curve_1, R.id.diaper_curve_2, R.id.diaper_curve_3, R.id.diaper_curve_4 };
		for (int i = 0; i < idList.length; i++) {
			CurveLineView line = CurveLineView.class.cast(view.findViewById(idList[i]));
			line.destroy();
		}
		body.removeView(view);
	}

}
