/*
 * Runs an automatic temperature measurement. The constructor adds a thermometer image at the body
 * image's left edge, a third of the way down, plus an inflated progress item titled with the time
 * string. It then starts a ten-second countdown that fills the bar and finally calls
 * temperatureMeasured. destroy() cancels the countdown, removes the progress item and the bottom
 * menu's cancel view, and shows the menu container. If the thermometer is still in the root,
 * destroy() clears its touch listener, hands touches back to massage listening and removes it.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.activities.ActionActivity;
import com.galtetra.controls.CountDownTimer;
import com.galtetra.controls.ResourceProgressBar;
import com.galtetra.interfaces.BabyTemperature;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class AutoTemperatureHandler implements Destroyable {
    /**
     * Tag on the thermometer; destroy() looks the image up by this tag rather than keeping a
     * field.
     */
    protected static final String TEMPERATURE_TAG = "temperatureTag";
    private ViewGroup rootView;
    private View progress;
    private CountDownTimer timer;
    @SuppressLint("InflateParams")
    public AutoTemperatureHandler(final BabyTemperature handler, ViewGroup rootView) {
        this.rootView = rootView;
        final ImageView thermometer = ViewFactory.createImageView(handler.getActivity(), TEMPERATURE_TAG, R.drawable.thermometer);
        rootView.addView(thermometer);
        // Inflated without a parent; adding it to the root gives it the root's layout params.
        progress = LayoutInflater.from(handler.getActivity()).inflate(R.layout.baby_progress_item, null);
        rootView.addView(progress);
        TextView title = TextView.class.cast(progress.findViewById(R.id.progress_title));
        title.setText(R.string.time);
        ImageView body = (ImageView) rootView.findViewById(R.id.body_back);
        Pair<Integer, Integer> pair = ControlUtils.getAbsoluteXY(body);
        int startX = pair.first;
        // For example, a body image at (50,300) with height 600 places the thermometer at
        // (50,500).
        int startY = pair.second + body.getHeight() / 3;
        // The image's existing layout params are cast, so they must already be RelativeLayout
        // params.
        RelativeLayout.LayoutParams params = RelativeLayout.LayoutParams.class.cast(thermometer.getLayoutParams());
        params.leftMargin = startX;
        params.topMargin = startY;
        thermometer.setLayoutParams(params);
        final ResourceProgressBar progressBar = ResourceProgressBar.class.cast(progress.findViewById(R.id.progress_item));
        // The bar starts empty and is drawn in a single colour.
        progressBar.setOneColor(true);
        progressBar.setProgress(0);
        // Adds 10 per tick, aiming for 100 over 10 seconds at one tick per second. destroy()
        // cancels the timer, so an aborted measurement is never reported.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 10);
            }

            @Override
            public void onFinish() {
                handler.temperatureMeasured();
            }
        };
        timer.start();
    }

    @Override
    public void destroy() {
        // Cancelled before any views are removed, so no further tick touches a detached bar.
        timer.cancel();
        rootView.removeView(progress);
        LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
        rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
        View thermometer = ControlUtils.findViewByTag(rootView, TEMPERATURE_TAG);
        if (thermometer != null) {
            thermometer.setOnTouchListener(null);
            ActionActivity.class.cast(rootView.getContext()).listenForMassage();
            rootView.removeView(thermometer);
        }
    }
}
