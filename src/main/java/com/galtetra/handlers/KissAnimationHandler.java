/*
 * Plays a kiss effect. The constructor centres a lips image on the given point inside targetView
 * and starts the lips animation, with this object as its listener. When that animation ends, the
 * lips are hidden and a posted HeartsAnimator swaps them for 20 heart images that burst from the
 * lips' centre in random directions while scaling and fading. The hearts are built in the
 * constructor but attached to the parent only when the burst starts. Positioning relies on
 * RelativeLayout.LayoutParams margins, so the target container should be a RelativeLayout.
 */
package com.galtetra.handlers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.listeners.AnimationEndListener;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KissAnimationHandler implements Animation.AnimationListener {
    /**
     * Even indices use heart and odd indices use heart_2, so there are 10 hearts of each.
     */
    private static final int HEARTS_COUNT = 20;
    /**
     * Each heart's random offset falls in the range -150 to 149 pixels on each axis.
     */
    private static final int DISTANCE = 300;

    private List<ImageView> hearts;
    private ImageView lips;
    private Context context;

    public KissAnimationHandler(Context context, ViewGroup targetView, int centerX, int centerY) {
        this.context = context;
        this.lips = new ImageView(context);
        this.lips.setBackgroundResource(R.drawable.kiss);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // outWidth and outHeight give the decoded bitmap size after density scaling. For a 100 by
        // 80 image centred at (300, 400), the margins become left 250 and top 360.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.kiss, options);
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        params.leftMargin = centerX - imgWidth / 2;
        params.topMargin = centerY - imgHeight / 2;
        this.lips.setLayoutParams(params);
        targetView.addView(this.lips);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.lips);
        // Registering this object means onAnimationEnd starts the hearts burst once the lips
        // animation finishes.
        anim.setAnimationListener(this);
        this.lips.startAnimation(anim);

        this.hearts = new ArrayList<>();
        for (int i = 0; i < HEARTS_COUNT; i++) {
            ImageView view = new ImageView(context);
            view.setBackgroundResource(i % 2 == 0 ? R.drawable.heart : R.drawable.heart_2);
            this.hearts.add(view);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.lips.setVisibility(View.INVISIBLE);
        // The lips are hidden at once. Removing them and adding the hearts is posted, so the view
        // tree is not changed from inside the animation callback.
        this.lips.post(new HeartsAnimator());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    private TranslateAnimation getRandomAnimation() {
        Random random = new Random();
        // nextInt(300) gives 0 to 299; subtracting 150 centres the range on zero.
        int x = random.nextInt(DISTANCE) - DISTANCE / 2;
        int y = random.nextInt(DISTANCE) - DISTANCE / 2;
        return new TranslateAnimation(0, x, 0, y);
    }

    private Point getCenter() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.lips.getLayoutParams();
        // Uses the margin plus half the measured size, shifted 10 pixels up and left. With a left
        // margin of 250 and a width of 100, x = 290.
        int x = lp.leftMargin + this.lips.getWidth() / 2 - 10;
        int y = lp.topMargin + this.lips.getHeight() / 2 - 10;
        return new Point(x, y);
    }

    class HeartsAnimator implements Runnable {
        @Override
        public void run() {
            Point center = getCenter();
            // The parent must be fetched before removeView, because the lips have no parent
            // afterwards.
            ViewGroup parent = ViewGroup.class.cast(lips.getParent());
            parent.removeView(lips);
            for (int i = 0; i < hearts.size(); i++) {
                ImageView view = hearts.get(i);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = center.x;
                params.topMargin = center.y;
                view.setLayoutParams(params);

                // With a shared interpolator, the set's linear interpolator drives the scale, the
                // fade and the move alike. Fill-before applies each animation's starting state
                // from the first frame.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setFillEnabled(true);
                animationSet.setFillBefore(true);

                Animation scaleAnim = loadAnimation(R.anim.heart_scale);
                animationSet.addAnimation(scaleAnim);
                Animation fadeout = loadAnimation(R.anim.heart_fadeout);
                animationSet.addAnimation(fadeout);
                Animation translate = getRandomAnimation();
                translate.setInterpolator(new LinearInterpolator());
                // The move duration comes from an integer resource declared under R.dimen.
                translate.setDuration(context.getResources().getInteger(R.dimen.kiss_duration));
                translate.setFillEnabled(true);
                translate.setFillBefore(true);
                animationSet.addAnimation(translate);
                animationSet.setAnimationListener(new AnimationEndListener(view));

                view.setVisibility(View.GONE);

                parent.addView(view);
                view.startAnimation(animationSet);
            }

        }
    }

    /**
     * Loads an animation and enables fill-before, so its starting transform applies from the set's
     * start and not just from its own offset.
     */
    private Animation loadAnimation(int id) {
        Animation anim = AnimationUtils.loadAnimation(context, id);
        anim.setFillEnabled(true);
        anim.setFillBefore(true);
        return anim;
    }
}
