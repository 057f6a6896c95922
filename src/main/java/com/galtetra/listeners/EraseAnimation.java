package com.galtetra.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Takes a view out of the given parent when its animation ends; a view that is already gone
 * from the parent is left as it is.
 */
public class EraseAnimation implements Animation.AnimationListener {

    private ViewGroup parent;
    private View child;

    public EraseAnimation(ViewGroup parent, View child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted like AnimationEndListener, so the view is not removed during the drawing pass.
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.removeView(child);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
