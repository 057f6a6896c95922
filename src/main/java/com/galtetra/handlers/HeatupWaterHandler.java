/*
 * Runs the water-heating stage of a bath. While heating, it loops a boiling sound and adds a
 * bubble image every 300 ms at a random spot near the bottom of the bubble container; each bubble
 * rises, fades and then removes itself. The overridden warm hooks start this (onWarmStart,
 * onWarmResume) or stop it (onWarmPaused). Pausing also rewires the warmup device so a tap starts
 * the bath at the temperature read from temperatureBar. The timer field is replaced by initBubbles
 * and cancelled by the pause and cancel paths.
 */
package com.galtetra.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtetra.enums.Temperature;
import com.galtetra.interfaces.BathBaby;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HeatupWaterHandler extends CareBabyHandler {

    private BathBaby handler;
    private Timer timer;

    public HeatupWaterHandler(BathBaby handler, ViewGroup rootView, View childView) {
        super(rootView, childView);
        this.handler = handler;
    }

    @Override
    protected Context getContext() {
        return this.handler.getContext();
    }

    /**
     * Adds one bubble at margin (x, y), plays one of four bubble sounds, and moves it vertically
     * by delta pixels. Callers pass a negative delta, so the bubble rises.
     */
    private void addBubble(final RelativeLayout bubbleContainer, int x, int y, int delta) {
        final ImageView bubble = ViewFactory.createImageView(this.handler.getContext(), R.drawable.bubbles);
        bubbleContainer.addView(bubble);

        // Play random sound
        Context context = this.handler.getContext();
        // nextInt(4) + 1 gives 1 to 4, so the name is water_bubble_1 to water_bubble_4. The raw
        // resource is looked up by name at runtime, so renaming those files breaks the lookup
        // without a compile error.
        int rnd = new Random().nextInt(4)+1; // 1-4 rand value
        String name = String.format("water_bubble_%s", String.valueOf(rnd)); // Start with 1
        int resourceId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        this.handler.playResource(resourceId, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins position the bubble inside the RelativeLayout. y can reach 1.15 times the
        // container height, so a bubble may start below the container's bottom edge.
        params.topMargin = y;
        params.leftMargin = x;
        bubble.setLayoutParams(params);
        AnimationSet animationSet = this.getAnimationSet(delta);
        bubble.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted instead of done inside the animation-end callback, which can
                // run during the parent's draw pass, where changing children is unsafe.
                bubbleContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        bubbleContainer.removeView(bubble);
                    }
                });
            }
        });
    }

    @Override
    protected void onWarmStart() {
        this.initBubbles();
    }

    /**
     * Reads the container size at call time, so it must run after layout. With a 0 by 0 container
     * every range collapses to 0, and bubbles appear at the corner without moving.
     */
    private void initBubbles() {
        final RelativeLayout bubbleContainer = (RelativeLayout) rootView.findViewById(R.id.bubble_container);
        int width = bubbleContainer.getWidth();
        int height = bubbleContainer.getHeight();
        // Bubbles spawn in the middle third horizontally. For a width of 600, x ranges from 200 to
        // 400.
        final int x1 = 2 * width / 6;
        final int x2 = 4 * width / 6;
        final int y1 = (int)Math.round(height - 0.05 * height);
        // For a height of 210: y1 = round(199.5) = 200 and y2 = round(241.5) = 242.
        final int y2 = (int)Math.round(height + 0.15 * height);
        final int delta1 = (int)Math.round(1.05 * height * 12 / 21);
        // For a height of 210: delta1 = 126 and delta2 = 138. Since the offset later subtracts y2,
        // each bubble moves up by 104 to 116 pixels.
        final int delta2 = (int)Math.round(1.15 * height * 12 / 21);
        final Random random = new Random();
        // Each call makes a new Timer and overwrites this field, and the stop paths cancel only
        // the Timer stored here. Calls should therefore alternate with onWarmPaused or onCanceled.
        this.timer = new Timer();
        TimerTask refresher = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so view creation and animation
                // must be handed to the UI thread.
                handler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // nextInt(max - min + 1) + min picks a value in the inclusive range [min,
                        // max]. The same pattern is used for y and delta.
                        int x = random.nextInt(x2 - x1 + 1) + x1;
                        int y = random.nextInt(y2 - y1 + 1) + y1;
                        int delta = random.nextInt(delta2 - delta1 + 1) + delta1;
                        // Subtracting y2 turns the rise height into a negative (upward)
                        // translation for getAnimationSet.
                        addBubble(bubbleContainer, x, y, delta - y2);
                    }
                });
            }
        };
        // A delay of 0 makes the first bubble appear immediately; one more follows every 300 ms.
        timer.scheduleAtFixedRate(refresher, 0, 300);
        // The boiling sound is started with the flag set to true, unlike the single bubble sounds.
        // It is stopped only through stopPlaying in the pause and cancel paths.
        handler.playResource(R.raw.boiling_water, true);
    }

    /**
     * The move lasts 3000 ms. The fade starts at 1000 ms and lasts 2000 ms, so the bubble is fully
     * transparent exactly when the move ends and onAnimationEnd removes it.
     */
    private AnimationSet getAnimationSet(int y) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillEnabled(true);
        Animation translate = new TranslateAnimation(0, 0, 0, y);
        translate.setDuration(3000);
        animationSet.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setStartOffset(1000);
        alpha.setDuration(2000);
        animationSet.addAnimation(alpha);
        return animationSet;
    }

    /**
     * Restarts the sound and the bubbles. It also clears the device's click listener and sets an
     * empty description, so tapping the device does nothing while the water heats.
     */
    @Override
    protected void onWarmResume() {
        this.handler.playResource(R.raw.boiling_water, true);
        LinearLayout device = (LinearLayout) childView.findViewById(R.id.warmup_device);
        device.setOnClickListener(null);
        device.setContentDescription(handler.getContext().getString(R.string.empty));
        this.initBubbles();
    }

    @Override
    protected void onWarmPaused() {
        this.handler.stopPlaying(R.raw.boiling_water);
        // No null check here, unlike onCanceled. A warm start or resume must have created the
        // timer first.
        this.timer.cancel();

        // Check if bath temperature is cold
        Temperature temperature = Temperature.findByValue(temperatureBar.getProgress());
        if(temperature == Temperature.COLD){
            this.handler.sicknessWarn("dontShowColdBathDialog", R.string.disease_warning_bath);
        }

        LinearLayout device = (LinearLayout) childView.findViewById(R.id.warmup_device);
        device.setContentDescription(handler.getContext().getString(R.string.start_bath));
        // After pausing, one tap closes the heating view and removes the bottom-menu view tagged
        // cancelTag. It then starts the bath with the temperature read at tap time, which may
        // differ from the value at pause.
        device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.removeView(childView);
                LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
                View cancelView = ControlUtils.findViewByTag(bottomMenu, "cancelTag");
                bottomMenu.removeView(cancelView);

                Temperature temperature = Temperature.findByValue(temperatureBar.getProgress());
                handler.startBathe(temperature);
            }
        });
    }

    @Override
    protected void onCanceled() {
        this.handler.stopPlaying(R.raw.boiling_water);
        if(this.timer != null){
            this.timer.cancel();
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first; onCanceled then stops the boiling sound and any running timer.
        super.destroy();
        onCanceled();
    }
}
