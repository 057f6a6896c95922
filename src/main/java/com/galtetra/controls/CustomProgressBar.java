/*
 * Shows an inflated layout whose ProgressBarMask clips a fill to the current progress, and blinks
 * a mark image while progress sits in a middle band. setProgress forwards the value to the mask,
 * then starts or stops a Handler loop that swaps the mark drawable every 400 ms. A non-null
 * handler is the only sign that blinking is running, and detaching from the window stops it. After
 * the first layout pass the mark is placed relative to the thermometer view. Each constructor must
 * set vertical and resourceId before it calls prepareLayout, because inflation reads resourceId.
 */
package com.galtetra.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.utils.StringUtils;
import com.pelvelix.R;

public class CustomProgressBar extends RelativeLayout {

    private static final int BLINK_START = 25;
    private static final int BLINK_END = 49;
    private static final int BLINK_DELAY = 400;
    /**
     * Blinking runs while startBlink <= progress < stopBlink, which is 25 to 48 with the defaults.
     */
    private int startBlink = BLINK_START;
    private int stopBlink = BLINK_END;

    private ProgressBarMask mask;
    protected Context context;
    protected View view;
    private boolean vertical;
    private int resourceId;
    /**
     * Non-null only while the blink loop is scheduled; setProgress checks it so that it never
     * starts a second loop.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Flipped on each tick, so the ticked and plain drawables alternate.
     */
    private boolean selected;

    public CustomProgressBar(Context context) {
        super(context);
        this.context = context;
        // Without attributes the bar is the vertical thermometer that the layouts name.
        vertical = true;
        resourceId = R.layout.thermometer;
        prepareLayout(true);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomProgressBar,
                0, 0);

        // The default is vertical.
        vertical = attributes.getBoolean(R.styleable.CustomProgressBar_isVertical, true);
        String layoutName = attributes.getString(R.styleable.CustomProgressBar_resName);
        layoutName = StringUtils.getResourceName(layoutName);
        // Resolves the attribute's name to a layout id in the app's own package.
        resourceId = getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        attributes.recycle();
        prepareLayout(vertical);
    }

    public void setProgress(int progress) {
        mask.setProgress(progress);
        // For example, progress 30 with no handler starts blinking, and 50 with a handler stops
        // it. A value below startBlink matches neither branch, so the current blink state stays as
        // it is.
        if (progress >= stopBlink && handler != null) {
            stopBlink();
        } else if (progress >= startBlink && progress < stopBlink && handler == null) {
            startBlink();
        }
    }

    private void startBlink() {
        // If the layout has no mark view, no handler is created, so each later in-range
        // setProgress tries again.
        final ImageView mark = ImageView.class.cast(view.findViewById(R.id.mark));
        if (mark != null) {
            handler = new Handler();
            runnable = new Runnable() {

                @Override
                public void run() {

                    int resId;
                    if (selected) {
                        resId = vertical ? R.drawable.thermometer_mark_ticked : R.drawable.thermometer_mark_cw_ticked;
                    } else {
                        resId = vertical ? R.drawable.thermometer_mark : R.drawable.thermometer_mark_cw;
                    }

                    mark.setImageResource(resId);
                    selected = !selected;

                    // The runnable posts itself again, so the loop only ends when stopBlink
                    // removes it.
                    handler.postDelayed(this, BLINK_DELAY);
                }
            };
            handler.postDelayed(runnable, BLINK_DELAY);
        }

    }

    private void stopBlink() {
        handler.removeCallbacks(runnable);
        // Clears any other pending messages too; setting handler to null lets a later in-range
        // progress restart blinking.
        handler.removeCallbacksAndMessages(null);
        handler = null;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A removed bar blinks no more, so the reposting runnable no longer holds it.
        if (handler != null) {
            stopBlink();
        }
    }

    public int getProgress() {
        return mask.getProgress();
    }

    @SuppressLint("InflateParams")
    protected void prepareLayout(boolean vertical) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then added as this layout's only child at the end of
        // prepareLayout.
        view = inflater.inflate(resourceId,  null);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the mark is placed once, after the thermometer's
                // size is known.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setUpView();
            }
        });

        // The layout must contain this mask, because setProgress and getProgress use it without a
        // null check.
        mask = (ProgressBarMask) view.findViewById(R.id.temperature_gradient);

        addView(view);
    }

    private void setUpView() {
        View thermometer = view.findViewById(R.id.thermometer);
        View mark = view.findViewById(R.id.mark);
        if (mark != null && vertical) {
            // Integer maths: a thermometer 300 px high puts the mark at y 200, and a horizontal
            // one 400 px wide puts it at x 100.
            mark.setY(thermometer.getHeight() * 2 / 3);
        } else if (mark != null) {
            mark.setX(thermometer.getWidth() / 4);
        }

    }

}
