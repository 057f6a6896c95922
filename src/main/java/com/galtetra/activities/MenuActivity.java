/*
 * Builds and removes an overlay menu on top of the baby screen, and keeps the activity title in
 * step with it. showMenu inflates a full-size menu layout into the baby_layout root and adds one
 * row per menu item, with an icon marking submenus or unowned paid items. It then slides the menu
 * in and flags it as shown. closeMenu and hideMenu take menus away again. The shown flag drives
 * the title, which switches between the user's balance and the baby's name, and trackMenuClick
 * reports only taps on leaf items the user can use.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.MenuItem;
import com.galtetra.enums.ToolbarType;
import com.galtetra.listeners.HideMenuListener;
import com.galtetra.listeners.MenuItemClickListener;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.MenuHandler;
import com.pelvelix.R;

import java.util.List;

public abstract class MenuActivity extends UpdateBabyActivity implements ReflectionHandler, MenuHandler {

	/**
	 * True while a menu is on screen; only setMenuShown changes it, and it updates the title at
	 * the same time.
	 */
	private boolean isMenuShown;

	/**
	 * Protected so subclasses can read it; within this class only lockBack writes it.
	 */
	protected boolean lockback;

	@Override
	public void lockBack(boolean value) {
		lockback = value;
	};

	@SuppressLint({ "InflateParams", "NewApi" })
	protected void showMenu(final List<MenuItem> menuItems, boolean isMainMenu) {
		final UserProfile userProfile = ((CoreApplication) getApplication())
				.getUserProfile();

		LayoutInflater inflater = LayoutInflater.from(this);

		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);

		ViewGroup menuLayout = (ViewGroup) inflater.inflate(
				R.layout.menu_layout, null);

		// The menu takes the root's current width and height, so it covers the whole baby screen
		// it is added to.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				rootView.getWidth(), rootView.getHeight());
		menuLayout.setLayoutParams(params);

		rootView.addView(menuLayout);
		ViewGroup menuRootView = (ViewGroup) menuLayout
				.findViewById(R.id.menu_scroll_layout);

		// The main menu's scroll view gets the tag "mainMenu" and submenus get a null tag, so a
		// lookup by tag can tell the two apart.
		menuRootView.setTag(isMainMenu ? "mainMenu" : null);

		ViewGroup parent = (ViewGroup) menuLayout.findViewById(R.id.menu_layout);
		final Goods goods = ((CoreApplication) getApplication()).getGoods();
		int itemsCount = menuItems.size();
		for (int i = 0; i < itemsCount; i++) {
			final MenuItem item = menuItems.get(i);
			final View view = inflater.inflate(R.layout.menu_item, null);
			ImageView expander = (ImageView) view.findViewById(R.id.expander);
			// With no Goods catalog every product counts as non-consumable, so ownership falls
			// back to the profile's product id list.
			boolean isConsumable = goods == null ? false : goods.isProductConsumable(item.getProductId());
			// Submenus get the disclosure arrow. A paid leaf gets the credit icon when it is not
			// owned: a consumable with quantity 0, or a non-consumable whose id is absent from
			// getProductIds. Everything else hides the icon; for example, a paid consumable with
			// quantity 2 shows none.
			if (item.hasChildren()) {
				expander.setBackgroundResource(R.drawable.table_cell_disclosure_indicator);
				expander.setVisibility(View.VISIBLE);
			} else if (item.isPaid()
					&& ((isConsumable && userProfile
							.getProductQuantity(item.getProductId()) == 0) || (!isConsumable && userProfile
							.getProductIds().indexOf(item.getProductId()) < 0))) {
				expander.setBackgroundResource(R.drawable.credit);
				// The credit drawable is shown at a fixed 25 by 26 size instead of the row's
				// default.
				expander.getLayoutParams().width = 25;
				expander.getLayoutParams().height = 26;
				expander.setVisibility(View.VISIBLE);
			} else {
				expander.setVisibility(View.GONE);
			}

			TextView button = TextView.class.cast(view
					.findViewById(R.id.menu_item));
			button.setText(item.getTitleId());
			view.findViewById(R.id.menu_button).setOnClickListener(
					new MenuItemClickListener(this, item));
			// The content description repeats the title for accessibility services.
			view.findViewById(R.id.menu_button).setContentDescription(
					getString(item.getTitleId()));

			parent.addView(view);
		}

		// Main menus slide up; submenus use the slide_left animation.
		Animation animationSlideIn = AnimationUtils.loadAnimation(this,
				isMainMenu ? R.anim.slide_up : R.anim.slide_left);
		menuLayout.startAnimation(animationSlideIn);
		// Called last, so the balance title appears only after the menu is built.
		setMenuShown(true);
	}

	protected void hideMenu(final View view, int animId) {
		Animation animationSlideOut = AnimationUtils
				.loadAnimation(this, animId);
		// The view is passed to HideMenuListener, which receives the slide-out animation's
		// callbacks.
		animationSlideOut.setAnimationListener(new HideMenuListener(view));
		view.startAnimation(animationSlideOut);
	};

	@Override
	public void closeMenu() {
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		int count = rootView.getChildCount();
		// The flag and title change even when no menu view is found.
		setMenuShown(false);
		// Walks children from last to first, so removals don't shift indexes still to be visited;
		// index 0 is never checked, so the root's first child stays.
		for (int i = count - 1; i > 0; i--) {
			View view = rootView.getChildAt(i);

			if (view.getId() == R.id.menu_scroll_layout) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}

	@Override
	public void trackMenuClick(final MenuItem item) {
		List<Integer> products = getUserProfile().getProductIds();
		// Tracks a tap only on leaf items that are free or whose product id is in the profile's
		// list; items with children are never tracked.
		if (!item.hasChildren()
				&& (!item.isPaid() || item.isPaid()
						&& products.indexOf(item.getProductId()) >= 0)) {
			trackEvent("Baby", "Action", item.name());
		}
	}

	@Override
	public UserProfile getUserProfile() {
		return ((CoreApplication) getApplication()).getUserProfile();
	}

	public boolean isMenuShown() {
		return isMenuShown;
	}

	protected void setMenuShown(boolean isMenuShown) {
		this.isMenuShown = isMenuShown;
		if (isMenuShown) {
			int balance = getUserProfile().getBalance();
			// The balance is formatted into the R.string.balance text.
			setTitle(getString(R.string.balance, balance));
		} else {
			setTitle(baby.getName());
		}
	}

	protected void showToolbar(ToolbarType toolbarType) {
		RelativeLayout menuContainer = (RelativeLayout) findViewById(R.id.menu_container);
		ToolbarType[] values = ToolbarType.values();
		// Each toolbar type's tagged view in menu_container is set visible only if it is the
		// requested type, and GONE otherwise.
		for (ToolbarType innerType : values) {
			View toolbar = ControlUtils.findViewByTag(menuContainer,
					innerType.getTag());
			toolbar.setVisibility(innerType == toolbarType ? View.VISIBLE
					: View.GONE);
		}
	}
}
