/*
 * Links previous and next arrow images to a StoreShelfLayout, finding all three by tag anywhere
 * below this container once inflation ends. Each arrow click moves the shelf one item, then update
 * hides or shows the arrows and sets their enabled or disabled images. update reads the shelf's
 * data, so it may only run after the shelf's setData.
 */
package com.galtetra.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvelix.R;

public class ShelfContainer extends LinearLayout {

    private static final String PREVIOUS = "previous";
    private static final String NEXT = "next";
    private static final String SHELF_STORE = "shelfstore";
    private ImageView previousView;
    private ImageView nextView;
    private StoreShelfLayout shelfLayout;

    public ShelfContainer(Context context) {
        super(context);
    }

    public ShelfContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        previousView = ImageView.class.cast(getViewByTag(this, PREVIOUS));
        nextView = ImageView.class.cast(getViewByTag(this, NEXT));

        // Without both arrows no listeners are set and shelfLayout stays null, so update must not
        // be called.
        if (previousView == null || nextView == null) {
            return;
        }

        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                movePrevious();
            }
        });

        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNext();
            }
        });

        shelfLayout = StoreShelfLayout.class.cast(getViewByTag(this, SHELF_STORE));

    }


    private void moveNext() {
        shelfLayout.moveNext();
        update();
    }

    private void movePrevious() {
        shelfLayout.movePrevious();
        update();
    }

    public void update() {

        // Both arrows are hidden when every item fits; otherwise both show, and the one at an end
        // uses its disabled image.
        if (!shelfLayout.hasPrevious() && !shelfLayout.hasNext()) {
            previousView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
        } else {
            previousView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
            previousView.setImageResource(shelfLayout.hasPrevious() ? R.drawable.slider_previous : R.drawable.slider_previous_disabled);
            nextView.setImageResource(shelfLayout.hasNext() ? R.drawable.slider_next : R.drawable.slider_next_disabled);
        }
    }

    /**
     * Depth-first search in child order, returning the first match or null; the children of a
     * matching view are not searched.
     */
    private View getViewByTag(ViewGroup root, String tag) {
        View result = null;
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (tag.equals(child.getTag())) {
                result = child;
            } else if (child instanceof ViewGroup) {
                result = getViewByTag((ViewGroup) child, tag);
            }

            if (result != null) {
                break;
            }
        }

        return result;
    }
}
