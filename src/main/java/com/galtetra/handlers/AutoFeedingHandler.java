/*
 * Drives an automatic feeding. The constructor adds a bottle image, positions it over the lower
 * middle of the face once the bottle has been laid out, tells Feeding that this feed type has
 * started, and then polls once a second. Completion goes through onFeedComplete on the UI thread
 * and happens only once the food level reaches 100 and MIN_FEED_TIME has passed. destroy() stops
 * the polling, removes the bottom menu's cancel view and shows the menu container again. If the
 * bottle is still present, destroy() also breaks off the feed. The constructor and destroy() share
 * the bottle only through its tag.
 */
package com.galtetra.handlers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtetra.activities.ActionActivity;
import com.galtetra.enums.FeedType;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Feeding;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class AutoFeedingHandler implements Destroyable {
    /**
     * Tag set on the bottle; destroy() uses it to find the bottle in the root view.
     */
    protected static final String FOOD_BABY_TAG = "foodBabyTag";
    /**
     * Milliseconds that must pass before completion, even if the food level is already full.
     */
    protected static final long MIN_FEED_TIME = 2000;
    private Feeding feeding;
    private ViewGroup rootView;
    private FeedType feedType;
    private Handler handler;

    public AutoFeedingHandler(Feeding feeding, ViewGroup rootView, int bottleId, final FeedType feedType) {
        this.feeding = feeding;
        this.rootView = rootView;
        this.feedType = feedType;
        final ImageView face = (ImageView) rootView.findViewById(R.id.face);
        Pair<Integer, Integer> pair = ControlUtils.getAbsoluteXY(face);
        // The target box spans the middle third of the face horizontally, and vertically from
        // 4/5.2 to 5/5.2 of its height; a 300×520 face at (100,200) gives x 200–300 and y 600–700.
        final int startX = pair.first + face.getWidth() / 3;
        final int endX = pair.first + face.getWidth() * 2 / 3;
        final int startY = (int) (pair.second + face.getHeight() * 4 / 5.2);
        final int endY = (int) (pair.second + face.getHeight() * 5 / 5.2);
        final ImageView bottle = ViewFactory.createImageView(feeding.getActivity(), FOOD_BABY_TAG, bottleId);
        rootView.addView(bottle);
        // The bottle's width is unknown until layout, so its position is set in a one-shot
        // global-layout listener.
        bottle.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so that the layout pass triggered by the new margins does
                        // not run this again.
                        AutoFeedingHandler.removeOnGlobalLayoutListener(bottle, this);
                        int viewWidth = bottle.getWidth();
                        RelativeLayout.LayoutParams params = RelativeLayout.LayoutParams.class.cast(bottle
                                .getLayoutParams());
                        // Centres on the box and shifts left by the feed type's multiplier of the
                        // bottle width; in the example, a 100-wide bottle with multiplier 0.5 gets
                        // a left margin of 250 − 50 = 200 and a top margin of 650 − 10 = 640.
                        params.leftMargin = startX + (endX - startX) / 2 - (int) (viewWidth * feedType.getXmultiplier());
                        params.topMargin = startY + (endY - startY) / 2 - 10;
                        bottle.setLayoutParams(params);
                    }
                });
        initFeeding();
    }

    private void initFeeding() {
        // Feeding is notified before the first poll is posted, and startTime is taken right after.
        feeding.onStartFeeding(feedType);
        final long startTime = System.currentTimeMillis();
        handler = new Handler();
        // poll every second until the baby is full and the minimum feed time has passed
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if (feeding.getFoodLevel() < 100 || currentTime - startTime < MIN_FEED_TIME) {
                    // destroy() cancels the polling; until then it goes on while the level stays
                    // below 100.
                    handler.postDelayed(this, 1000);
                } else {
                    completeFeeding();
                }
            }
        };
        // The first check comes one second after start, so completion can never come before
        // MIN_FEED_TIME.
        handler.postDelayed(runnable, 1000);
    }

    private void completeFeeding() {
        // The poll runs on the handler's thread, so onFeedComplete is posted to the UI thread.
        feeding.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeding.onFeedComplete(feedType);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // API levels below 16 provide only the older removal method.
        if (Build.VERSION.SDK_INT < 16) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void destroy() {
        LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
        rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
        View bottle = ControlUtils.findViewByTag(rootView, FOOD_BABY_TAG);
        handler.removeCallbacksAndMessages(null);
        // The polling always stops. The rest runs only while the bottle is there: the drink ends,
        // as when a bottle leaves the mouth, and the bottle goes, handing the root's touches back
        // to the massage, so a second destroy() does nothing here.
        if (bottle != null) {
            feeding.onBreakFeeding(feedType);
            bottle.setOnTouchListener(null);
            ActionActivity.class.cast(rootView.getContext()).listenForMassage();
            rootView.removeView(bottle);
        }
    }
}
