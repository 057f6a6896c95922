/*
 * A round age gauge. Twelve arc segments, split by short brown gaps, fill green in order as
 * progress rises from 0 to 100. A thin brown circle is drawn around them. Measuring the view sizes
 * both ovals, and drawing does nothing until that has happened.
 */
package com.galtetra.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelvelix.R;

public class CircleAge extends View {

	/**
	 * Both widths are in dp, converted through dpToPx.
	 */
	private int strokeInner = 8;
	
	private int strokeOuter = 3;
	
	private RectF innerRect;

	private RectF outerRect;
	
	/**
	 * Segments start at 73° and are laid out clockwise. Each one takes step + delimetaion = 25.5°,
	 * so the twelve end at 73 + 306 = 379°.
	 */
	private float startAngle = 73;
	
	private float endAngle = 384;
	
	private float step = 20.5f;
	
	private float delimetaion = 5;

	private int count = 12;

	private float progress;
	
	private boolean init;

	private Paint paintGreen = new Paint();
	
	private Paint paintBrown = new Paint();

	private Paint paintWhite = new Paint();
	
	private Paint paintCircle = new Paint();
	
	public CircleAge(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintGreen.setAntiAlias(true);
		paintGreen.setStyle(Style.STROKE);
		paintGreen.setStrokeWidth(dpToPx(strokeInner));
		paintGreen.setColor(context.getResources().getColor(R.color.grow_age_green));
		paintBrown.setAntiAlias(true);
		paintBrown.setStyle(Style.STROKE);
		paintBrown.setStrokeWidth(dpToPx(strokeInner));
		paintBrown.setColor(context.getResources().getColor(R.color.grow_age_brown));
		paintWhite.setAntiAlias(true);
		paintWhite.setStyle(Style.STROKE);
		paintWhite.setStrokeWidth(dpToPx(strokeInner));
		paintWhite.setColor(context.getResources().getColor(R.color.white));
		paintCircle.setAntiAlias(true);
		paintCircle.setStyle(Style.STROKE);
		paintCircle.setStrokeWidth(strokeOuter);
		paintCircle.setColor(context.getResources().getColor(R.color.grow_age_brown));
	}
	
	/**
	 * Ovals are only built from a positive measured width. A zero-width pass leaves init false, so
	 * onDraw draws nothing.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredWidth() > 0) {
			init();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (init) {
			float angle = startAngle;
			float rate = (float) (progress / 100.0);
			// range = 384 − 73 − 11 × 5 = 256, the span that progress maps onto. Segment i fills
			// over rates i × 20.5 / 256 to (i + 1) × 20.5 / 256.
			float range = endAngle - startAngle - (count - 1) * delimetaion; 
			for (int i = 0; i < count; i++) {
				float start = i * step / range;
				float end = (i + 1) * step / range;
				if (rate >= end) {
					canvas.drawArc(innerRect, angle, step, false, paintGreen);
				} else if (rate < end && rate > start) {
					canvas.drawArc(innerRect, angle, (rate - start) * range, false, paintGreen);
					canvas.drawArc(innerRect, angle + (rate - start) * range, (end - rate) * range, false, paintWhite);
				} else {
					canvas.drawArc(innerRect, angle, step, false, paintWhite);
				}
				// Every segment, including the last, is followed by a brown gap of delimetaion
				// degrees.
				canvas.drawArc(innerRect, angle + step, delimetaion, false, paintBrown);
				angle = angle + step + delimetaion;
			}
			canvas.drawArc(outerRect, 0, 360, false, paintCircle);
		}
	}

	private void init() {
		int size = getMeasuredWidth();
		int inner = dpToPx(strokeInner);
		int outer = dpToPx(strokeOuter);
		// The outer oval is inset by half the converted outer width. The inner oval is inset by
		// half the sum of both widths, so the thick ring sits inside the thin one. Both ovals use
		// the width for both sides.
		innerRect = new RectF((inner + outer) / 2f, (inner + outer) / 2f, size - (inner + outer) / 2f, size - (inner + outer) / 2f);
		outerRect = new RectF(outer / 2f, outer / 2f, size - outer / 2f, size - outer / 2f);
		init = true;
	}

	/**
	 * Scales by horizontal dpi over 160. For example, 8 dp at 320 xdpi gives 16 px.
	 */
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Clamps to 0–100 and rounds to two decimals, so 33.3333 becomes 33.33. Layout is requested
	 * only when the stored value changes.
	 */
	public void setProgress(float progress) {
		if (progress > 100) {
			progress = 100;
		}
		if (progress < 0) {
			progress = 0;
		}
		progress = (float) (Math.round(progress * 100.0) / 100.0);
		if (this.progress != progress) {
			this.progress = progress;
			requestLayout();
		}
	}
}
