/*
 * Draws a single drawable, named by the resName attribute, clipped to a share of its bounds that
 * follows progress. When vertical, the share fills from the bottom up, otherwise from the left.
 * setProgress clamps the value to 0..100 and invalidates, so dispatchDraw rebuilds the clip on the
 * next frame.
 */
package com.galtetra.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.utils.StringUtils;
import com.pelvelix.R;

public class ProgressBarMask extends RelativeLayout {

    protected Context context;
    protected ImageView view;
    private int progress = 0;
    private boolean vertical;
    private int resourceId;

    /**
     * With no attributes, vertical stays false and resourceId stays 0, so the image gets no
     * background and clips horizontally.
     */
    public ProgressBarMask(Context context) {
        super(context);
        this.context = context;
        prepareLayout();
    }

    public ProgressBarMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomProgressBar,
                0, 0);

        // Reads the same styleable as CustomProgressBar; resName names a drawable here.
        vertical = attributes.getBoolean(R.styleable.CustomProgressBar_isVertical, true);
        String maskName = attributes.getString(R.styleable.CustomProgressBar_resName);
        maskName = StringUtils.getResourceName(maskName);
        // Here resName is resolved as a drawable rather than a layout.
        resourceId = getResources().getIdentifier(maskName, "drawable", context.getPackageName());
        attributes.recycle();
        prepareLayout();
    }

    public void setProgress(int progress) {
        // Two-step clamp: -5 becomes 0 and 130 becomes 100.
        this.progress = progress < 0 ? 0 : progress;
        this.progress = this.progress > 100 ? 100 : this.progress;
        invalidate();
    }

    public int getProgress() {
        return this.progress;
    }

    @SuppressLint("InflateParams")
    protected void prepareLayout() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        view = new ImageView(context);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(resourceId);
        addView(view);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        Path mask = new Path();
        if (vertical) {
            // For example, progress 40 on a 200 px view gives 80, so the clip runs from y 120 to
            // 200 and shows the lower part.
            float height = ((float) getProgress() / 100) * getHeight();
            mask.addRoundRect(new RectF(0, getHeight() - height, getWidth(), getHeight()), 0, 0, Path.Direction.CW);
        } else {
            float width = ((float) getProgress() / 100) * getWidth();
            mask.addRoundRect(new RectF(0, 0, width, getHeight()), 0, 0, Path.Direction.CW);
        }
        // The clip is set before super.dispatchDraw, so the child image is drawn only inside it.
        canvas.clipPath(mask);

		super.dispatchDraw(canvas);
	}

}
