/*
 * Puts a bottle image on the root layout and turns its drags into feeding events. The constructor
 * places the bottle, caches the mouth area from the face view, and either joins a shared
 * MultipleDragListener or creates and owns one. The listener's onDragStart, onDrag and onDragEnd
 * calls then drive Feeding: moving a sample point of the bottle into or out of the mouth area
 * starts, continues or breaks feeding, and the drop completes or rejects the feed.
 * moveItemToInitPosition animates the bottle back to its start, and destroy removes it along with
 * whatever the owned listener set up.
 */
package com.galtetra.listeners;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtetra.enums.FeedType;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Draggable;
import com.galtetra.interfaces.Feeding;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class BottleFeeding implements Draggable, Destroyable {

    /**
     * Tag used to find the bottle again; the lookups take the first match, so the root should hold
     * at most one bottle at a time.
     */
    protected static final String FOOD_BABY_TAG = "foodBabyTag";
    private FeedType feedType;
    private int bottleId;
    private int bentBottleId;
    /**
     * True until the bottle first reaches the mouth; this picks onStartFeeding over
     * onContinueFeeding and gates the fed check at drop.
     */
    private boolean firstFeeding;
    /**
     * True while the sample point is inside the mouth area, so each entry and each exit reports
     * only once.
     */
    private boolean feeding;
    /**
     * Stays false unless the bottle has reached the mouth at least once, so a drop without any
     * contact is rejected.
     */
    private boolean fed;

    private Feeding handler;
    private ViewGroup rootView;
    private MultipleDragListener dragListener;
    /**
     * True when this object created its own drag listener and so must destroy it and restore the
     * menu itself.
     */
    private boolean destroyListener;

    /**
     * Mouth area taken once from the face view at construction and used for every contains test.
     */
    private Rect rect;

    public BottleFeeding(Feeding handler, ViewGroup rootView, int bottleId, int bentBottleId,
                         FeedType feedType, MultipleDragListener listener) {
        this.handler = handler;
        this.firstFeeding = true;
        this.rootView = rootView;
        this.feedType = feedType;
        this.bottleId = bottleId;
        this.bentBottleId = bentBottleId;
        this.dragListener = listener;

        ImageView drag = ViewFactory.createImageView(handler.getActivity(), FOOD_BABY_TAG, bottleId);
        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Start position is a fifth of the root width from the left and half its height from the
        // top, for example (200, 400) in a 1000 by 800 root; moveItemToInitPosition returns to the
        // same spot.
        relParam.leftMargin = rootView.getWidth() / 5;
        relParam.topMargin = rootView.getHeight() / 2;

        drag.setLayoutParams(relParam);

        View table = rootView.findViewWithTag("feedingView");
        // Inserting at the table's index pushes the table one place up, so the bottle is drawn
        // beneath it. If no feedingView is found the index is -1 and the bottle is appended on
        // top.
        int idx = rootView.indexOfChild(table);
        rootView.addView(drag, idx);

        ImageView face = (ImageView) rootView.findViewById(R.id.face);
        this.rect = BabyUtils.getMouthRect(face);

        // No shared listener given: build a private one bounded by the bottom menu's height and
        // mark it owned for destroy.
        if (listener == null) {
            destroyListener = true;
            LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
            int menuHeight = bottomMenu.getHeight();
            dragListener = new MultipleDragListener(this, rootView, menuHeight, drag);
        } else {
            // Shared listener: this object is registered as one more handler and the bottle as one
            // more draggable.
            listener.addHandler(this);
            listener.addDrag(drag, false);
        }
    }

    @Override
    public void onDrag(ImageView v, Rect rec) {
        // Samples a point inside the rectangle at fractions set by the feed type, for example left
        // 100, right 300 and an x multiplier of 0.5 give x = 200.
        scheduleFeeding((int) (rec.left + (rec.right - rec.left) * feedType.getXmultiplier()),
                (int) (rec.top + (rec.bottom - rec.top) * feedType.getyMultiplier()));
    }

    @Override
    public void onDragStart(ImageView v) {
        // The bent-bottle image is shown for the whole drag and replaced by the upright one on
        // drop.
        v.setBackgroundResource(bentBottleId);
    }

    @Override
    public void onDragEnd(ImageView v) {
        v.setBackgroundResource(bottleId);
        // The baby drinks on while the bottle is at the mouth, so fed is set at the drop, from the
        // food level reached once the bottle has been at the mouth. Level 94 counts as not fed and
        // 95 as fed.
        if (!firstFeeding) {
            fed = (handler.getFoodLevel() < 95) ? false : true;
        }
        if (fed) {
            handler.onFeedComplete(feedType);
        } else {
            handler.onFeedReject();
        }
    }

    /**
     * Must be called while the bottle is in the root, because the tagged view is used without a
     * null check; the deltas are measured from its current layout position, for example a left of
     * 650 in a 1000-wide root gives -450.
     */
    public void moveItemToInitPosition() {
        final View view = rootView.findViewWithTag(FOOD_BABY_TAG);
        int toXDelta = rootView.getWidth() / 5 - view.getLeft();
        int toYDelta = rootView.getHeight() / 2 - view.getTop();

        TranslateAnimation translateAnimation = new TranslateAnimation(0, toXDelta, 0, toYDelta);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation only moves the drawing, so once it ends the margins are
                // rewritten to place the view at the target for real. The null check skips this if
                // the bottle was removed meanwhile, and the cast needs the root to be a
                // RelativeLayout.
                view.clearAnimation();

                View bottle = ControlUtils.findViewByTag(rootView, FOOD_BABY_TAG);
                if (bottle != null) {
                    RelativeLayout.LayoutParams relParam = RelativeLayout.LayoutParams.class.cast(view.getLayoutParams());

                    relParam.leftMargin = rootView.getWidth() / 5;
                    relParam.topMargin = rootView.getHeight() / 2;

                    view.setLayoutParams(relParam);
                }
            }
        });

        view.startAnimation(translateAnimation);
    }

    private void scheduleFeeding(int x, int y) {
        // Acts only on a change of state: entering the mouth while not feeding, or leaving it
        // while feeding. Moves that stay on the same side make no calls.
        if (rect.contains(x, y) && !feeding) {
            if (firstFeeding) {
                firstFeeding = false;
                handler.onStartFeeding(feedType);
            } else {
                handler.onContinueFeeding(feedType);
            }
            feeding = true;
        } else if (!rect.contains(x, y) && feeding) {
            feeding = false;
            handler.onBreakFeeding(feedType);
        }
    }

    @Override
    public void destroy() {
        // When no view with the bottle tag is found, destroy does nothing.
        ImageView bottle = ImageView.class.cast(ControlUtils.findViewByTag(rootView, FOOD_BABY_TAG));
        if (bottle != null) {
            // The owned listener is destroyed and the cancel button it left in the bottom menu is
            // removed, then the menu container is shown again; a shared listener only loses this
            // handler and this bottle.
            if (destroyListener) {
                dragListener.destroy();
                LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
                bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
                rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
            } else {
                dragListener.removeHandler(this);
                dragListener.removeDrag(bottle);
            }

            rootView.removeView(bottle);
        }
    }
}
