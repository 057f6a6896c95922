/*
 * Drives the feeding screen. The constructor shows the food-protect view and inflates a feeding
 * table with a horizontal list of food slots: two items at level one, four otherwise. Beyond level
 * one it also adds a napkin icon. Picking a slot checks ownership in the user profile. An owned
 * item collapses the list and tears down any running helper, then either consumes a product or
 * starts feeding; an item that is not owned starts a purchase. startFeeding builds a bottle,
 * warm-milk or puree helper. A shared MultipleDragListener moves the napkin, which fades the food
 * spots it passes over, and wiping the last spot reports napkinUsed. destroy removes everything it
 * added.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtetra.CoreApplication;
import com.galtetra.adapters.DividerItemDecoration;
import com.galtetra.adapters.FoodSlotAdapter;
import com.galtetra.controls.LinearLayoutManager;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.FeedType;
import com.galtetra.enums.FoodItem;
import com.galtetra.enums.Location;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Draggable;
import com.galtetra.interfaces.FeedAction;
import com.galtetra.interfaces.Feeding;
import com.galtetra.interfaces.FoodSelectable;
import com.galtetra.interfaces.Puree;
import com.galtetra.listeners.BottleFeeding;
import com.galtetra.listeners.CollapseButtonListener;
import com.galtetra.listeners.MultipleDragListener;
import com.galtetra.utils.DisplayUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedBabyHandler implements FoodSelectable, Puree, Draggable, Destroyable {
	public static final String FEEDING_VIEW = "feedingView";

	private static final String NAPKIN = "NAPKIN";
	private static final String NAPKIN_ICON = "NAPKIN_ICON";

	/**
	 * Stays false until startWarming runs. It decides whether milk first shows the warm-milk step
	 * or goes straight to the bottle, and the bottom action resets it when it closes the warm-milk
	 * step.
	 */
	private boolean milkWarm;
	/**
	 * Holds whether the napkin covered any spot on the previous drag event. A spot fades only on
	 * the event where the napkin first reaches it, so the napkin must leave and return to fade it
	 * again.
	 */
	private boolean clean = false;

	private ViewGroup rootView;
	private Feeding feeding;
	private FoodItem foodItem;

	private BottleFeeding bottleFeeding;
	private PureeFeeding pureeFedding;
	private WarmMilkHandler warmMilkHandler;

	private MultipleDragListener dragListener;

	/**
	 * Food spots added through addSpot; a spot is removed once it fades out or when destroy runs.
	 */
	private List<View> spots = new ArrayList<>();

	public FeedBabyHandler(final Feeding feeding, ViewGroup rootView, boolean levelOne) {
		this.rootView = rootView;
		this.feeding = feeding;
		rootView.findViewById(R.id.food_protect).setVisibility(View.VISIBLE);

		// Inflating against rootView without attaching gives the table the root's layout params;
		// it is then added on the next line by hand.
		View view = feeding.getActivity().getLayoutInflater().inflate(R.layout.feeding_table, rootView, false);
		// The tag lets onClick find the table's toggle button and lets destroy remove the table.
		view.setTag(FEEDING_VIEW);

		rootView.addView(view);

		if (!levelOne) {
			ImageView napkinIcon = createIcon(feeding.getActivity(), NAPKIN_ICON, R.drawable.napkin_icon);
			rootView.addView(napkinIcon);
			initNapkin(napkinIcon);
		}

		RecyclerView recyclerView = RecyclerView.class
				.cast(view.findViewById(R.id.feeding));

		LinearLayoutManager manager = new LinearLayoutManager(feeding.getActivity(), LinearLayout.HORIZONTAL,
				false);
		recyclerView.setLayoutManager(manager);
		FoodSlotAdapter adapter;
		if (levelOne) {
			adapter = new FoodSlotAdapter(this, FoodItem.MILK, FoodItem.WATER);
		} else {
			adapter = new FoodSlotAdapter(this, FoodItem.MILK, FoodItem.WATER, FoodItem.APPLE_JUICE,
					FoodItem.CARROT_PUREE);
		}

		Drawable divider = ResourcesCompat.getDrawable(feeding.getActivity().getResources(), R.drawable.spoon_devider,
				null);
		recyclerView.addItemDecoration(new DividerItemDecoration(divider, Location.FEEDING_TABLE));

		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		ImageView collapseButton = ImageView.class.cast(view.findViewById(R.id.toggle_food_items));
		collapseButton
				.setOnClickListener(new CollapseButtonListener(recyclerView, R.drawable.show_stuff, R.drawable.hide_staff));

		View bottomAction = view.findViewById(R.id.bottom_action);

		bottomAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View bottomAction) {
				// The bottom action steps back one level at a time: the warm-milk step first, then
				// the puree, and only then the whole feeding screen.
				if (warmMilkHandler != null) {
					warmMilkHandler.destroy();
					warmMilkHandler = null;
					milkWarm = false;
				} else if (pureeFedding != null) {
					pureeFedding.destroy();
					pureeFedding = null;
				} else {
					feeding.destroyFeeding();
				}
			}
		});

		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		// The drag listener receives the bottom menu height as read at this moment; the value is
		// not updated later.
		dragListener = new MultipleDragListener(this, rootView, bottomMenu.getHeight());

	}

	private void initNapkin(View napkinIcon) {
		napkinIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageView napkin = ImageView.class.cast(rootView.findViewWithTag(NAPKIN));
				// The icon toggles the napkin. With no napkin present, one is created at the left
				// edge, 55% of the way down the root. With a napkin present, it is removed from
				// dragging and from the layout.
				if (napkin == null) {
					napkin = createImage(feeding.getActivity(), NAPKIN, R.drawable.napkin_item, 0, .55);
					rootView.addView(napkin);
					dragListener.addDrag(napkin, false);
				} else {
					dragListener.removeDrag(napkin);
					removeView(NAPKIN);
				}
			}
		});
	}

	private ImageView createImage(Activity activity, String tag, int iconResId, double xPoint, double yPoint) {
		ImageView view = ViewFactory.createImageView(activity, tag, iconResId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// xPoint and yPoint are fractions of the root size. For example, a root 1000 px high with
		// yPoint .55 gives topMargin 550.
		params.leftMargin = (int) (rootView.getWidth() * xPoint);
		params.topMargin = (int) (rootView.getHeight() * yPoint);
		view.setLayoutParams(params);
		return view;
	}
	private ImageView createIcon(Activity activity, String tag, int iconResId) {
		// Builds a 50 dp square icon placed 10 dp from the left and 80 dp from the top, converted
		// to pixels for the screen density.
		int size = DisplayUtils.dpToPx(50, activity.getResources());
		int x = DisplayUtils.dpToPx(10, activity.getResources());
		int y = DisplayUtils.dpToPx(80, activity.getResources());
		ImageView view = ViewFactory.createImageView(activity, tag, iconResId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void onClick(final FoodItem foodItem) {
		if (hasProduct(foodItem)) {
			this.foodItem = foodItem;
			// Clicks the table's toggle button just as a user tap would, before feeding begins.
			rootView.findViewWithTag(FeedBabyHandler.FEEDING_VIEW).findViewById(R.id.toggle_food_items).performClick();
			// Tears down any running helper first, so a new feeding does not run alongside an old
			// one.
			destroyListeners();
			if (foodItem.isConsumable()) {
				// Consumable items do not start feeding here; productConsumed refreshes the list
				// and calls startFeeding.
				feeding.useProduct(foodItem.getProductId());
			} else {
				startFeeding();
			}
		} else {
			feeding.buyProduct(foodItem.getProductId(), foodItem.getTitleId());
		}
	}

	@SuppressLint("InflateParams")
	public void startFeeding() {
		// Cold milk shows the warm-milk step first. Milk uses the same bottle drawable for both
		// states, while water and juice each have a bent variant.
		if (foodItem == FoodItem.MILK) {
			if (milkWarm) {
				bottleFeeding = new BottleFeeding(feeding, rootView, R.drawable.bottle_milk, R.drawable.bottle_milk,
						FeedType.BOTTLE_MILK, dragListener);
			} else {
				View warmMilk = feeding.getActivity().getLayoutInflater().inflate(R.layout.warm_milk, null);
				warmMilkHandler = new WarmMilkHandler(FeedAction.class.cast(feeding), rootView, warmMilk);
			}
		} else if (foodItem == FoodItem.WATER) {
			bottleFeeding = new BottleFeeding(feeding, rootView, R.drawable.bottle_water, R.drawable.bottle_water_bent,
					FeedType.BOTTLE_WATER, dragListener);
		} else if (foodItem == FoodItem.APPLE_JUICE) {
			bottleFeeding = new BottleFeeding(feeding, rootView, R.drawable.juice_bottle, R.drawable.juice_bottle_bent,
					FeedType.BOTTLE_JUICE, dragListener);
		} else if (foodItem == FoodItem.CARROT_PUREE) {
			pureeFedding = new PureeFeeding(feeding, this, rootView, dragListener);
		}

		// Any napkin on screen is removed whenever a feeding begins.
		removeNapkin();
	}

	public void completeFeeding() {
		destroyListeners();
	}

	public void startWarming() {
		milkWarm = true;
	}

	/**
	 * Only the three bottle foods reset their bottle; a rejected puree is not handled here.
	 */
	public void rejectFeed() {
		if (foodItem == FoodItem.MILK) {
			bottleFeeding.moveItemToInitPosition();
		} else if (foodItem == FoodItem.WATER) {
			bottleFeeding.moveItemToInitPosition();
		} else if (foodItem == FoodItem.APPLE_JUICE) {
			bottleFeeding.moveItemToInitPosition();
		}
	}

	private void destroyListeners() {
		destroy(warmMilkHandler);
		destroy(bottleFeeding);
		destroy(pureeFedding);
		// Only the puree reference is cleared, so the bottom action no longer treats a puree as
		// open.
		pureeFedding = null;
	}

	private void destroy(Destroyable toDestroy) {
		if (toDestroy != null) {
			toDestroy.destroy();
		}
	}

	@Override
	public boolean hasProduct(FoodItem foodItem) {
		boolean hasProduct = true;
		// Free items always count as owned. Paid consumables need a quantity above zero, and paid
		// non-consumables need their product id in the user's owned list.
		if (foodItem.isPaid()) {
			UserProfile user = CoreApplication.class.cast(feeding.getActivity().getApplication()).getUserProfile();
			if (foodItem.isConsumable()) {
				hasProduct = user.getProductQuantity(foodItem.getProductId()) > 0 ? true : false;
			} else {
				hasProduct = user.getProductIds().contains(foodItem.getProductId());
			}
		}
		return hasProduct;
	}

	public void productConsumed() {
		updateAdapter();
		startFeeding();
	}

	public void boughtProduct(int productId) {
		updateAdapter();
	}

	private void updateAdapter() {
		RecyclerView recyclerView = RecyclerView.class
				.cast(rootView.findViewById(R.id.feeding));
		// Rebinds every slot so that changed counts and ownership show at once.
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public int getProductCount(FoodItem foodItem) {
		UserProfile user = CoreApplication.class.cast(feeding.getActivity().getApplication()).getUserProfile();
		return user.getProductQuantity(foodItem.getProductId());
	}

	@Override
	public void destroy() {
		// Stops dragging before tearing down helpers and views. Spots are taken off the layout,
		// but the list itself is not cleared.
		dragListener.destroy();
		rootView.findViewById(R.id.food_protect).setVisibility(View.INVISIBLE);
		destroyListeners();
		removeView(FEEDING_VIEW);
		removeView(NAPKIN);
		removeView(NAPKIN_ICON);
		for (View spot : spots) {
			rootView.removeView(spot);
		}
	}

	@Override
	public void addSpot(View spot) {
		rootView.addView(spot);
		spots.add(spot);
	}

	@Override
	public void onDragStart(ImageView drag) {
	}

	@Override
	public void onDrag(ImageView drag, Rect boundries) {
		if (NAPKIN.equals(drag.getTag())) {
			onDragNapkin(boundries);
		}
	}

	@Override
	public void onDragEnd(ImageView drag) {
	}

	@Override
	public void removeNapkin() {
		ImageView napkin = ImageView.class.cast(rootView.findViewWithTag(NAPKIN));
		if (napkin != null) {
			dragListener.removeDrag(napkin);
			removeView(NAPKIN);
		}
	}

	private void onDragNapkin(Rect boundries) {
		boolean all = false;
		Iterator<View> iterator = spots.iterator();
		while (iterator.hasNext()) {
			View spot = iterator.next();
			int x = (int) (spot.getX() + spot.getWidth() / 2);
			int y = (int) (spot.getY() + spot.getHeight() / 2);
			// Once any spot's centre falls inside the napkin rectangle, all stays true for the
			// rest of the loop.
			if (all || boundries.contains(x, y)) {
				all = true;
			}
			if (!clean && boundries.contains(x, y)) {
				all = true;
				// Each fade multiplies alpha by 0.6: 1, 0.6, 0.36, 0.216, 0.13, then 0.078. That
				// last value is below 0.1, so a fresh spot is removed on the fifth wipe.
				spot.setAlpha(spot.getAlpha() * 0.6F);
				if (spot.getAlpha() < 0.1) {
					rootView.removeView(spot);
					// Removing through the iterator keeps the loop over spots valid while the list
					// shrinks.
					iterator.remove();
				}
			}
		}
		// Fires only when the napkin is over a spot and no spots remain, that is, on the wipe that
		// removes the last spot. An empty list with no wipe does not fire.
		if (all && spots.size() == 0) {
			feeding.napkinUsed();
		}
		// Records whether the napkin covered any spot, which the next drag event reads.
		clean = all;
	}

	public void removeView(String tag) {
		// findViewWithTag returns null when no view has the tag, so removing an absent view does
		// nothing.
		View view = rootView.findViewWithTag(tag);
		if (view != null) {
			rootView.removeView(view);
		}
	}

}
