package com.galtetra.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Takes the menu view out of its parent when its slide-out animation ends, as closeMenu does at
 * once; a menu that closeMenu already removed is left as it is.
 */
public class HideMenuListener implements Animation.AnimationListener {

    private View view;

    public HideMenuListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted like AnimationEndListener, so the view is not removed during the drawing pass.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
