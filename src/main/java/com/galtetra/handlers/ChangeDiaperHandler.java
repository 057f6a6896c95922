/*
 * Runs a diaper-change mini game in stages over a shared root layout. Swipes on the diaper image,
 * recorded by onTouch and judged in onActionComplete, move it left, then right, then away. The
 * napkin box then gives a draggable napkin that must pass over four body points. The dusting
 * bottle must then pass over the same four points. Finally, a new diaper dragged from the diaper
 * box onto the centre of those points completes the challenge. Drag callbacks from
 * MultipleDragListener tell the stages apart by view tag, and each finished stage unregisters its
 * drag, stops one box blinking and starts the next.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.interfaces.ChangeDiaperChallange;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.DiaperHint;
import com.galtetra.interfaces.Draggable;
import com.galtetra.listeners.MultipleDragListener;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeDiaperHandler implements View.OnTouchListener, Draggable, Destroyable, DiaperHint {

    /**
     * Gap in pixels kept between the boxes and the screen edges or the menu bar.
     */
    private final static int MARGIN = 5;
    private final static String DIAPERS = "diapers";
    private final static String NAPKINS = "napkins";
    private final static String DUSTING = "dusting";
    private final static String NAPKIN = "napkin";
    private final static String DIAPER = "diaper";
    /**
     * The body image is treated as a 41 by 89 grid; the point and eye tables below are cells of
     * this grid, scaled to the body's real size in initKeyPoints.
     */
    private final static int HEIGHT_RATIO = 89;
    private final static int WIDTH_RATIO = 41;
    private final static int POINTS_COUNT = 4;
    /**
     * Four body points, paired by index with POINTS_RATIO_Y; the napkin and the dusting must each
     * touch all of them.
     */
    private final static int POINTS_RATIO_X[] = {16, 26, 11, 30};
    private final static int POINTS_RATIO_Y[] = {52, 52, 62, 62};
    /**
     * Index 0 gives the top-left corner and index 1 the bottom-right corner of the eye rectangle.
     */
    private final static int EYES_X[] = {6, 34};
    private final static int EYES_Y[] = {16, 24};
	private ImageView diaper;
	/**
	 * Swipe endpoints rather than a real rectangle: left/top hold the ACTION_DOWN position and
	 * right/bottom the ACTION_UP position.
	 */
	private Rect move = new Rect();
	/**
	 * Read once at construction and used for the swipe length thresholds; if the diaper view has
	 * not been laid out yet this is 0, and any non-zero swipe passes the length test.
	 */
	private int width;
    private boolean moveLeft;
    private boolean moveRight;
    /**
     * Once set, onActionComplete ignores every further swipe.
     */
    private boolean moveAway;
    private ChangeDiaperChallange handler;
	private ViewGroup rootView;
	private boolean accessibility;
    private boolean premium;
    private int premiumCount;
    private MultipleDragListener dragListener;
    /**
     * Points still to be touched; hits are removed, so an empty list means that stage is done.
     */
    private List<Point> napkinPoints;
    private List<Point> dustingPoints;
    /**
     * Mean of the four key points; a dragged diaper is accepted when a touch rectangle contains
     * it.
     */
    private Point diaperPosition;
    private Rect eyesArea;
    private ChangeDiaperHint hint;
    /**
     * Keeps the sneeze sound to at most one play per handler.
     */
    private boolean sneeze;


    @SuppressLint("InflateParams")
	public ChangeDiaperHandler(final ChangeDiaperChallange handler, ViewGroup rootView, boolean accessibility, boolean diaper) {
		
		this.diaper = (ImageView) rootView.findViewById(R.id.diaper);
		this.handler = handler;
		this.width = this.diaper.getWidth();
		this.accessibility = accessibility;
		this.rootView = rootView;
        CoreApplication application = CoreApplication.class.cast(handler.getActivity().getApplication());

        // Any positive quantity switches to the premium box, which shows this count, and to the
        // premium diaper images.
        this.premiumCount = application.getUserProfile().getProductQuantity(5001);
        this.premium = this.premiumCount > 0;
		
		this.diaper.setOnTouchListener(this);

        View diapersView;

        if(premium){
            diapersView = handler.getActivity().getLayoutInflater().inflate(R.layout.premium_diaper, null);
            TextView diapersCount = TextView.class.cast(diapersView.findViewById(R.id.diapers_count));
            diapersCount.setText(String.valueOf(premiumCount));
        }
        else{
            diapersView = ViewFactory.createImageView(handler.getActivity(), DIAPERS, R.drawable.diapers_box_ordinary);
        }
		
		final ImageView napkinsView = ViewFactory.createImageView(handler.getActivity(), NAPKINS, R.drawable.napkins);
		final ImageView dustingView = ViewFactory.createImageView(handler.getActivity(), DUSTING, R.drawable.dusting);

        final LinearLayout menuBar = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		
		// Positioning waits for layout inside initializeView, but the menu height is read now; if
		// the menu bar is not laid out yet, the offset is 0 and the boxes sit just above the
		// bottom edge.
		initializeView(diapersView, DIAPERS, menuBar.getHeight());
		initializeView(napkinsView, NAPKINS, menuBar.getHeight());
		initializeView(dustingView, DUSTING, menuBar.getHeight());
		
		// Adding order sets drawing order, so the napkins box is drawn above the other two.
		rootView.addView(diapersView);
		rootView.addView(dustingView);
		rootView.addView(napkinsView);

        this.dragListener = new MultipleDragListener(this, rootView, menuBar.getHeight());

        final ImageView bodyView = (ImageView) rootView.findViewById(R.id.body_back);

        Pair<Integer, Integer> pair = ControlUtils.getAbsoluteXY(bodyView);

        // Key points come from the body's absolute position and size at this moment.
        this.initKeyPoints(bodyView.getWidth(), bodyView.getHeight(), pair.first, pair.second);

        // With diaper set, the game starts at the swipe stage and shows the hand hint; otherwise
        // the napkin box is armed and blinking at once.
        if(diaper){
            this.hint = new ChangeDiaperHint(handler.getActivity(), rootView, this);
            return;
        }

        challangeDrag(NAPKINS, NAPKIN, R.drawable.napkin);
        blinkView(napkinsView, R.drawable.napkins, R.drawable.napkins_highlight);
	}

    @Override
    public void onDragStart(ImageView drag) {
        // While held, the bottle shows an inverted image and plays the shaker sound; onDragEnd
        // restores the image and stops the sound.
        if(DUSTING.equals(drag.getTag())){
            drag.setImageResource(R.drawable.dusting_inverse);
            handler.playResource(R.raw.dusting_shaker);
        }
    }

    @Override
	@SuppressLint("InflateParams")
	public void onDrag(ImageView drag, Rect touch) {
        if(NAPKIN.equals(drag.getTag())){
            // Each move event removes at most one touched point; see intersectPoint.
            intersectPoint(napkinPoints, touch);
        }
        else if(DUSTING.equals(drag.getTag())){
            intersectPoint(dustingPoints, touch);

            // The eye area is checked on every dusting move, but the sneeze flag limits it to one
            // reaction.
            if(!sneeze && eyesArea.intersect(touch)){
                sneeze = true;
                handler.playResource(R.raw.sneeze);
            }
        }
        else if(DIAPER.equals(drag.getTag())){
            // Example: points (160,520), (260,520), (110,620) and (300,620) give a centre of
            // (207,570); the drop counts only when the touch rectangle covers that centre.
            if(touch.contains(diaperPosition.x, diaperPosition.y)){
                dragListener.removeDrag(drag);
                View diaper;

                if(premium){
                    diaper = rootView.findViewById(R.id.diaper_box);
                }
                else{
                    diaper = rootView.findViewWithTag(DIAPERS);
                }

                stopBlinking(diaper, premium ? R.drawable.diapers_box_premium : R.drawable.diapers_box_ordinary);

                handler.completeDiaperChallange();

                removeView(DIAPER);
            }
        }
	}

    @Override
	public void onDragEnd(ImageView drag) {
        if(NAPKIN.equals(drag.getTag())){
            // Completion is checked only on release; a release with points left keeps the napkin
            // draggable for another pass.
            if(napkinPoints.size() == 0){
                dragListener.removeDrag(drag);
                ImageView dustingView = ImageView.class.cast(rootView.findViewWithTag(DUSTING));
                // The dusting box itself becomes the dragged view, unlike the napkin and diaper
                // stages, which drag a fresh child image made by challangeDrag.
                dragListener.addDrag(dustingView, false);
                handler.usedNapkin();
                removeView(NAPKIN);

                View napkins = rootView.findViewWithTag(NAPKINS);
                stopBlinking(napkins, R.drawable.napkins);
                blinkView(dustingView, R.drawable.dusting, R.drawable.dusting_highlight);
            }
        }
        else if(DUSTING.equals(drag.getTag())){
            handler.stopPlaying(R.raw.dusting_shaker);

            if(dustingPoints.size() == 0){
                dragListener.removeDrag(drag);

                View diaper;

                if(premium){
                    // Arms the diaper box so its next touch spawns a draggable diaper with the
                    // premium or ordinary moving image.
                    challangeDrag(DIAPERS, DIAPER, R.drawable.diaper_move_premium);
                    diaper = rootView.findViewById(R.id.diaper_box);
                }
                else{
                    challangeDrag(DIAPERS, DIAPER, R.drawable.diaper_move_ordinary);
                    diaper = rootView.findViewWithTag(DIAPERS);
                }

                handler.usedDusting();

                removeView(DUSTING);

                stopBlinking(drag, R.drawable.dusting);

                if(premium){
                    blinkView(diaper, R.drawable.diapers_box_premium, R.drawable.diapers_box_premium_highlight);
                }
                else{
                    blinkView(diaper, R.drawable.diapers_box_ordinary, R.drawable.diapers_box_ordinary_highlight);
                }
            }
            else{
                // Unfinished pass: the normal bottle image comes back and the remaining points
                // stay for the next drag.
                drag.setImageResource(R.drawable.dusting);
            }
        }
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN and move events return true so the gesture keeps coming to this listener and
		// ACTION_UP arrives.
		boolean returnValue = true;
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				
				returnValue = true;
				
				move.left = x;
				move.top = y;
				
				break;
				
			case MotionEvent.ACTION_UP:
				
				returnValue = false;
				
				// Only the two ends are kept; the path between them is ignored.
				move.right = x;
				move.bottom = y;
				
				onActionComplete();
				
				break;
				
			default:
				break;
		}
		
		return returnValue;
	}

	private void onActionComplete() {

        /**
         * Decides from the swipe length and direction whether the diaper
         * is moved to a side or moved away
         */

		int dx = move.right - move.left;
		int dy = move.bottom - move.top;
		
		// Straight-line swipe length, truncated to an int.
		int d = (int) Math.sqrt(dx * dx + dy * dy);
		
		// In accessibility mode any swipe at least as long as the diaper width removes the diaper
		// in one step; later swipes are ignored.
		if(accessibility){
			if (moveAway || d < width) {
				return;
			}

            moveAway = true;
            moveDiaperAway();
		}
		else{
            // Once both sides are done, any swipe longer than half the width, in any direction,
            // moves the diaper away.
            if(moveLeft && moveRight){

                if(moveAway){
                    return;
                }

                if(d > width / 2){
                    moveAway = true;

                    moveDiaperAway();
                }
            }
            else if(d > width / 2 && Math.abs(dy) < d * .25){
                // The sign of dx picks the side, and the other side's flag is passed so the
                // handler can tell whether the pair is complete; repeating a side sets its flag
                // again and calls the handler again.
                if(moveLeft && dx > 0){
                    moveRight = true;
                    handler.onMoveDiaperRight(moveLeft);
                }
                else if(moveRight && dx < 0){
                    moveLeft = true;
                    handler.onMoveDiaperLeft(moveRight);
                }
                else if(dx > 0){
                    moveRight = true;
                    handler.onMoveDiaperRight(moveLeft);
                }
                else if(dx < 0){
                    moveLeft = true;
                    handler.onMoveDiaperLeft(moveRight);
                }
            }
		}
		
	}

    private void moveDiaperAway() {
        handler.onMoveDiaperAway();

        View napkins = rootView.findViewWithTag(NAPKINS);
        blinkView(napkins, R.drawable.napkins, R.drawable.napkins_highlight);

        challangeDrag(NAPKINS, NAPKIN, R.drawable.napkin);
    }

    /**
     * Arms a box for one use: its first touch clears this listener, creates a child image tagged
     * childTag, positions it like the boxes, adds it to the root and registers it for dragging. It
     * returns false so this listener does not consume the event.
     */
    private void challangeDrag(String tag, final String childTag, final int imageId){
        final View drag = rootView.findViewWithTag(tag);
        drag.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drag.setOnTouchListener(null);

                ImageView image = ViewFactory.createImageView(handler.getActivity(), childTag, imageId);

                final LinearLayout menuBar = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
                initializeView(image, childTag, menuBar.getHeight());

                rootView.addView(image);

                dragListener.addDrag(image, true);

                return false;
            }
        });
    }

    /**
     * Blinking is a looping two-frame background animation, 300 ms on image0 and 200 ms on image1,
     * started 100 ms later through a Handler on the calling thread's looper.
     */
    private void blinkView(View view, int image0, int image1){
        final AnimationDrawable animationList = new AnimationDrawable();

        Drawable drawable0 = ContextCompat.getDrawable(handler.getActivity(), image0);
        Drawable drawable1 = ContextCompat.getDrawable(handler.getActivity(), image1);

        animationList.addFrame(drawable0, 300);
        animationList.addFrame(drawable1, 200);

        view.setBackgroundDrawable(animationList);

        Handler startHandler = new Handler();
        startHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            animationList.setOneShot(false);
            animationList.start();
        }
        }, 100);
    }

    private void stopBlinking(View view, int image){
        // Precondition: blinkView ran on this view first, since its background is cast to
        // AnimationDrawable; the animation halts on whatever frame it shows.
        AnimationDrawable drawable = (AnimationDrawable) view.getBackground();
        drawable.stop();

        ImageView.class.cast(view).setImageResource(image);
    }

    private void initializeView(final View view, final String tag, final int offset){
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so placement runs once, on the first layout
                // pass after the call, when the view and root have real sizes.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The root must give its children RelativeLayout params.
                RelativeLayout.LayoutParams params = RelativeLayout.LayoutParams.class.cast(view.getLayoutParams());
                if(DIAPERS.equals(tag)){
                    params.leftMargin = MARGIN;
                }
                else if(NAPKINS.equals(tag) || NAPKIN.equals(tag)){
                    params.leftMargin = rootView.getWidth() / 2 - view.getWidth() / 2;
                }
                else if(DUSTING.equals(tag)){
                    params.leftMargin = rootView.getWidth() - view.getWidth() - MARGIN;
                }

                // Bottom-aligned above the menu bar: root height 1000, menu 100 and view 150 give
                // topMargin 745. The diaper child matches no tag branch above, so only its top is
                // set.
                params.topMargin = rootView.getHeight() - offset - view.getHeight() - MARGIN;
                view.setLayoutParams(params);
            }
        });
    }

    private void initKeyPoints(int width, int height, int left, int top){
        napkinPoints = new ArrayList<>();
        dustingPoints = new ArrayList<>();

        int sumX = 0;
        int sumY = 0;

        for (int i = 0; i < POINTS_COUNT; i++){
            // Multiplying before dividing keeps a single truncation: width 410 and ratio 16 give
            // 16 * 410 / 41 = 160.
            int x = left + POINTS_RATIO_X[i] * width / WIDTH_RATIO;
            int y = top + POINTS_RATIO_Y[i] * height / HEIGHT_RATIO;

            napkinPoints.add(new Point(x, y));
            // Separate Point objects per list, so wiping napkin points leaves all four dusting
            // points in place.
            dustingPoints.add(new Point(x, y));

            sumX += x;
            sumY += y;
        }

        diaperPosition = new Point(sumX / POINTS_COUNT, sumY / POINTS_COUNT);

        int eyesLeft = left + EYES_X[0] * width / WIDTH_RATIO;
        int eyesTop = top + EYES_Y[0] * height / HEIGHT_RATIO;
        int eyesRight = left + EYES_X[1] * width / WIDTH_RATIO;
        int eyesBottom = top + EYES_Y[1] * height / HEIGHT_RATIO;

        eyesArea = new Rect(eyesLeft, eyesTop, eyesRight, eyesBottom);
    }

    private void intersectPoint(List<Point> points, Rect touch){
        // Removes only the first point inside the touch rectangle, then stops, since removal
        // shifts later indexes.
        for (int i = 0; i < points.size(); i++){
            if(touch.contains(points.get(i).x, points.get(i).y)){
                points.remove(i);
                break;
            }
        }
    }

	@Override
	public void destroy() {
		// Stops dragging and swipes, removes the view tagged cancelTag from the menu bar, shows
		// the menu container again, then removes each tagged view that still exists.
		dragListener.destroy();
		diaper.setOnTouchListener(null);
        LinearLayout menuBar = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        menuBar.removeView(ControlUtils.findViewByTag(menuBar, "cancelTag"));

        rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);

        removeView(DIAPERS);
        removeView(NAPKINS);
        removeView(DUSTING);
        removeView(NAPKIN);
        removeView(DIAPER);

        if(hint != null){
            hint.destroy();
        }
	}

    /**
     * Missing views are skipped, so destroy works at any stage.
     */
    private void removeView(String tag){
        View view = rootView.findViewWithTag(tag);

        if(view != null){
            rootView.removeView(view);
        }
    }

    @Override
    public void onComplete() {
        // Called by ChangeDiaperHint when its animation ends; hint is set only when the
        // constructor's diaper flag is true, which is the only case where that hint exists.
        hint.destroy();
    }
}
