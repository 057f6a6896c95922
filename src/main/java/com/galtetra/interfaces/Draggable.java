/*
 * Drag callbacks; onDrag gets the dragged image and a rectangle that BottleFeeding samples for its
 * mouth test.
 */
package com.galtetra.interfaces;

import android.graphics.Rect;
import android.widget.ImageView;

public interface Draggable {

    void onDrag(ImageView view, Rect rect);

    void onDragStart(ImageView view);

    void onDragEnd(ImageView view);
}
