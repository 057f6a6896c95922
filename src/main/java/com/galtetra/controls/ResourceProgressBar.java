/*
 * Shows a row of tick images from the progress_bar layout and clips the drawn width so that
 * progress 0..100 covers a matching share of ticks and the gaps between them. setProgress clamps
 * the value, recolours all ticks by threshold and invalidates. A pre-draw listener measures one
 * tick's width and the gap width before each draw, and dispatchDraw turns these into the clip. The
 * content description joins a sibling title's text with the percentage.
 */
package com.galtetra.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.R;

public class ResourceProgressBar extends LinearLayout {

    private View view;
    private Context context;
    private int count;
    private float gapWidth;
    private int itemWidth;
    /**
     * Starts full; tick colours are not set until the first setProgress.
     */
    private int progress = 100;

    private boolean oneColor;
    
    public ResourceProgressBar(Context context) {
        super(context);
        this.context = context;
        prepareLayout();
    }

    public ResourceProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prepareLayout();
    }
    
    /**
     * Takes effect at the next setProgress, since colours are applied only in checkProgressColor.
     */
    public void setOneColor(boolean oneColor) {
    	this.oneColor = oneColor;
    }

    public void setProgress(int progress) {
        this.progress = progress < 0 ? 0 : progress;
        this.progress = this.progress > 100 ? 100 : this.progress;

        checkProgressColor();
        invalidate();
    }

    public int getProgress() {
        return this.progress;
    }
    
    private void checkProgressColor() {
    	int resourceId;
    	if (oneColor) {
    		resourceId = R.drawable.baby_stat_tick_green;
    	} else {
    		// Red below 30, yellow from 30 to 59, green from 60 up.
    		if (getProgress() < 30) {
    			resourceId = R.drawable.baby_stat_tick_red;
    		} else if (getProgress() < 60) {
    			resourceId = R.drawable.baby_stat_tick_yellow;
    		} else {
    			resourceId = R.drawable.baby_stat_tick_green;
    		}
    	}
    	
		// Every child of the inflated root is cast to ImageView, so the layout must contain only
		// images.
		for (int i = 0 ; i < count; i++) {
    		LinearLayout parent = (LinearLayout) view;
        	ImageView image = (ImageView) parent.getChildAt(i);
        	image.setBackgroundResource(resourceId);
        }
	}

	@Override
    protected void dispatchDraw(Canvas canvas) {

        // Adds gap widths for the ticks already passed. E.g. progress 50 with count 5 gives 2
        // gaps.
        int gapCount = ((progress - 1) * count / 100);
        // Java division truncates toward zero, so gapCount is negative only with 100 or more
        // ticks; the clamp keeps it at zero.
        gapCount = gapCount < 0 ? 0 : gapCount;
        // With 5 ticks 20 px wide, gaps of 25 px and progress 50: 5 * 20 * 50 / 100 = 50, plus 2
        // gaps = 100 px.
        float width = ((1f * count * itemWidth) * progress / 100 + gapCount * gapWidth);

        Path mask = new Path();
        mask.addRoundRect(new RectF(0, 0, width, getHeight()), 0, 0, Path.Direction.CW);

        canvas.clipPath(mask);
        super.dispatchDraw(canvas);
    }

    @SuppressLint("InflateParams")
    private void prepareLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.progress_bar, null);
        addView(view);

        LinearLayout parent = ((LinearLayout) view);
        // The number of ticks is fixed by the layout at inflation.
        count = parent.getChildCount();

        LinearLayout container = (LinearLayout) view;

        final ImageView image = (ImageView) container.getChildAt(0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Wrap content on the first tick lets its measured width stand for one tick.
        image.setLayoutParams(layoutParams);


        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                itemWidth = image.getWidth();
                // Spreads the leftover width over count - 1 gaps; a 200 px row of 5 ticks at 20 px
                // gives 100 / 4 = 25 px.
                gapWidth = (view.getWidth() - itemWidth * count) / (count - 1f);
                // Returning true lets the draw go ahead; running on every pre-draw keeps the sizes
                // current after a re-layout.
                return true;
            }
        });
    }

    @Override
    public CharSequence getContentDescription() {
        View parent = View.class.cast(getParent());
        // The parent must contain a progress_title TextView; the result reads as that title, a
        // colon, then for example 70%.
        TextView title = TextView.class.cast(parent.findViewById(R.id.progress_title));
        return title.getText() + ":" + ((Integer) getProgress()).toString() + "%";
    }

}
