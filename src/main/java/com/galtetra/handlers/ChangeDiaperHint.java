/*
 * Plays a one-off hand animation over the diaper, drawn above the root's other children, and tells
 * a DiaperHint when it ends so the caller can remove it. The constructor builds and starts the
 * whole animation. destroy removes the hand only if it is still attached, so repeated calls do
 * nothing.
 */
package com.galtetra.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.DiaperHint;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class ChangeDiaperHint implements Destroyable {

    private ViewGroup rootView;
    private ImageView hand;

    public ChangeDiaperHint(Context context, ViewGroup rootView, final DiaperHint diaperHint) {
        this.rootView = rootView;
        View diaper = rootView.findViewById(R.id.diaper);

        hand = ViewFactory.createImageView(context, R.drawable.hand);

        // The start point is the root's bottom-right corner; the hand sits at margin 0,0, so the
        // translations place it relative to the root's top-left.
        float startX = rootView.getX() + rootView.getWidth();
        float startY = rootView.getY() + rootView.getHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;

        // Appended last so the hand is drawn above everything else.
        int index = rootView.getChildCount();
        rootView.addView(hand, index);

        hand.setLayoutParams(layoutParams);

        // The target is the diaper's horizontal centre at three fifths of its height.
        float toX = diaper.getX() + diaper.getWidth() / 2;
        float toY = diaper.getY() + diaper.getHeight() * 3 / 5;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new LinearInterpolator());

        // Steps follow one another by start offset (0, 1000, 2000, 2001, 3001 and 3002 ms). The
        // set combines their translations, the 1 ms steps shift the hand instantly between sweeps,
        // and the hint lasts 4002 ms.
        addAnimation(animationSet, startX, toX, startY, toY, 1000, 0);
        addAnimation(animationSet, 0, -200, 0, 0, 1000, 1000);
        addAnimation(animationSet, 200, 400, 0, 0, 1, 2000);
        addAnimation(animationSet, 0, 200, 0, 0, 1000, 2001);
        addAnimation(animationSet, 0, -200, 0, 0, 1, 3001);
        addAnimation(animationSet, -200, -toX, 0, toY, 1000, 3002);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                diaperHint.onComplete();
            }
        });

        hand.startAnimation(animationSet);
    }

    private void addAnimation(AnimationSet set, float fromX, float toX, float fromY, float toY, int duration, int offset){
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setStartOffset(offset);
        // Each step keeps its end transform after finishing, so later steps build on it.
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        set.addAnimation(animation);
    }

    @Override
    public void destroy() {
        // The index check keeps destroy harmless once the hand has been removed.
        int index = rootView.indexOfChild(hand);

        if(index >= 0){
            rootView.removeView(hand);
        }
    }
}
