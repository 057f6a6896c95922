/*
 * Detects a massage gesture on the baby's body. A touch listener on rootView tracks presses. Once
 * the body has been laid out, the fractional massage area is converted to absolute coordinates
 * with ControlUtils.getAbsoluteXY. A press that stays in the area and moves for more than one
 * second calls handler.onMassage once; leaving the area ends that press's chance until the next
 * touch down.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Massage;
import com.galtetra.utils.ControlUtils;

public class MassageHandler implements Destroyable, View.OnTouchListener {

    /**
     * The bounds are fractions of the body's size. For a body 700 wide at x = 100, left becomes
     * 100 + 200 = 300 and right becomes 100 + 500 = 600.
     */
    private final RectF massageArea = new RectF(0.2857143f, 0.53333336f, 0.71428573f, 0.6666667f);
    private Massage handler;
    private View rootView;
    private Pair<Integer, Integer> bodyPosition;
    private boolean moving;
    private long startTime;
    private boolean didMassage;

    public MassageHandler(Massage handler, ViewGroup rootView, final View body) {
        this.rootView = rootView;
        this.handler = handler;
        this.rootView.setOnTouchListener(this);
        // Posted so the body has its size. Until this runs, the rect still holds fractions, so
        // early touches almost never fall inside it.
        body.post(new Runnable() {
            @Override
            public void run() {
                bodyPosition = ControlUtils.getAbsoluteXY(body);
                // Update massage area coordinates to the absolute coordinates on the screen
                int width = body.getWidth();
                int height = body.getHeight();
                float x1 = bodyPosition.first + massageArea.left * width;
                float y1 = bodyPosition.second + massageArea.top * height;
                float x2 = bodyPosition.first + massageArea.right * width;
                float y2 = bodyPosition.second + massageArea.bottom * height;
                // The rect is overwritten in place, so this conversion must run only once.
                massageArea.left = x1;
                massageArea.top = y1;
                massageArea.right = x2;
                massageArea.bottom = y2;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.moving = true;
            this.startTime = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_UP) {
            this.moving = false;
            // Releasing clears both flags, so the next press can trigger a massage again.
            this.didMassage = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (this.moving && !this.didMassage) {
                if (this.massageArea.contains(x, y)) {
                    // Drag
                    long curTime = System.currentTimeMillis();
                    long delta = curTime - this.startTime;
                    // The second is measured from touch down, not from entering the area. The
                    // check runs only on move events, so a finger held still never triggers it.
                    if (delta > 1000) {
                        this.handler.onMassage();
                        this.didMassage = true;
                    }
                } else {
                    // Leaving the area stops this press from counting until the next touch down.
                    this.moving = false;
                }
            }
        }
        // Always consumes the event; returning true on touch down is what makes the move and up
        // events of the gesture arrive.
        return true;
    }

    @Override
    public void destroy() {
        this.rootView.setOnTouchListener(null);
    }
}
