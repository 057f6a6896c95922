/*
 * Click listener that toggles a RecyclerView panel and its button together. Collapsing slides both
 * down by the list's current height over 500 ms and fades the list out; expanding returns both to
 * offset 0 and full opacity. The panel starts expanded, and the button icon is swapped on each
 * click.
 */
package com.galtetra.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class CollapseButtonListener implements View.OnClickListener {

    private static final long ANIMATION_DURATION = 500;
    private RecyclerView recyclerView;
    /**
     * False at first, so the first click collapses.
     */
    private boolean closed;
    private int upId, downId;

    public CollapseButtonListener(RecyclerView recyclerView, int upId, int downId) {
        this.recyclerView = recyclerView;
        this.upId = upId;
        this.downId = downId;
    }

    @Override
    public void onClick(View v) {
        if (closed) {
            v.animate().setDuration(ANIMATION_DURATION).translationY(0);
            recyclerView.animate().setDuration(ANIMATION_DURATION).translationY(0).alpha(1);
        } else {
            // The height is read at click time, so a 300 px list moves the button and list down by
            // 300 px.
            v.animate().setDuration(ANIMATION_DURATION).translationY(
                    recyclerView.getHeight());
            recyclerView.animate().setDuration(ANIMATION_DURATION).
                    translationY(recyclerView.getHeight()).alpha(0);
        }

        closed = !closed;
        // The clicked view must be an ImageView; a collapsed panel shows upId and an expanded one
        // shows downId.
        ImageView.class.cast(v).setImageResource(closed ? upId : downId);
    }
}
