/*
 * Lets the player feed puree with a draggable spoon. Dragging over the middle of the plate fills
 * the spoon, dragging over the mouth empties it, and once the plate is empty any drag reports
 * completion. Spoon and plate are created at fractional positions of the root. This object
 * registers itself and the spoon with the shared MultipleDragListener, which calls onDragStart and
 * onDrag. Each fed spoonful adds a randomly placed spot handed to Puree, and destroy unregisters
 * and removes spoon and plate by tag.
 */
package com.galtetra.handlers;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.enums.FeedType;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Draggable;
import com.galtetra.interfaces.Feeding;
import com.galtetra.interfaces.Puree;
import com.galtetra.listeners.MultipleDragListener;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.RandomUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class PureeFeeding implements Draggable, Destroyable
{
	private static final String SPOON = "SPOON";
	private static final String PLATE = "PLATE";
	private static final String SPOT = "SPOT";
	private Puree puree;
	private Feeding feeding;
	private ViewGroup rootView;
	private ImageView spoon;
	private MultipleDragListener dragListener;
	/**
	 * Spoon and plate state: a full plate can fill an empty spoon, and a full spoon can only be
	 * emptied at the mouth.
	 */
	private boolean emptySpoon = true;
	private ImageView plate;
	private boolean fullPlate = true;
	/**
	 * Spoonfuls left on the plate; four fills empty it.
	 */
	private int occupation = 4;
	private Rect plateRect;
	private Rect mouthRect;
	private Rect foodProtectRect;

	public PureeFeeding(Feeding feeding, Puree puree, ViewGroup rootView, MultipleDragListener dragListener)
	{
		this.feeding = feeding;
		this.rootView = rootView;
		this.puree = puree;
		this.dragListener = dragListener;
		Activity activity = feeding.getActivity();
		spoon = createImage(activity, SPOON, R.drawable.spoon_empty, 0.6, 0.8);
		plate = createImage(activity, PLATE, R.drawable.plate_full, 0.17, 0.75);
		View table = rootView.findViewWithTag("feedingView");
		int index = rootView.indexOfChild(table);
		rootView.addView(spoon, index);
		// Both go in at the table's index, so the order becomes plate, spoon, table and the table
		// is drawn over them.
		rootView.addView(plate, index);
		ImageView face = ImageView.class.cast(rootView.findViewById(R.id.face));
		mouthRect = BabyUtils.getMouthRect(face);
		// Percent of the root's width and height, not pixels: left 32 to 60, top 34 to 50.
		foodProtectRect = new Rect(32, 34, 60, 50);
		dragListener.addHandler(this);
		dragListener.addDrag(spoon, false);
	}

	private ImageView createImage(Activity activity, String tag, int drawableId, double left, double top)
	{
		ImageView view = ViewFactory.createImageView(activity, tag, drawableId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Fractions of the root's size, e.g. left 0.6 on a root 1000 px wide gives a 600 px
		// margin.
		params.leftMargin = (int) (rootView.getWidth() * left);
		params.topMargin = (int) (rootView.getHeight() * top);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void onDragStart(ImageView drag)
	{
		// Built lazily on the first drag, once the plate has been laid out. It covers the middle
		// half of the plate: a plate at (100, 500) that is 200 by 160 gives (150, 540, 250, 620).
		if (plateRect == null)
		{
			Pair<Integer, Integer> pair = ControlUtils.getAbsoluteXY(plate);
			int left = pair.first + plate.getWidth() / 4;
			int right = pair.first + plate.getWidth() * 3 / 4;
			int top = pair.second + plate.getHeight() / 4;
			int bottom = pair.second + plate.getHeight() * 3 / 4;
			plateRect = new Rect(left, top, right, bottom);
		}
		if (drag == spoon)
		{
			puree.removeNapkin();
		}
	}

	@Override
	public void onDrag(ImageView drag, Rect target)
	{
		if (emptySpoon && fullPlate)
		{
			// Tests the dragged view's top-left corner, not its centre.
			if (plateRect.contains((int) drag.getX(), (int) drag.getY()))
			{
				spoon.setImageResource(R.drawable.spoon_full);
				decreasePuree();
				emptySpoon = false;
			}
		}
		else if (!emptySpoon)
		{
			if (mouthRect.contains((int) drag.getX(), (int) drag.getY()))
			{
				spoon.setImageResource(R.drawable.spoon_empty);
				feeding.playResource(R.raw.drinking_juice);
				emptySpoon = true;
				feeding.onGiveFood();
				int x = RandomUtils.randomInt(foodProtectRect.left, foodProtectRect.right);
				int y = RandomUtils.randomInt(foodProtectRect.top, foodProtectRect.bottom);
				// Random percentages become fractions: x 45 and y 40 place the spot at 45% of the
				// width and 40% of the height.
				View spot = createImage(feeding.getActivity(), SPOT, getRandomSpot(), x / 100.0, y / 100.0);
				puree.addSpot(spot);
			}
		}
		else if (emptySpoon && !fullPlate)
		{
			// Fires on every drag event once spoon and plate are both empty.
			feeding.onFeedComplete(FeedType.PUREE);
		}
	}

	@Override
	public void onDragEnd(ImageView drag)
	{
	}

	private int getRandomSpot()
	{
		int random = RandomUtils.randomInt(1, 4);
		Resources resources = feeding.getActivity().getResources();
		String packageName = feeding.getActivity().getPackageName();
		// getIdentifier returns 0 when no drawable with that name exists.
		return resources.getIdentifier("spots_" + random, "drawable", packageName);
	}

	private void decreasePuree()
	{
		// The image shown after a fill depends on the count before it: 4 shows plate_full_2, and 1
		// shows plate_empty.
		if (occupation == 4)
		{
			plate.setImageResource(R.drawable.plate_full_2);
		}
		else if (occupation == 3)
		{
			plate.setImageResource(R.drawable.plate_full_3);
		}
		else if (occupation == 2)
		{
			plate.setImageResource(R.drawable.plate_full_4);
		}
		else if (occupation == 1)
		{
			plate.setImageResource(R.drawable.plate_empty);
		}
		if (occupation > 0)
		{
			feeding.playResource(R.raw.spoon);
		}
		// Clamped at 0; fullPlate turns false after the fourth fill, which stops further filling
		// in onDrag.
		occupation = occupation > 0 ? occupation - 1 : 0;
		fullPlate = occupation > 0;
	}

	@Override
	public void destroy()
	{
		dragListener.removeHandler(this);
		dragListener.removeDrag(spoon);
		// Spots handed to puree are not removed here.
		removeView(PLATE);
		removeView(SPOON);
	}

	public void removeView(String tag)
	{
		View child = rootView.findViewWithTag(tag);
		if (child != null)
		{
			rootView.removeView(child);
		}
	}
}
