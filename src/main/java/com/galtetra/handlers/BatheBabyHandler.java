/*
 * Runs a three-stage bath game over the body image. The sponge clears fifteen wash points, the
 * towel dries the points that were washed, and the oil must be held over each of five body areas.
 * Point and area positions are scaled from body_back's on-screen size and origin, and onDrag
 * routes each drag rectangle by which image is moving. Stage state lives in washPoints, dryPoints
 * and oilAreas, and each list shrinks as work is done. A cancel label replaces the menu until the
 * bath is cancelled or the last area is oiled, and completion reports the clean bar's value after
 * 3000 ms.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.controls.CustomProgressBar;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Draggable;
import com.galtetra.interfaces.WashBaby;
import com.galtetra.listeners.MultipleDragListener;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.RandomUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BatheBabyHandler implements Draggable, Destroyable {

	/**
	 * Tag given to each glint image created in addBlink.
	 */
	private static final String BLICK = "BLICK";

	/**
	 * Denominator for POINTS_RATIO_Y and EYES_Y, so a ratio of 89 would land on the body's bottom
	 * edge.
	 */
	private static final int HEIGHT_RATIO = 89;

	/**
	 * Denominator for POINTS_RATIO_X and EYES_X, so a ratio of 41 would land on the body's right
	 * edge.
	 */
	private static final int WIDTH_RATIO = 41;

	/**
	 * Number of wash points. Entry i of POINTS_RATIO_X pairs with entry i of POINTS_RATIO_Y, so
	 * both tables must hold this many values.
	 */
	private static final int POINTS_COUNT = 15;
	private static final int[] POINTS_RATIO_X = { 20, 10, 29, 16, 26, 11, 30,
			7, 34, 15, 25, 14, 26, 13, 28 };

	private static final int[] POINTS_RATIO_Y = { 35, 40, 40, 52, 52, 62, 62,
			70, 70, 78, 78, 8, 8, 30, 30 };

	/**
	 * Left and right, then top and bottom, of the eye box, on the same 41 by 89 grid as the wash
	 * points.
	 */
	private static final int[] EYES_X = { 6, 34 };
	private static final int[] EYES_Y = { 16, 24 };

	/**
	 * Milliseconds the oil must stay over one area before that area counts as oiled.
	 */
	private static final long OIL_THRESHOULD = 1000;

	/**
	 * Height of the bottom menu, read once at construction. It offsets the sponge and towel and is
	 * passed to the drag listener.
	 */
	private int bottomBound;

	private CustomProgressBar cleanBar;
	private CustomProgressBar dryBar;

	private View cleanProgress;

	private ImageView sponge;
	private ImageView towel;
	private ImageView duck;
	private ImageView oil;

	private MultipleDragListener dragListener;

	private ViewGroup rootView;

	private WashBaby handler;
	/**
	 * Set when the sponge touches the eyes and cleared when the towel wipes them, so each wetting
	 * gives one drip and one wipe.
	 */
	private boolean waterInEyes;

	private Rect eyesArea;

	/**
	 * Starts as a copy of all wash points. Once drying begins, it holds only the washed points
	 * that are not yet dried.
	 */
	private List<Point> dryPoints;
	/**
	 * Points still to be washed. An entry is removed when the sponge rectangle covers it.
	 */
	private List<Point> washPoints = new ArrayList<Point>();

	private List<Rect> oilAreas = new ArrayList<Rect>();
	private List<View> blicks = new ArrayList<View>();

	/**
	 * Time the oil entered currentOilArea. It is null while the oil is over no area.
	 */
	private Date date;
	private Rect currentOilArea;

	@SuppressLint("InflateParams")
	public BatheBabyHandler(final WashBaby handler, final ViewGroup rootView) {
		// Sizes are read from views here, so the root, bottom menu and body_back must already be
		// laid out. With a zero size, every point and area collapses onto body_back's origin.
		final ImageView bodyBack = (ImageView) rootView
				.findViewById(R.id.body_back);

		this.rootView = rootView;
		this.handler = handler;

		LinearLayout bottomMenu = (LinearLayout) rootView
				.findViewById(R.id.bottom_menu);

		bottomBound = bottomMenu.getHeight();

		sponge = ViewFactory.createImageView(handler.getActivity(),
				R.drawable.sponge);
		towel = ViewFactory.createImageView(handler.getActivity(),
				R.drawable.towel);
		duck = ViewFactory.createImageView(handler.getActivity(),
				R.drawable.duck);
		oil = ViewFactory.createImageView(handler.getActivity(),
				R.drawable.oil);

		// The sponge sits two menu heights above the bottom at the left edge, and the towel sits
		// at the same height one menu height in from the right. For example, a 1000 px root with a
		// 100 px menu gives a top margin of 800.
		setLayoutParams(sponge, rootView.getHeight() - bottomBound * 2, 0);
		setLayoutParams(towel, rootView.getHeight() - bottomBound * 2,
				rootView.getWidth() - bottomBound);
		setLayoutParams(duck, rootView.getHeight() * 2 / 5,
				rootView.getWidth() * 4 / 5);
		setLayoutParams(oil, rootView.getHeight() * 3 / 4,
				rootView.getWidth() * 2 / 5);
		
		rootView.addView(sponge);
		rootView.addView(towel);
		
		cleanProgress = LayoutInflater.from(handler.getActivity()).inflate(
				R.layout.bathe_progress, null);
		
		rootView.addView(cleanProgress);
		
		cleanBar = (CustomProgressBar) cleanProgress
				.findViewById(R.id.clean_bar);
		dryBar = (CustomProgressBar) cleanProgress.findViewById(R.id.dry_bar);

		Pair<Integer, Integer> pair = ControlUtils.getAbsoluteXY(bodyBack);

		initWashPoints(bodyBack.getWidth(), bodyBack.getHeight(),
				pair.first.intValue(), pair.second.intValue());

		
		initOilsAreas(bodyBack.getWidth(), bodyBack.getHeight(),
				pair.first.intValue(), pair.second.intValue());
		
		// Only the sponge and towel are registered for dragging here. The oil is added after
		// drying finishes.
		dragListener = new MultipleDragListener(this, rootView, bottomBound,
				sponge, towel);

		
		initCancelArea(rootView);

		// The duck is shown only when the handler reports product 3203. Clicking it toggles the
		// duck sound.
		if (handler.hasProduct(3203)) {
			rootView.addView(duck);

			duck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handler.isPlaying(R.raw.duck)) {
						handler.stopPlaying(R.raw.duck);
					} else {
						handler.playResource(R.raw.duck);
					}
				}
			});
		}
	}
	
	private void setLayoutParams(View view, int top, int left) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = top;
		layoutParams.leftMargin = left;
		
		view.setLayoutParams(layoutParams);
	}

	private void initCancelArea(final ViewGroup rootView) {
		LinearLayout bottomMenu = (LinearLayout) rootView
				.findViewById(R.id.bottom_menu);

		rootView.findViewById(R.id.menu_container).setVisibility(View.GONE);

		final TextView cancel = ViewFactory.createTextView(rootView
				.getContext(), "cancelTag", R.string.cancel,
				R.color.menu_text, 18);

		bottomMenu.addView(cancel);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the views the constructor added, then destroy clears the menu label,
				// glints, duck, oil, duck sound and drag listener before the handler is told.
				rootView.removeView(sponge);
				rootView.removeView(towel);
				rootView.removeView(cleanProgress);

				destroy();
				handler.cancelBath();
			}
		});
	}

	@Override
	public void onDragStart(ImageView view) {
	}

	@Override
	public void onDragEnd(ImageView view) {
	}

	@Override
	public void onDrag(ImageView view, Rect rect) {
		// The towel is ignored until at least one wash point is gone, so drying cannot start on a
		// body that has not been washed.
		if (view == sponge) {
			dragSponge(view, rect);
		} else if (view == towel && washPoints.size() < POINTS_COUNT) {
			dragTowel(view, rect);
		} else if (view == oil) {
			dragOil(view, rect);
		}
	}

	private void dragSponge(ImageView view, Rect rect) {
		// Touching the eyes with the sponge drips water into them once
		if (Rect.intersects(rect, eyesArea) && !waterInEyes) {
			handler.dripWaterInEyes();
			waterInEyes = true;
			return;
		}

		// At most one point is cleared per drag event. The bar uses integer division: with 14
		// points left it shows 100 - 1400/15 = 100 - 93 = 7.
		for (int i = 0; i < washPoints.size(); i++) {
			if (rect.contains(washPoints.get(i).x, washPoints.get(i).y)) {
				washPoints.remove(i);
				cleanBar.setProgress(100 - washPoints.size() * 100
						/ POINTS_COUNT);
				break;
			}
		}

		// Once every point is washed, the sponge leaves both the drag listener and the screen.
		if (washPoints.size() == 0) {
			dragListener.removeDrag(sponge);
			rootView.removeView(sponge);
		}
	}

	private void dragTowel(ImageView view, Rect rect) {
		// The first towel drag while the sponge is still shown ends washing. The sponge is
		// removed, and unwashed points are dropped from dryPoints so only washed points need
		// drying.
		if (rootView.indexOfChild(sponge) >= 0) {
			rootView.removeView(sponge);
			dryPoints.removeAll(washPoints);
		}

		if (Rect.intersects(rect, eyesArea) && waterInEyes) {
			waterInEyes = false;
			handler.wipeEyes();
		}

		for (int i = 0; i < dryPoints.size(); i++) {
			if (rect.contains(dryPoints.get(i).x, dryPoints.get(i).y)) {
				dryPoints.remove(i);
				// Progress is measured against the washed count. For example, 10 washed (5 left in
				// washPoints) with 4 still wet gives 100 - 400/10 = 60.
				dryBar.setProgress(100 - dryPoints.size() * 100
						/ (POINTS_COUNT - washPoints.size()));
				break;
			}
		}

		// When drying is done, the towel and both bars leave and the oil becomes the only
		// draggable tool.
		if (dryPoints.size() == 0) {
			dragListener.removeDrag(towel);
			rootView.removeView(towel);
			rootView.removeView(cleanProgress);

			rootView.addView(oil);
			dragListener.addDrag(oil, false);
		}
	}

	private void dragOil(ImageView view, Rect rect) {
		Rect area = null;

		// Only the drag rectangle's top-left corner is tested. Where areas overlap, the last
		// matching area in the list wins.
		for (int i = 0; i < oilAreas.size(); i++) {
			if (oilAreas.get(i).contains(rect.left, rect.top)) {
				area = oilAreas.get(i);
			}
		}

		// An area is oiled once the oil stays over it for OIL_THRESHOULD ms
		if (area == null) {
			date = null;
			currentOilArea = null;

			oil.setImageResource(R.drawable.oil);
		} else if (area == currentOilArea) {
			long time = Calendar.getInstance().getTimeInMillis();

			if (date != null && time - date.getTime() >= OIL_THRESHOULD) {
				oil.setImageResource(R.drawable.oil);

				// The area is removed before laugh, so laugh's size check of 4 is true right after
				// the first of the five areas is oiled.
				oilAreas.remove(area);

				laugh();
				// addBlink reads currentOilArea, which still holds the area just oiled.
				addBlink();
			} else {
				oil.setImageResource(R.drawable.oil_in_use);
			}
		} else {
			currentOilArea = area;
			date = Calendar.getInstance().getTime();
		}

		// After the last area, the oil and the cancel label go, and completeBath runs 3000 ms
		// later through a Handler bound to the calling thread's looper.
		if (oilAreas.size() == 0) {
			dragListener.removeDrag(oil);
			rootView.removeView(oil);

			destroyCancel();

			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					completeBath();
				}
			}, 3000);
		}
	}

	private void completeBath() {
		// Posting to the UI thread makes the final teardown and report run there, whichever thread
		// the delayed task ran on.
		handler.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dragListener.destroy();
				// The clean bar's value is what gets reported, so a partial wash shows up in the
				// result.
				handler.completeBath(cleanBar.getProgress());
			}
		});
	}

	private void laugh() {
		if (oilAreas.size() == 4) {
			handler.playResource(R.raw.laugh_2);
		}
	}

	private void addBlink() {
		// The glint goes inside the oiled area, a tenth of its width and height in from each
		// side.
		int x = RandomUtils.randomInt(currentOilArea.left + currentOilArea.width() / 10,
				currentOilArea.right - currentOilArea.width() / 10);
		// For example, an area spanning x from 100 to 300 gives randomInt(120, 280) for x, and y
		// is chosen the same way.
		int y = RandomUtils.randomInt(currentOilArea.top + currentOilArea.height() / 10,
				currentOilArea.bottom - currentOilArea.height() / 10);

		final ImageView blick = ViewFactory.createImageView(
				handler.getActivity(), BLICK, R.drawable.blick);

		blick.setX(x);
		blick.setY(y);

		rootView.addView(blick);

		// Kept in blicks so destroy can stop and remove every glint.
		blicks.add(blick);

		Animation animation = AnimationUtils.loadAnimation(
				handler.getActivity(), R.anim.blick);

		blick.startAnimation(animation);
	}

	private void destroyCancel() {
		// Undoes initCancelArea by finding the label by its tag and showing the menu again. It
		// runs on completion as well as from destroy.
		View menuContainer = rootView.findViewById(R.id.menu_container);
		LinearLayout bottomMenu = (LinearLayout) rootView
				.findViewById(R.id.bottom_menu);

		bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu,
				"cancelTag"));

		menuContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void destroy() {
		destroyCancel();

		Iterator<View> iterator = blicks.iterator();

		while (iterator.hasNext()) {
			final View blick = iterator.next();
			iterator.remove();

			// Each glint is unlinked from the list first and its animation stopped. Its view
			// removal is then posted to the root, so it runs after the current pass.
			blick.getAnimation().cancel();
			blick.clearAnimation();

			rootView.post(new Runnable() {

				@Override
				public void run() {
					rootView.removeView(blick);
				}
			});
		}

		// The duck and oil may never have been added, so remove checks that each is a child first.
		remove(duck);
		remove(oil);

		handler.stopPlaying(R.raw.duck);
		dragListener.destroy();
	}

	private void remove(View view) {
		if (rootView.indexOfChild(view) >= 0) {
			rootView.removeView(view);
		}
	}

	private void initWashPoints(int width, int height, int x0, int y0) {
		int x;
		int y;

		for (int i = 0; i < POINTS_COUNT; i++) {
			// Ratios map onto body_back's box. For example, a 410 by 890 body at (0, 0) puts point
			// 0 at (20*410/41, 35*890/89) = (200, 350).
			x = x0 + POINTS_RATIO_X[i] * width / WIDTH_RATIO;
			y = y0 + POINTS_RATIO_Y[i] * height / HEIGHT_RATIO;
			washPoints.add(new Point(x, y));
		}

		// dryPoints is a separate list, so removing from either list leaves the other unchanged.
		dryPoints = new ArrayList<Point>(washPoints);

		// With the same 410 by 890 body at (0, 0), the eye box spans (60, 160) to (340, 240).
		eyesArea = new Rect(EYES_X[0] * width / WIDTH_RATIO + x0, EYES_Y[0]
				* height / HEIGHT_RATIO + y0, EYES_X[1] * width / WIDTH_RATIO
				+ x0, EYES_Y[1] * height / HEIGHT_RATIO + y0);
	}

	private void initOilsAreas(int width, int height, int x, int y) {
		// There are five areas, given as fractions of the body. One upper band spans 1/5 to 4/5
		// across and 1/4 to 2/5 down, two halves below it reach 2/3 down, and two lower pieces
		// reach 9/10 down.
		oilAreas.add(new Rect(width / 5 + x, height / 4 + y, width * 4 / 5 + x,
				height * 2 / 5 + y));

		oilAreas.add(new Rect(width / 10 + x, height * 2 / 5 + y, width / 2 + x,
				height * 2 / 3 + y));

		oilAreas.add(new Rect(width / 2 + x, height * 2 / 5 + y, width * 9 / 10
				+ x, height * 2 / 3 + y));

		oilAreas.add(new Rect(width / 10 + x, height * 2 / 3 + y, width * 2 / 5
				+ x, height * 9 / 10 + y));

		oilAreas.add(new Rect(width * 3 / 5 + x, height * 2 / 3 + y,
				width * 9 / 10 + x, height * 9 / 10 + y));
	}
}
