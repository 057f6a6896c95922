/*
 * Abstract activity base that turns toolbar buttons and menu choices into actions on the shared
 * baby: kissing, tickling, speech animations, dundling, moving between locations, taking the baby
 * in arms, buying paid items and hiring a nanny. Annotations bind each public handler to a toolbar
 * button, a menu action or a finished async task; a BeforeClickHandler for an action prepares an
 * animation or state and the ClickHandler for the same action carries it out. Paid items go
 * through isItemBought, then showBuyProductDialog and BuyProductAsyncTask, and the result comes
 * back to onProductBought. Every location change ends in setLocation, which notifies, traces time
 * spent outside and refreshes the background. Hiring goes hireNanny, hireNannyAction, onHireNanny,
 * startNanny, and the nanny's handler is torn down in dismissNanny or onDestroy.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.AdsManager;
import com.galtetra.CoreApplication;
import com.galtetra.Preferences;
import com.galtetra.annotations.BeforeClickHandler;
import com.galtetra.annotations.ClickHandler;
import com.galtetra.annotations.PostExecute;
import com.galtetra.annotations.ToolbarClickHandler;
import com.galtetra.controls.HireNannyComponent;
import com.galtetra.entities.Baby;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.ClothesType;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.Gender;
import com.galtetra.enums.Location;
import com.galtetra.enums.MenuItem;
import com.galtetra.enums.Mood;
import com.galtetra.enums.ToolbarType;
import com.galtetra.enums.Toy;
import com.galtetra.handlers.BabyPopupManager;
import com.galtetra.handlers.CancelChallenge;
import com.galtetra.handlers.DundleHandler;
import com.galtetra.handlers.MassageHandler;
import com.galtetra.handlers.KissAnimationHandler;
import com.galtetra.handlers.NannyHandler;
import com.galtetra.handlers.SleepHandler;
import com.galtetra.interfaces.Cancelable;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.MultiChoice;
import com.galtetra.interfaces.Nanny;
import com.galtetra.listeners.MenuItemClickListener;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BuyProductAsyncTask;
import com.galtetra.service.tasks.HireNannyAsyncTask;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ToolbarButton;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class ActionActivity extends StoreActivity implements Nanny {

	/**
	 * Product ids of the paid items whose purchase results onProductBought acts on; results for
	 * any other product id are ignored in this class.
	 */
	private static final Integer[] PRODUCTS = { MenuItem.LAKE.getProductId(), MenuItem.GARDEN.getProductId(),
			MenuItem.TICKLE.getProductId(), MenuItem.SAY_MAMA.getProductId(), MenuItem.SAY_HI.getProductId() };

	/**
	 * Replaced by dundle on each use and destroyed either when its challenge is cancelled or in
	 * onDestroy.
	 */
	protected DundleHandler dundleHandler;

	protected MassageHandler massageHandler;

	protected SleepHandler sleepHandler;

	protected BabyPopupManager popupManager;

	/**
	 * Non-null only while a nanny works: startNanny creates it at most once and dismissNanny
	 * destroys it and sets it back to null.
	 */
	protected NannyHandler nannyHandler;

	protected AdsManager adsManager;

	/**
	 * May stay null, so startNanny and dismissNanny check it before touching the fast forward
	 * item.
	 */
	protected Menu menu;

	/**
	 * Raised only while startNanny resets the baby's state, then lowered again at the end of that
	 * method.
	 */
	protected boolean disableLog;

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaPlayer = new MediaPlayer();
		soundPool = new HashMap<>();
	}

	@ToolbarClickHandler(button = ToolbarButton.HOME)
	public void toolbarHome() {
		backHome();
	}

	@ToolbarClickHandler(button = ToolbarButton.LOCATIONS)
	public void toolbarLocations() {

		// Offers only the locations the baby is not in now, through putLocation; for example at
		// LAKE the menu shows GARDEN and PLAYGROUND. The park has its own toolbar button.
		List<MenuItem> locationItems = new ArrayList<MenuItem>();

		putLocation(locationItems, Location.LAKE, MenuItem.LAKE);
		putLocation(locationItems, Location.GARDEN, MenuItem.GARDEN);
		putLocation(locationItems, Location.PLAYGROUND, MenuItem.PLAYGROUND);

		showMenu(locationItems, true);
	}

	@ToolbarClickHandler(button = ToolbarButton.PARK)
	public void toolbarPark() {
		moveToLocation(Location.PARK);
	}

	@ToolbarClickHandler(button = ToolbarButton.IN_ARMS)
	public void toolbarInArms() {
		takeBabyInArms();
	}

	@ToolbarClickHandler(button = ToolbarButton.BACK)
	public void toolbarBack() {
		// A held baby is put down first; only a baby that is not held returns to its previous
		// location.
		if (baby.inArms()) {
			putBabyBack();
		} else {
			moveToLocation(baby.getPreviousLocation());
		}
	}

	@ToolbarClickHandler(button = ToolbarButton.LOCATION_ACTIONS)
	public void toolbarActions() {

		// The arms item toggles with the current state, and DUNDLE is offered only while the baby
		// is held.
		MenuItem armsItem = baby.inArms() ? MenuItem.PUT_BABY_BACK : MenuItem.TAKE_BABY_IN_ARMS;
		MenuItem[] items;

		if (baby.inArms()) {
			items = new MenuItem[] { MenuItem.KISS_BABY, MenuItem.TICKLE, MenuItem.SAY_MAMA, MenuItem.SAY_HI,
					MenuItem.DUNDLE, armsItem, MenuItem.COME_BACK_HOME };
		} else {
			items = new MenuItem[] { MenuItem.KISS_BABY, MenuItem.TICKLE, MenuItem.SAY_MAMA, MenuItem.SAY_HI, armsItem,
					MenuItem.COME_BACK_HOME };
		}

		showMenu(Arrays.asList(items), true);
	}

	@ToolbarClickHandler(button = ToolbarButton.LOCATION_CARE)
	public void toolbarCare() {
		MenuItem[] items = { MenuItem.WAKE_UP, MenuItem.FEED_BABY, MenuItem.BURP };
		showMenu(Arrays.asList(items), true);
	}

	@ToolbarClickHandler(button = ToolbarButton.LOCATION_TOYS)
	public void toolbarToys() {
		// The pacifier entry toggles between giving and taking away, depending on whether the baby
		// has one now.
		MenuItem item = baby.hasPacifier() ? MenuItem.TAKE_AWAY_PACIFIER : MenuItem.GIVE_PACIFIER;
		MenuItem[] items = { MenuItem.SHAKE_RATTLE, MenuItem.GIVE_TOY, MenuItem.SING_LULLABY, item, MenuItem.LULL };
		showMenu(Arrays.asList(items), true);
	}

	private void putLocation(List<MenuItem> locationItems, Location location, MenuItem menuItem) {
		if (baby.getLocation() != location) {
			locationItems.add(menuItem);
		}
	}

	@BeforeClickHandler(action = MenuItem.KISS_BABY)
	public void kissBaby() {

		ImageView face = (ImageView) findViewById(R.id.face);
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.body_container);

		// Targets a point three quarters across and down the face from its top-left corner, in
		// integer pixels; a face at left 100 with measured width 80 gives x = 100 + 240 / 4 = 160.
		int x = face.getLeft() + face.getMeasuredWidth() * 3 / 4;
		int y = face.getTop() + face.getMeasuredHeight() * 3 / 4;

		new KissAnimationHandler(this, parent, x, y);
	}

	@ClickHandler(action = MenuItem.KISS_BABY)
	public void onKissedBaby() {
		// The kiss time is stored only when none exists or the stored one is more than 30 minutes
		// (1,800,000 ms) old, so kisses within that window keep the earlier time.
		if (baby.getKissDate() == null
				|| Calendar.getInstance().getTimeInMillis() - baby.getKissDate().getTime() > 30 * 60 * 1000) {
			baby.setKissDate(Calendar.getInstance().getTime());
		}
		showActionNotification(R.string.kiss_log_message);
	}

	@BeforeClickHandler(action = MenuItem.TICKLE)
	public void prepareTickle(MenuItem menuItem) {
		// Same test as isItemBought; an unbought tickle gets no toy here, and the click handler
		// then offers the purchase instead.
		if (!menuItem.isPaid() || getUserProfile().getProductIds().contains(menuItem.getProductId())) {
			baby.giveToy(Toy.TICKLE);
		}
	}

	@ClickHandler(action = MenuItem.TICKLE)
	public void tickleBaby(MenuItem menuItem) {
		// Unbought items close the menu and open the buy dialog; bought ones just log the tickle.
		if (!isItemBought(menuItem)) {
			closeMenu();
			showBuyProductDialog(menuItem.getProductId(), R.string.tickle);
		} else {
			tickleBaby();
		}
	}

	private void tickleBaby() {
		showActionNotification(R.string.tickle_log_message);
	}

	@ClickHandler(action = MenuItem.SAY_MAMA)
	public void sayMama(MenuItem menuItem) {
		if (!isItemBought(menuItem)) {
			closeMenu();
			showBuyProductDialog(menuItem.getProductId(), R.string.say_mama);
		} else {
			sayMama();
			// Stops the emotion animation set as the background by blinkMouth; the background must
			// be an AnimationDrawable for this cast.
			ImageView emotion = (ImageView) findViewById(R.id.emotion);
			AnimationDrawable animation = (AnimationDrawable) emotion.getBackground();
			animation.stop();
		}
	}

	@SuppressLint("DefaultLocale")
	@BeforeClickHandler(action = MenuItem.SAY_MAMA)
	public void blinkMouth(MenuItem menuItem) {
		// Only bought paid items animate; the free case is not handled here.
		if (menuItem.isPaid() && getUserProfile().getProductIds().indexOf(menuItem.getProductId()) >= 0) {

			ImageView emotion = (ImageView) findViewById(R.id.emotion);
			String age = BabyUtils.getAgeRange(baby);
			String race = baby.getRace().name().toLowerCase();

			// Drawable names are built as emotion_<race>_<mood>_<age range> and looked up by name
			// at run time, so a drawable must exist for each race and age range; getIdentifier
			// returns 0 for a missing name.
			String emotionNormal = String.format("emotion_%s_%s_%s", race, Mood.NORMAL.toString().toLowerCase(), age);
			String emotionHappy = String.format("emotion_%s_%s_%s", race, Mood.VERY_HAPPY.toString().toLowerCase(), age);

			int resourceIdNormal = getResources().getIdentifier(emotionNormal, "drawable", getPackageName());
			int resourceIdHappy = getResources().getIdentifier(emotionHappy, "drawable", getPackageName());

			AnimationDrawable animationList = new AnimationDrawable();
			Drawable frameNormal = ContextCompat.getDrawable(getActivity(), resourceIdNormal);
			Drawable frameHappy = ContextCompat.getDrawable(getActivity(), resourceIdHappy);

			// Eleven durations alternate the two faces starting with normal: normal 400 ms, happy
			// 200 ms, normal 2500 ms and so on, ending on normal for 1000 ms, 6600 ms in all.
			addFrames(animationList, frameNormal, frameHappy, 400, 200, 2500, 200, 500, 200, 1000, 200, 200, 200, 1000);
			emotion.setBackgroundDrawable(animationList);

			final AnimationDrawable animation = (AnimationDrawable) emotion.getBackground();

			Handler handler = new Handler();
			// Start is posted 100 ms later on this thread's looper; setOneShot(true) makes the
			// animation stop at its last frame rather than loop.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animation.start();
					animation.setOneShot(true);
				}
			}, 100);
		}
	}

	private void sayMama() {
		showActionNotification(R.string.say_mama_log_message);
	}

	@BeforeClickHandler(action = MenuItem.SAY_HI)
	public void sayHiAnimation(MenuItem menuItem) {
		if (isItemBought(menuItem)) {
			// Passes only the name prefix; blinkMounth appends the race and age range.
			blinkMounth("say_hi_animation_");
		}
	}

	@ClickHandler(action = MenuItem.SAY_HI)
	public void sayHi(MenuItem menuItem) {
		if (!isItemBought(menuItem)) {
			closeMenu();
			showBuyProductDialog(menuItem.getProductId(), R.string.say_hi);
		} else {
			closeMenu();
			// Closes the menu, plays the sound, logs, then stops the mouth animation started by
			// sayHiAnimation.
			playResource(R.raw.say_hi);
			showActionNotification(R.string.say_hi_log);
			ImageView emotion = (ImageView) findViewById(R.id.emotion);
			AnimationDrawable animation = (AnimationDrawable) emotion.getBackground();
			animation.stop();
		}
	}

	@ClickHandler(action = MenuItem.SAY_BOO)
	public void sayBoo() {
		closeMenu();
		// Unlike SAY_HI and SAY_MAMA, the boo animation starts here in the click handler itself.
		blinkMounth("say_boo_");
		playResource(R.raw.say_boo);
		showActionNotification(R.string.boo_log);
		ImageView emotion = (ImageView) findViewById(R.id.emotion);
		AnimationDrawable animation = (AnimationDrawable) emotion.getBackground();
		animation.stop();
	}

	@ClickHandler(action = MenuItem.DUNDLE)
	public void dundle(MenuItem menuItem) {
		closeMenu();

		final View body = findViewById(R.id.body_container);
		final View front = findViewById(R.id.baby_cover);
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);

		dundleHandler = new DundleHandler(this, rootView, body, front);
		// The cancel callback reads the dundleHandler field when it runs, so it destroys whichever
		// handler is stored at that moment.
		new CancelChallenge(this, rootView, new Cancelable() {
			@Override
			public void cancel() {
				dundleHandler.destroy();
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void blinkMounth(final String animationName) {
		final ImageView emotion = (ImageView) findViewById(R.id.emotion);
		String age = BabyUtils.getAgeRange(baby);
		// Resource name is the prefix plus the lower-cased race, an underscore and the age range,
		// for example "say_boo_" + race + "_" + age.
		int resource = getResources().getIdentifier(
				animationName + baby.getRace().name().toLowerCase() + "_" + age, "drawable", getPackageName());

		emotion.setBackgroundResource(resource);
		final AnimationDrawable animation = (AnimationDrawable) emotion.getBackground();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animation.start();
				animation.setOneShot(true);
			}
		}, 100);
	}

	@SuppressLint("InflateParams")
	@ClickHandler(action = MenuItem.HIRE_NANNY)
	public void hireNanny() {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		ViewGroup menuLayout = (ViewGroup) inflater.inflate(R.layout.menu_layout, null);

		// The overlay takes the baby layout's current size in pixels; both the inflated root and
		// its inner menu_layout get that size, and the same params are reused for the component.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
		menuLayout.setLayoutParams(params);
		rootView.addView(menuLayout);

		ViewGroup parent = (ViewGroup) menuLayout.findViewById(R.id.menu_layout);

		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) parent.getLayoutParams();
		frameParams.width = rootView.getWidth();
		frameParams.height = rootView.getHeight();
		parent.setLayoutParams(frameParams);

		HireNannyComponent view = new HireNannyComponent(this);
		parent.addView(view, params);

		// Confirming in the component dispatches HIRE_NANNY_ACTION, which lands in
		// hireNannyAction.
		view.setClickListener(new MenuItemClickListener(this, MenuItem.HIRE_NANNY_ACTION));

		Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_left);

		menuLayout.startAnimation(slideUp);
	}

	@ClickHandler(action = MenuItem.HIRE_NANNY_ACTION)
	public void hireNannyAction() {
		// Reaches the component as the parent of its credits_layout view, so that view must be a
		// direct child of HireNannyComponent.
		HireNannyComponent hireNanny = (HireNannyComponent) findViewById(R.id.credits_layout).getParent();
		int value = hireNanny.getValue();
		spinner.show();
		// The spinner shown here is dismissed in onHireNanny once the task returns.
		new HireNannyAsyncTask(this, true).execute(value);
	}

	@ClickHandler(action = MenuItem.PUT_INTO_CRADLE)
	public void putIntoCradle() {
		setLocation(Location.CRADLE);
	}

	@ClickHandler(action = MenuItem.GET_OUT_OF_CRADLE)
	public void getOutOfCradle() {
		// Restores wherever the baby was before the cradle.
		setLocation(baby.getPreviousLocation());
	}

	@ClickHandler(action = MenuItem.TAKE_BABY_IN_ARMS)
	public void takeBabyInArms() {
		setInArms(true);
		// Refreshes the background even when setInArms found no change.
		setLocationBackground();
	}

	@ClickHandler(action = MenuItem.PUT_BABY_BACK)
	public void putBabyBack() {
		setInArms(false);
		setLocationBackground();
	}

	@ClickHandler(action = MenuItem.TAKE_FOR_A_WALK)
	public void takeForaWalk() {
		showMenu(MenuItem.getSubItems(MenuItem.TAKE_FOR_A_WALK, baby), false);
	}

	@ClickHandler(action = MenuItem.PLAYGROUND)
	public void playground(MenuItem menuItem) {
		moveToLocation(Location.PLAYGROUND);
	}

	@ClickHandler(action = MenuItem.LAKE)
	public void lake(MenuItem menuItem) {
		openLocation(menuItem, R.string.lake, Location.LAKE);
	}

	@ClickHandler(action = MenuItem.GARDEN)
	public void garden(MenuItem menuItem) {
		openLocation(menuItem, R.string.garden, Location.GARDEN);
	}

	private void openLocation(MenuItem menuItem, int titleId, Location location) {

		// The menu closes before either branch, so the buy dialog and the move both start from a
		// clear screen.
		closeMenu();

		if (!isItemBought(menuItem)) {
			showBuyProductDialog(menuItem.getProductId(), titleId);
		} else {
			moveToLocation(location);
		}
	}

	protected void showBuyProductDialog(final int productId, final int titleId) {
		ChoiceDialog choiceDialog = new ChoiceDialog() {

			@Override
			public void onPositiveChoice() {
				spinner.show();
				// The purchase runs in the background; its result arrives in onProductBought,
				// which dismisses this spinner.
				new BuyProductAsyncTask(ActionActivity.this, true).execute(productId, titleId);
			}
		};

		Goods goods = CoreApplication.class.cast(getApplication()).getGoods();
		// The price comes from the application's Goods and is formatted into the buy_clothing
		// text.
		String message = getString(R.string.buy_clothing, goods.getProductPrice(productId));

		showChoiceDialog(getString(titleId), message, R.string.buy, R.string.cancel, choiceDialog);
	}

	protected boolean isItemBought(MenuItem menuItem) {
		// Free items always count as bought; paid ones need their product id in the user's product
		// ids.
		return !menuItem.isPaid() || getUserProfile().getProductIds().indexOf(menuItem.getProductId()) >= 0;
	}

	public boolean hasProduct(int productId) {
		UserProfile user = CoreApplication.class.cast(getApplication()).getUserProfile();
		boolean hasProduct = user.getProductIds().contains(productId);
		// Unlike isItemBought, this reads the profile from the application and also accepts a
		// positive stored quantity for the product.
		return hasProduct || user.getProductQuantity(productId) > 0;
	}

	@PostExecute(executeClass = BuyProductAsyncTask.class)
	public void onProductBought(BuyProductAsyncTask asyncTask) {
		spinner.dismiss();

		if (Arrays.asList(PRODUCTS).contains(asyncTask.getProductId())) {

			Response response = asyncTask.getResult();

			// A response with a type is an error: "balance_error" shows the no-credits text, any
			// other type the server's message.
			if (response != null && response.getType() != null) {
				String message = "balance_error".equals(response.getType()) ? getString(R.string.no_credits) : response
						.getMessage();
				showCreditsDialog(message);
			} else {

				MenuItem item = MenuItem.getMenuItem(asyncTask.getProductId());
				acceptPurchase(asyncTask.getProductId(), response, item.name(), item.getTitleId());

				// Only LAKE and GARDEN move the baby after a purchase; tickle and the speech items
				// are just recorded.
				if (asyncTask.getProductId() == MenuItem.LAKE.getProductId()) {
					moveToLocation(Location.LAKE);
				} else if (asyncTask.getProductId() == MenuItem.GARDEN.getProductId()) {
					moveToLocation(Location.GARDEN);
				}
			}
		}
	}

	private void moveToLocation(final Location location) {

		// The warning stays off once the user has chosen not to see it again under this preference
		// key.
		boolean dontShowDialog = CoreApplication.getPreferences().getBoolean("dontShowColdOutsideDialog");

		// Warns only when going from an inside location to an outside one while undressed; the
		// positive choice does nothing, so the move is dropped, while negative and neutral both go
		// ahead.
		if (!dontShowDialog && !baby.getLocation().isOutside() && location.isOutside() && isUnDressed()) {

			MultiChoice dialog = new MultiChoice() {

				@Override
				public void onPositiveChoice() {
				}

				@Override
				public void onNegativeChoice() {
					confirmMoveToLocation(location);
				}

				@Override
				public void onNeutralChoice() {
					confirmMoveToLocation(location);
				}
			};

			showHintDialog("dontShowColdOutsideDialog", R.string.dssease_warning_outwear, null, dialog);

		} else {
			confirmMoveToLocation(location);
		}
	}

	private void confirmMoveToLocation(Location location) {
		// Stops the old location's sound before switching and starting the new location's sound,
		// so the two never play together.
		stopPlayingBackground();
		setLocation(location);
		playResource(location.getSoundId(), true);
		checkLocationReminder(location);

		// Unlike the warning, this also applies when moving from one outside location to another.
		if (location.isOutside() && isUnDressed()) {
			showActionNotification(R.string.cold_outside);
			fallSick();
		}

		checkCrying(baby);
	}

	private boolean isUnDressed() {
		// Undressed means naked, in a diaper only, or wearing clothes of the underwear type.
		return baby.getClothing() == Clothing.NAKED || baby.getClothing() == Clothing.DIAPER
				|| (baby.getClothing() == Clothing.WEAR && baby.getClothingType() == ClothesType.UNDERWEAR);
	}

	abstract protected void checkCrying(Baby baby);

	protected void setToolbar(Location location, boolean inArms) {

		// The park always uses the in-arms toolbar, as does any outside location while the baby is
		// held; other outside locations get LOCATION, inside ones GAME.
		if (location == Location.PARK || (location.isOutside() && inArms)) {
			showToolbar(ToolbarType.IN_ARMS);
		} else if (location.isOutside()) {
			showToolbar(ToolbarType.LOCATION);
		} else {
			showToolbar(ToolbarType.GAME);
		}
	}

	private void checkLocationReminder(Location location) {

		if (location.isOutside()) {

			Preferences preferences = CoreApplication.getPreferences();

			// Counts consecutive park visits: a second park move in a row shows the hint, while
			// any other outside move, or a park move after the hint is disabled, resets the count
			// to 0. Inside moves leave it unchanged.
			int counter = 0;

			if (location == Location.PARK && !preferences.getBoolean("dontShowParkNotification")) {
				counter = baby.getParkLocationCounter() + 1;
				if (counter >= 2) {
					showHintDialog("dontShowParkNotification", R.string.park_reminder);
				}
			}

			baby.setParkLocationCounter(counter);
		}
	}

	@ClickHandler(action = MenuItem.COME_BACK_HOME)
	public void backHome() {
		// Returns home directly, without the cold warning, then shows the game toolbar and an ad.
		stopPlayingBackground();
		setLocation(Location.ROOM);
		showToolbar(ToolbarType.GAME);
		adsManager.show();
		checkCrying(baby);
	}

	abstract protected void setInDiaper(boolean inDiaper);

	protected void setLocation(Location location) {
		// Notifies and traces only on a real change, and a title id of 0 skips the notification;
		// the background is refreshed in every case.
		if (baby.getLocation() != location) {
			if (location.getTitleId() != 0) {
				String message = getString(R.string.now_in, getString(location.getTitleId()));
				showActionNotification(message);
			}
			traceLocation(location);
		}

		// Putting a held baby into the cradle takes it out of the arms first.
		if (location == Location.CRADLE && baby.inArms()) {
			setInArms(false);
		}

		baby.setLocation(location);
		setLocationBackground();
	}

	private void traceLocation(Location location) {
		Calendar now = Calendar.getInstance();

		// Runs before baby.setLocation, so getLocation is still the old location. Going outside
		// records a start time; leaving an outside location reports the seconds spent there, for
		// example 90,000 ms gives 90, then drops that entry and starts a new one if the target is
		// also outside.
		if (!baby.getLocation().isOutside() && location.isOutside()) {
			baby.putTraceLocation(location.name(), now.getTime());
		} else if (baby.getLocation().isOutside()) {
			Date time = baby.getTraceLocation(baby.getLocation().name());
			if (time != null) {
				long diff = (now.getTimeInMillis() - time.getTime()) / 1000;
				trackEvent("Baby", "Relocate", baby.getLocation().name(), diff);
			}
			baby.removeTraceLocation(baby.getLocation().name());
			if (location.isOutside()) {
				baby.putTraceLocation(location.name(), Calendar.getInstance().getTime());
			}
		}
	}

	abstract protected void setDiaperResource(Baby baby, int diaperTypeId);

	protected void setInArms(boolean inArms) {
		// Repeating the current state does nothing: no notification and no crying check.
		if (baby.inArms() != inArms) {
			showActionNotification(inArms ? R.string.now_in_arms : R.string.was_put_back);
			baby.setInArms(inArms);
			checkCrying(baby);
		}
	}

	@PostExecute(executeClass = HireNannyAsyncTask.class)
	public void onHireNanny(HireNannyAsyncTask asyncTask) {
		spinner.dismiss();
		closeMenu();

		Response response = asyncTask.getResult();

		// Same error handling as purchases; a null response or one that is not a success only
		// closes the spinner and menu.
		if (response != null && response.getType() != null) {
			String message = "balance_error".equals(response.getType()) ? getString(R.string.not_enough_credits_for_nanny) : response
					.getMessage();
			showCreditsDialog(message);
		} else {
			if (response != null && response.isSuccess()) {

				int time = asyncTask.getTime();
				Goods goods = CoreApplication.class.cast(getApplication()).getGoods();
				int price = goods.getNannyCredits(time);

				updateUserProfile(response.getBalance(), null, null, null, price, MenuItem.HIRE_NANNY.name());

				baby.setNannyHired(true);
				// The nanny leaves after time hours of play time; 2 hours adds 7,200,000 ms to
				// timePlayed.
				baby.setNannyLeaveTime(baby.timePlayed + time * 3600 * 1000);
				showActionNotification(R.string.nanny_hired);

				startNanny(time * 3600 * 1000);
				popupManager.onNannyHired();
			}
		}
	}

	protected void startNanny(int time) {
		// Fast forward is unchecked and disabled while the nanny works; dismissNanny only enables
		// it again.
		if (menu != null) {
			menu.findItem(R.id.fast_forward).setChecked(false);
			menu.findItem(R.id.fast_forward).setEnabled(false);
			menu.findItem(R.id.fast_forward).setIcon(R.drawable.game_clock_normal);
		}

		baby.updateInterval = 1000;
		disableLog = true;

		setMood(baby, Mood.NORMAL, false);

		// Resets the baby for the nanny: wakes it, puts a naked baby in a diaper, puts a held baby
		// down and takes away the pacifier.
		baby.setPropertiesForNanny();

		if (baby.isAsleep()) {
			wakeUp();
		}

		if (baby.getClothing() == Clothing.NAKED) {
			setInDiaper(true);
		}

		if (baby.inArms()) {
			setInArms(false);
			setLocationBackground();
		}

		if (baby.hasPacifier()) {
			giveUpPacifier();
		}

		setDiaperResource(baby, 3);
		disableLog = false;
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);

		// A running nanny keeps its handler, so a second call does not create another one.
		if (nannyHandler == null) {
			nannyHandler = new NannyHandler(this, rootView, time);
		}
	}

	@Override
	public void dismissNanny() {
		baby.setNannyHired(false);
		if (menu != null) {
			menu.findItem(R.id.fast_forward).setEnabled(true);
		}
		String message = getString(R.string.nanny_leave_message,
				getString(baby.getGender() == Gender.BOY ? R.string.him : R.string.her));
		showActionNotification(message);
		destroy(nannyHandler);
		nannyHandler = null;
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		// Removes the nanny's view, found in the baby layout by the tag "nannyTag".
		rootView.removeView(ControlUtils.findViewByTag(rootView, "nannyTag"));

		popupManager.onNannyDismissed();
	}

	/**
	 * Hands the baby layout's touches back to the massage when a challenge that took them ends.
	 */
	public void listenForMassage() {
		findViewById(R.id.baby_layout).setOnTouchListener(massageHandler);
	}

	protected void destroy(Destroyable destroyItem) {
		// Null is allowed, so handlers that were never created can be passed.
		if (destroyItem != null) {
			destroyItem.destroy();
		}
	}

	protected void addFrames(AnimationDrawable animation, Drawable firstFrame, Drawable secondFrame, int... frameTimes) {
		for (int i = 0; i < frameTimes.length; i++) {
			// Even indexes get the first frame and odd ones the second, so frameTimes sets the
			// length of each alternating frame.
			animation.addFrame(i % 2 == 0 ? firstFrame : secondFrame, frameTimes[i]);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroy(sleepHandler);
		destroy(nannyHandler);
		destroy(dundleHandler);
		// popupManager is destroyed without a null check, so it must have been set before the
		// activity is destroyed.
		popupManager.destroy();
	}

}
