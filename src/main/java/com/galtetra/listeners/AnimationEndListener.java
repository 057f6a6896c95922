/*
 * Animation listener that makes its view visible when the animation starts and detaches it from
 * its parent when the animation ends, so a view can be animated once and then discarded.
 */
package com.galtetra.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class AnimationEndListener implements Animation.AnimationListener {

    private View view;

    public AnimationEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removal is posted to the view's queue rather than done inline, so the view tree is not
        // changed inside the animation callback; the view must still have a ViewGroup parent when
        // the task runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = ViewGroup.class.cast(view.getParent());
                parent.removeView(view);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
