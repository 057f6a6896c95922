/*
 * A row of selectable baby sets for the current level. It finds its image and container views
 * anywhere in its own view tree by id. It pairs the i-th found view with the i-th set returned by
 * BabySet.filterByLevel. Tapping a container stores that set as the selection and redraws the
 * mark, image and accessibility text of every entry. The layout is built on the first layout pass
 * and rebuilt when the level changes.
 */
package com.galtetra.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtetra.enums.BabySet;
import com.galtetra.enums.Level;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.List;

public class BabySetLayout extends LinearLayout {
	
	/**
	 * Guards onLayout so prepareLayout runs on the first layout pass only, not on every later
	 * relayout.
	 */
	private boolean initialized;
	
	private BabySet babySet;
	
	private Level level = Level.LEVEL_ONE;
	
	private Context context;

	public BabySetLayout(Context context) {
		super(context);
		this.context = context;
	}

	public BabySetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Setup waits for the first layout pass, when the child views can be searched by id.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!initialized) {
			initialized = true;
			prepareLayout();
		}
	}

	/**
	 * Rebuilds only when the level really changes. The rebuild also resets the selection to the
	 * first set of the new level.
	 */
	public void setLevel(final Level level) {
		if (this.level != level) {
			this.level = level;
			prepareLayout();
		}
	}

	public BabySet getBabySet() {
		return babySet;
	}	
	
	/**
	 * The filtered list must hold at least as many sets as there are baby_set images and
	 * containers, or get(i) throws. An empty list fails at the final get(0).
	 */
	private void prepareLayout() {
		List<View> children = new ArrayList<View>();
		findViewById(children, this, R.id.baby_set);
		final List<BabySet> babySet = BabySet.filterByLevel(level);
		for (int i = 0; i < children.size(); i++) {
			ImageView child = ImageView.class.cast(children.get(i));
			final BabySet babySetItem = babySet.get(i);
			child.setImageResource(babySetItem.getImageId());
		}
		List<View> containers = new ArrayList<View>();
		findViewById(containers, this, R.id.baby_set_container);
		for (int i = 0; i < containers.size(); i++) {
			ViewGroup parent = ViewGroup.class.cast(containers.get(i));
			final BabySet babySetItem = babySet.get(i);
			// Each listener captures its own final babySetItem, so a tap selects the set at that
			// container's index.
			parent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectBabySet(babySetItem);
				}
			});
		}
		// The first set of the level is selected by default, so getBabySet returns non-null after
		// setup.
		selectBabySet(babySet.get(0));
	}

	/**
	 * Sets are compared by reference. The chosen entry shows its mark and selected image, and
	 * every other entry hides its mark and falls back to its normal image.
	 */
	private void selectBabySet(BabySet babySetItem) {
		this.babySet = babySetItem;
		List<View> containers = new ArrayList<View>();
		findViewById(containers, this, R.id.baby_set_container);
		final List<BabySet> babySetList = BabySet.filterByLevel(level);
		for (int i = 0; i < containers.size(); i++) {
			BabySet babySet = babySetList.get(i);
			ViewGroup parent = ViewGroup.class.cast(containers.get(i));
			View mark = parent.findViewById(R.id.baby_set_mark);
			ImageView babyImage = ImageView.class.cast(parent.findViewById(R.id.baby_set));
			mark.setVisibility(babySetItem == babySet ? VISIBLE : INVISIBLE);
			babyImage.setImageResource(babySetItem == babySet ? babySet.getSelectedImageId() : babySet.getImageId());
			// Sets the content description to "race,gender", built from each set's string
			// resources, so screen readers can tell the entries apart.
			String race = context.getString(babySet.getRace().getTitleId());
			String gender = context.getString(babySet.getGender().getTitleId());
			babyImage.setContentDescription(String.format("%s,%s", race, gender));
		}
	}

	/**
	 * Depth-first search that collects every descendant with the given id in child order. A view
	 * that matches is not searched further, so nested views with the same id inside it are
	 * skipped.
	 */
	private void findViewById(List<View> list, ViewGroup viewGroup, int id) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = viewGroup.getChildAt(i);
			if (child.getId() == id) {
				list.add(child);
			} else if (ViewGroup.class.isInstance(child)) {
				findViewById(list, ViewGroup.class.cast(child), id);
			}
		}
	}

}
