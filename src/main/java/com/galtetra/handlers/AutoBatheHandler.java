/*
 * Runs a fixed-length automatic bath. The constructor places a sponge image and a towel image near
 * the bottom of the root view. It then posts one delayed callback that, after seven seconds,
 * reports a completed bath with the value 100 to the WashBaby on the UI thread. destroy() cancels
 * that callback, removes both images and the bottom menu's view tagged "cancelTag", and makes the
 * menu container visible again.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.WashBaby;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class AutoBatheHandler implements Destroyable {
    /**
     * Delay in milliseconds between construction and the completed-bath report.
     */
    private static final int BATHE_TIME = 7000;
    private ViewGroup rootView;
    private WashBaby handler;
    private ImageView sponge;
    private ImageView towel;
    /**
     * Bottom menu height, read once and used as the offset for both images, both vertically and
     * horizontally.
     */
    private int bottomBound;
    private Handler batheHandler;

    @SuppressLint("InflateParams")
    public AutoBatheHandler(WashBaby handler, ViewGroup rootView) {
        this.rootView = rootView;
        this.handler = handler;
        LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        bottomBound = bottomMenu.getHeight();
        sponge = ViewFactory.createImageView(handler.getActivity(), R.drawable.sponge);
        towel = ViewFactory.createImageView(handler.getActivity(), R.drawable.towel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the sponge two menu heights above the root's bottom edge, at the left; for example,
        // a root height of 1000 and a menu height of 100 give a top margin of 800.
        params.topMargin = rootView.getHeight() - bottomBound * 2;
        sponge.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.topMargin = rootView.getHeight() - bottomBound * 2;
        // Same row as the sponge, one menu height in from the right edge; a root width of 600
        // gives a left margin of 500.
        params1.leftMargin = rootView.getWidth() - bottomBound;
        towel.setLayoutParams(params1);
        rootView.addView(sponge);
        rootView.addView(towel);
        // The timer starts only after both images are in the root.
        startBathe();
    }

    private void startBathe() {
        batheHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                completeBathe();
            }
        };
        // destroy() removes the pending callback, so a bath torn down early never completes.
        batheHandler.postDelayed(runnable, BATHE_TIME);
    }

    private void completeBathe() {
        // Whatever thread the delayed callback runs on, completeBath is always posted to the
        // activity's UI thread.
        handler.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                handler.completeBath(100);
            }
        });
    }

    @Override
    public void destroy() {
        // Removing the images and restoring the menu happens whether or not the bath has already
        // completed.
        batheHandler.removeCallbacksAndMessages(null);
        rootView.removeView(sponge);
        rootView.removeView(towel);
        View menuContainer = rootView.findViewById(R.id.menu_container);
        LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
        menuContainer.setVisibility(View.VISIBLE);
    }
}
