/*
 * Moves image views around a root view by touch and reports drag start, movement and end to every
 * registered Draggable handler. The same listener is set on the root view and on each drag item: a
 * press on an item picks it as the current drag, moves reported by the root view reposition it,
 * and a release ends the drag. The dragging flag and currentDrag are shared across those touch
 * events and also change through addDrag and removeDrag.
 */
package com.galtetra.listeners;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.activities.ActionActivity;
import com.galtetra.interfaces.Draggable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultipleDragListener implements View.OnTouchListener {

	/**
	 * Iteration works on a snapshot, so a handler may add or remove handlers from inside a
	 * callback without breaking the loop.
	 */
	private List<Draggable> handlers = new CopyOnWriteArrayList<Draggable>();
	private List<ImageView> drags;
	private boolean dragging;
	private ViewGroup rootView;
	/**
	 * Extra space kept clear at the bottom of the root view; a move is refused if the item would
	 * reach into it.
	 */
	private int bottomBound;
	private ImageView currentDrag;

	public MultipleDragListener(Draggable handler, ViewGroup rootView, int bottomBound, ImageView... drags) {
		this.rootView = rootView;
		this.bottomBound = bottomBound;
		this.drags = new ArrayList<ImageView>(Arrays.asList(drags));
		handlers.add(handler);

		// Both the root and every item get this listener, since moves are only acted on when the
		// root reports them.
		rootView.setOnTouchListener(this);
		for (ImageView item : drags) {
			item.setOnTouchListener(this);
		}
	}

	public void addHandler(Draggable handler) {
		handlers.add(handler);
	}

	public void removeHandler(Draggable handler) {
		handlers.remove(handler);
	}

	/**
	 * Passing true makes the new item the current drag at once, with no onDragStart call to the
	 * handlers.
	 */
	public void addDrag(ImageView drag, boolean dragging) {
		drags.add(drag);
		drag.setOnTouchListener(this);
		if (dragging) {
			this.dragging = dragging;
			currentDrag = drag;
		}
	}

	public void removeDrag(ImageView drag) {
		drags.remove(drag);
		drag.setOnTouchListener(null);
		// Removing the item being dragged also ends the drag, so later moves are ignored.
		if (currentDrag == drag) {
			this.dragging = false;
			currentDrag = null;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumeTouchEvent = true;
		int xPos = (int) event.getX();
		int yPos = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (drags.contains(view)) {
				currentDrag = (ImageView) view;
				this.dragging = true;

				// Tell the handler we have started dragging this item.
				for (Draggable handler : handlers) {
					handler.onDragStart(currentDrag);
				}
				// Returning false leaves the press unconsumed, so the root view can take the rest
				// of the gesture and report the moves.
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Any release ends the drag of the current item, whichever view reports it.
			if (currentDrag != null) {
				for (Draggable handler : handlers) {
					handler.onDragEnd(currentDrag);
				}
				dragging = false;
				currentDrag = null;
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If not dragging OR the touched view is one of the drag items, don't move.
			// Only moves reported by the root view reposition the current drag.
			if (drags.indexOf(view) == -1 && dragging) {

				int width = currentDrag.getWidth();
				int height = currentDrag.getHeight();

				// The item's centre must stay at least half its size inside the root, with
				// bottomBound kept clear below. For example, width 100 in a 1080-wide root allows
				// x from 51 to 1029.
				if ((width / 2) + xPos < rootView.getWidth() && (height / 2) + yPos + bottomBound < rootView.getHeight() && (xPos > width / 2) && (yPos > height / 2)) {

					// The item's layout params must be RelativeLayout params, or the cast throws.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentDrag.getLayoutParams();
					params.leftMargin = xPos - (currentDrag.getWidth() / 2);
					params.topMargin = yPos - (currentDrag.getHeight() / 2);

					currentDrag.setLayoutParams(params);

					// For a centre of (300, 400) and a 100 by 80 item, the margins are 250 and 360
					// and the rect is (250, 360, 350, 440).
					Rect dragRect = new Rect(xPos - (currentDrag.getWidth() / 2), yPos - (currentDrag.getHeight() / 2), (currentDrag.getWidth() / 2) + xPos, (currentDrag.getHeight() / 2) + yPos);

					// Tell handler we have just done x and y movement
					for (Draggable handler : handlers) {
						handler.onDrag(currentDrag, dragRect);
					}
				}
			}
			break;
		}
		return consumeTouchEvent;
	}

	public void destroy() {
		// The root view's context must be an ActionActivity, or the cast throws.
		ActionActivity.class.cast(rootView.getContext()).listenForMassage();
		for (ImageView item : drags) {
			item.setOnTouchListener(null);
		}
	}
}
