/*
 * Runs the baby-care actions of the activity: feeding, water and juice bottles, bathing,
 * temperature checks, medicine, calling the doctor and burping. Menu clicks reach the methods
 * marked ClickHandler or BeforeClickHandler, and each creates a handler over the baby_layout view.
 * That handler is the automatic variant when accessibility is enabled and the gesture variant
 * otherwise. Handlers report back through the implemented interfaces, such as onPrepareFeeding,
 * startBathe, completeBath and temperatureMeasured, which update the baby and tear the handler
 * down. Purchases and product use run as async tasks whose results arrive in the PostExecute
 * methods. The handler fields are the shared state between the method that starts an action and
 * the callback that ends it.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.BeforeClickHandler;
import com.galtetra.annotations.ClickHandler;
import com.galtetra.annotations.PostExecute;
import com.galtetra.constants.Constants;
import com.galtetra.enums.Age;
import com.galtetra.enums.FeedType;
import com.galtetra.enums.Food;
import com.galtetra.enums.Location;
import com.galtetra.enums.MenuItem;
import com.galtetra.enums.Mood;
import com.galtetra.enums.Temperature;
import com.galtetra.handlers.AutoBatheHandler;
import com.galtetra.handlers.AutoFeedingHandler;
import com.galtetra.handlers.AutoTemperatureHandler;
import com.galtetra.handlers.BatheBabyHandler;
import com.galtetra.handlers.CallDoctorHandler;
import com.galtetra.handlers.CancelChallenge;
import com.galtetra.handlers.FeedBabyHandler;
import com.galtetra.handlers.HeatupWaterHandler;
import com.galtetra.handlers.MedicineHandler;
import com.galtetra.handlers.TemperatureHandler;
import com.galtetra.handlers.WarmMilkHandler;
import com.galtetra.interfaces.BabyTemperature;
import com.galtetra.interfaces.BathBaby;
import com.galtetra.interfaces.Burp;
import com.galtetra.interfaces.Cancelable;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.interfaces.FeedAction;
import com.galtetra.interfaces.Feeding;
import com.galtetra.interfaces.Medicine;
import com.galtetra.interfaces.Reanimate;
import com.galtetra.interfaces.WashBaby;
import com.galtetra.listeners.BottleFeeding;
import com.galtetra.listeners.BurpEventListener;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BuyProductAsyncTask;
import com.galtetra.service.tasks.UseProductAsyncTask;
import com.galtetra.utils.ContextUtils;
import com.galtetra.utils.RandomUtils;
import com.pelvelix.R;

import java.util.Arrays;

public abstract class CareActivity extends ActionActivity implements FeedAction, Feeding, BathBaby, WashBaby, Burp, BabyTemperature, Medicine, Reanimate {

	/**
	 * Product ids whose purchase results onProductBought handles itself, including the call-doctor
	 * product; results for any other id go to the superclass.
	 */
	private static final Integer[] PRODUCTS = {4001, 301, 201, MenuItem.CALL_DOCTOR.getProductId()};

	/**
	 * Each handler field is set when its interaction starts and read by the callback that ends it;
	 * onDestroy passes every one of them to destroy.
	 */
	protected BatheBabyHandler batheHandler;
	protected AutoBatheHandler autoBatheHandler;
	protected FeedBabyHandler feedHandler;
	protected AutoFeedingHandler autoFeedingHandler;
	protected TemperatureHandler temperatureHandler;
	protected AutoTemperatureHandler autoTemperatureHandler;
	protected MedicineHandler medicineHandler;
	protected CallDoctorHandler callDoctorHandler;
	protected BurpEventListener burpListener;
	protected WarmMilkHandler warmMilkHandler;
	protected BottleFeeding bottleFeeding;
	protected HeatupWaterHandler heatupWaterHandler;

	@Override
	protected void onStop() {
		// Only the water-heating and milk-warming handlers are released on stop; the other
		// handlers stay alive until onDestroy.
		super.onStop();
		destroy(heatupWaterHandler);
		destroy(warmMilkHandler);
	}

	@Override
	public SensorManager getSensorManager() {
		return (SensorManager) super.getSystemService(Context.SENSOR_SERVICE);
	}

	@BeforeClickHandler(action = MenuItem.WAKE_UP)
	public void prepareWakeUp() {
		// Marked to run before the WAKE_UP click handler, so the sleep handler is released first
		// when the baby is asleep.
		if (baby.isAsleep()) {
			destroy(sleepHandler);
		}
	}

	@Override
	@ClickHandler(action = MenuItem.WAKE_UP)
	public void wakeUp() {
		// Does nothing for an awake baby, which lets onPrepareFeeding call it on every feeding.
		if (baby.isAsleep()) {
			baby.setAsleep(false);
			destroy(sleepHandler);
			stopPlaying(R.raw.sleeping);
			showActionNotification(R.string.just_woke_up);
			setFace();
			blinkEyes();
		}
	}

	@Override
	public void sicknessWarn(final String property, final int messageId) {
		showHintDialog(property, messageId);
	}

	@ClickHandler(action = MenuItem.FEED_BABY)
	public void feedBaby() {
		// Outside, the feeding options appear as a submenu; at home the baby moves to the feeding
		// table, and destroyFeeding later restores the previous location.
		if (baby.getLocation().isOutside()) {
			showMenu(MenuItem.getSubItems(MenuItem.FEED_BABY, baby), false);
		} else {
			closeMenu();
			setLocation(Location.FEEDING_TABLE);
			feedingChallange();
		}
	}

	@ClickHandler(action = MenuItem.WATER)
	public void feedWater() {
		closeMenu();
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		// With accessibility the bottle feeds automatically; otherwise a draggable BottleFeeding
		// is shown with straight and bent bottle images. Water needs no purchase, unlike juice.
		if (ContextUtils.isAccessibilityEnabled(this)) {
			autoFeedingHandler = new AutoFeedingHandler(this, rootView, R.drawable.bottle_water, FeedType.BOTTLE_WATER);
		} else {
			bottleFeeding = new BottleFeeding(this, rootView,
					R.drawable.bottle_water, R.drawable.bottle_water_bent, FeedType.BOTTLE_WATER, null);
		}
		baby.setFeeding(true);
		// Cancelling removes the bottle and clears the feeding flag, the same end state that
		// onFeedComplete reaches outside.
		new CancelChallenge(this, rootView, new Cancelable() {
			@Override public void cancel() {
				destroyBottle();
				baby.setFeeding(false);
			}
		});
	}

	@ClickHandler(action = MenuItem.APPLE_JUICE)
	public void feedJuice(final MenuItem menuItem) {
		closeMenu();
		// Ages up to and including four months are refused, so an age equal to FOUR_MONTHS still
		// gets the juice_not_available dialog.
		final boolean tooYoung = baby.getAge().getAge() <= Age.FOUR_MONTHS.getAge();
		if (tooYoung) {
			showNotificationDialog(getString(R.string.juice_not_available), R.string.app_name, R.string.ok);
			return;
		}
		final boolean hasProduct = hasProduct(menuItem.getProductId());
		// Product 301 is consumed asynchronously, and onProductConsumed calls the private
		// feedJuice when no feeding challenge is active. Without the product, a purchase dialog is
		// offered instead.
		if (hasProduct) {
			new UseProductAsyncTask(this, true).execute(301);
		} else {
			showBuyProductDialog(menuItem.getProductId(), R.string.juice);
		}
	}

	/**
	 * Builds the juice bottle the same way feedWater builds the water bottle; it is reached only
	 * after a successful use of product 301.
	 */
	private void feedJuice() {
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		if (ContextUtils.isAccessibilityEnabled(this)) {
			autoFeedingHandler = new AutoFeedingHandler(this, rootView, R.drawable.juice_bottle, FeedType.BOTTLE_JUICE);
		} else {
			bottleFeeding = new BottleFeeding(this, rootView, R.drawable.juice_bottle, R.drawable.juice_bottle_bent, FeedType.BOTTLE_JUICE, null);
		}
		baby.setFeeding(true);
		new CancelChallenge(this, rootView, new Cancelable() {
			@Override public void cancel() {
				destroyBottle();
				baby.setFeeding(false);
			}
		});
	}

	private void destroyBottle() {
		// As in destroyTemperatureHandler, accessibility decides which bottle was created.
		if (ContextUtils.isAccessibilityEnabled(this)) {
			autoFeedingHandler.destroy();
		} else {
			bottleFeeding.destroy();
		}
	}

	protected void feedingChallange() {
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		// True for ages up to and including four months; it is passed to FeedBabyHandler
		// unchanged.
		final boolean canMayhem = baby.getAge().getAge() <= Age.FOUR_MONTHS.getAge();
		feedHandler = new FeedBabyHandler(this, rootView, canMayhem);
	}

	@Override
	public void destroyFeeding() {
		// Stops all three drinking sounds because the feed type is not known here.
		stopPlaying(R.raw.drink);
		stopPlaying(R.raw.drinking_milk);
		stopPlaying(R.raw.drinking_juice);
		feedHandler.destroy();
		// Nulling the handler makes onProductBought, onProductConsumed and onFeedReject take their
		// no-challenge paths.
		feedHandler = null;
		setLocation(baby.getPreviousLocation());
	}

	@Override
	public void onPrepareFeeding(final Temperature temperature, final int bottleId, final FeedType feedType) {
		// A burning-hot bottle ends the attempt. A cold bottle makes the baby sick and a hot one
		// raises the risk, but both still feed. This needs a live feedHandler, so it is expected
		// only during the feeding challenge.
		if (temperature == Temperature.BURNING_HOT) {
			markBroken();
			showActionNotification(R.string.milk_too_hot);
		} else {
			if (temperature == Temperature.COLD) {
				fallSick();
			} else if (temperature == Temperature.HOT) {
				baby.increaseRiskOfSickness();
			}
			// Pacifier and food are reset before feeding starts; onStartFeeding later sets the
			// food to BOTTLE.
			giveUpPacifier();
			baby.setFood(Food.NONE);
			wakeUp();
			feedHandler.startFeeding();
		}
	}

	@Override
	public void startWarming() {
		feedHandler.startWarming();
	}

	@Override
	public void onFeedReject() {
		baby.setFood(Food.NONE);
		baby.setFeeding(false);
		// Outside there is no feeding challenge, so only the baby's flags are reset.
		if (!baby.getLocation().isOutside()) {
			feedHandler.rejectFeed();
		}
	}

	@Override
	public void buyProduct(final int productId, final int titleId) {
		// On confirmation the spinner is shown, and onProductBought dismisses it when the purchase
		// task finishes.
		final ChoiceDialog choiceDialog = new ChoiceDialog() {
			@Override public void onPositiveChoice() {
				spinner.show();
				new BuyProductAsyncTask(CareActivity.this, true).execute(productId, titleId);
			}
		};
		final Goods goods = CoreApplication.class.cast(getApplication()).getGoods();
		// The message combines the product title with its price from the application's Goods.
		final String message = getString(R.string.need_to_buy, getString(titleId), goods.getProductPrice(productId));
		showChoiceDialog(getString(R.string.app_name), message, R.string.buy, R.string.cancel, choiceDialog);
	}

	@Override
	public void useProduct(final int productId) {
		new UseProductAsyncTask(this, true).execute(productId);
	}

	@Override
	public void napkinUsed() {
		showActionNotification(R.string.napkin_log);
	}

	@Override
	@PostExecute(executeClass = BuyProductAsyncTask.class)
	public void onProductBought(final BuyProductAsyncTask asyncTask) {
		spinner.dismiss();
		if (Arrays.asList(PRODUCTS).contains(asyncTask.getProductId())) {
			final Response response = asyncTask.getResult();
			// A response with a non-null type is treated as an error. The type "balance_error"
			// shows the no-credits text, and any other type shows the server's message.
			if (response != null && response.getType() != null) {
				final String message = "balance_error".equals(response.getType()) ? getString(R.string.no_credits) : response.getMessage();
				showCreditsDialog(message);
			} else {
				// If the id maps to a MenuItem, its name and title are recorded; otherwise the
				// name is null and the title comes from the task.
				final MenuItem item = MenuItem.getMenuItem(asyncTask.getProductId());
				acceptPurchase(asyncTask.getProductId(), response, item == null ? null : item.name(), item == null ? asyncTask.getTitleId() : item.getTitleId());
				// A doctor purchase resumes callDoctor, which now finds the item bought. Any other
				// product goes to the running feeding challenge, if there is one.
				if (asyncTask.getProductId() == MenuItem.CALL_DOCTOR.getProductId()) {
					callDoctor(MenuItem.CALL_DOCTOR);
				} else if (feedHandler != null){
					feedHandler.boughtProduct(asyncTask.getProductId());
				}
			}
		} else {
			super.onProductBought(asyncTask);
		}
	}

	@PostExecute(executeClass = UseProductAsyncTask.class)
	public void onProductConsumed(final UseProductAsyncTask asyncTask) {
		spinner.dismiss();
		final Response response = asyncTask.getResult();
		final int productId = asyncTask.getProductId();
		// Only products 301 and 201 are handled; consumption results for other ids are ignored
		// here.
		if (301 == productId || 201 == productId) {
			if (response != null && response.isSuccess()) {
				// The profile keeps its balance and takes the quantity returned by the server.
				updateUserProfile(getUserProfile().getBalance(), asyncTask.getProductId(), response.getQuantity(), null, null, null);
				if (feedHandler != null) {
					feedHandler.productConsumed();
				} else if (301 == productId) {
					feedJuice();
				}
			} else {
				showNotificationDialog(response.getMessage(), R.string.app_name, R.string.ok);
			}
		}
	}

	@ClickHandler(action = MenuItem.BURP)
	public void burp() {
		closeMenu();
		// The listener is created at most once. The null check keeps a second burp tap from
		// registering another listener while the first is still waiting.
		final Runnable runnable = new Runnable() {
			@Override public void run() {
				if (burpListener == null) {
					final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
					burpListener = new BurpEventListener(CareActivity.this, sensorManager);
				}
			}
		};
		// The shake-phone popup is shown with 3000 and the runnable, which creates the sensor
		// listener.
		showTimePopup(3000, R.string.shake_phone, runnable);
	}

	@ClickHandler(action = MenuItem.MEASURE_TEMPERATURE)
	public void measureTemperature() {
		closeMenu();
		// Also reached from the first-sickness dialog in fallSick; outside the home it only
		// explains why measuring is refused.
		if (baby.getLocation().isOutside()) {
			showNotificationDialog(R.string.come_back_home_temperature, R.string.app_name, R.string.ok);
		} else {
			// Any bath in progress is torn down before the thermometer takes over the same root
			// view.
			destroy(batheHandler);
			destroy(autoBatheHandler);
			final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
			final boolean accessibility = ContextUtils.isAccessibilityEnabled(this);
			if (accessibility) {
				autoTemperatureHandler = new AutoTemperatureHandler(this, rootView);
			} else {
				temperatureHandler = new TemperatureHandler(this, rootView);
			}
			// Cancelling and a completed measurement both end in destroyTemperatureHandler.
			new CancelChallenge(this, rootView, new Cancelable() {
				@Override public void cancel() {
					destroyTemperatureHandler();
				}
			});
		}
	}

	@Override
	public void temperatureMeasured() {
		destroyTemperatureHandler();
		if (baby.isSick()) {
			showActionNotification(R.string.not_feeling_so_good);
		} else {
			showActionNotification(R.string.healthy);
		}
	}

	private void destroyTemperatureHandler() {
		final boolean accessibility = ContextUtils.isAccessibilityEnabled(this);
		if (accessibility) {
			autoTemperatureHandler.destroy();
		} else {
			temperatureHandler.destroy();
		}
	}

	@Override
	protected void fallSick() {
		fallSick(R.string.sick_again);
	}

	@Override
	protected void fallSick(final int messageId) {
		// Does nothing if the baby is already sick, so repeated cold feedings or baths replay
		// neither the sound nor a dialog.
		if (!baby.isSick()) {
			playSickSound();
			baby.fallSick();
			// Checked after baby.fallSick(). A repeat sickness offers the doctor right away;
			// otherwise the dialog offers to measure temperature.
			if (baby.wasSickBefore()) {
				showCallDoctorDialog(messageId);
			} else {
				final ChoiceDialog dialog = new ChoiceDialog() {
					@Override
					public void onPositiveChoice() {
						measureTemperature();
					}
				};
				showChoiceDialog(R.string.app_name, R.string.baby_sick, R.string.measure_temperature, R.string.cancel, dialog);
			}
		}
	}

	private void playSickSound() {
		// The raw resource is looked up by a name built from a random number plus one;
		// getIdentifier returns 0 when no resource has that name.
		final String id = String.format("got_sick_%s", RandomUtils.randomInt(3) + 1);
		final int resource = getResources().getIdentifier(id, "raw", getPackageName());
		playResource(resource);
	}

	private void showCallDoctorDialog(final int messageId) {
		final ChoiceDialog dialog = new ChoiceDialog() {
			@Override
			public void onPositiveChoice() {
				callDoctor(MenuItem.CALL_DOCTOR);
			}
		};
		// The dialog is posted to the UI thread so this can be called from handler callbacks off
		// that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showChoiceDialog(R.string.app_name, messageId, R.string.call_doctor, R.string.cancel, dialog);
			}
		});
	}

	@ClickHandler(action = MenuItem.CALL_DOCTOR)
	public void callDoctor(final MenuItem menuItem) {
		closeMenu();
		// Outside, the same come-back-home message as for temperature is shown.
		if (baby.getLocation().isOutside()) {
			showNotificationDialog(R.string.come_back_home_temperature, R.string.app_name, R.string.ok);
		} else {
			final boolean bought = isItemBought(menuItem);
			if (!bought) {
				// An unpaid visit opens the purchase dialog, and a successful purchase calls this
				// method again through onProductBought.
				showBuyProductDialog(menuItem.getProductId(), R.string.call_doctor);
			} else {
				final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
				playResource(R.raw.heartbeat);
				callDoctorHandler = new CallDoctorHandler(rootView, this);
				// Back navigation stays locked for the whole visit, until onTreated unlocks it.
				lockBack(true);
			}
		}
	}

	@Override
	public void onTreated() {
		// Ends the doctor visit started in callDoctor: unlocks back, releases the handler and
		// cures the baby.
		lockBack(false);
		destroy(callDoctorHandler);
		callDoctorHandler = null;
		baby.recoverFromSickness();
		showActionNotification(R.string.healthy);
	}

	@ClickHandler(action = MenuItem.BATHE_BABY)
	@SuppressLint("InflateParams")
	public void batheBaby() {
		closeMenu();
		final View heatupWater = getLayoutInflater().inflate(R.layout.heatup_water, null);
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		// HeatupWaterHandler reports the chosen water temperature through startBathe. The info
		// container stays hidden until destroyBathing shows it again.
		heatupWaterHandler = new HeatupWaterHandler(this, rootView, heatupWater);
		showHintDialog("dontShowWarmWaterDialog", R.string.heat_water_warning);
		showInfoContainer(false);
	}

	@Override
	public void startBathe(final Temperature temperature) {
		// Uses the same temperature rules as onPrepareFeeding: burning hot stops the bath, cold
		// makes the baby sick and hot raises the risk.
		if (temperature == Temperature.BURNING_HOT) {
			markBroken();
			showActionNotification(R.string.water_too_hot);
		} else {
			if (temperature == Temperature.COLD) {
				fallSick();
			} else if (temperature == Temperature.HOT) {
				baby.increaseRiskOfSickness();
			}
			setLocation(Location.BATH);
			final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
			// Accessibility is read once here and used when the listener later builds the bath
			// handler.
			final boolean accessibility = ContextUtils.isAccessibilityEnabled(this);
			final boolean dontshowDialog = CoreApplication.getPreferences().getBoolean("dontShowDryBabyDialog");
			final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (accessibility) {
						autoBatheHandler = new AutoBatheHandler(CareActivity.this, rootView);
						playResource(R.raw.bathe);
					} else {
						batheHandler = new BatheBabyHandler(CareActivity.this, rootView);
					}
				}
			};
			// If the hint is turned off, the listener is invoked directly with a null dialog, so
			// its body must not use that argument.
			if (dontshowDialog) {
				dismissListener.onDismiss(null);
			} else {
				showHintDialog("dontShowDryBabyDialog", R.string.dry_baby_warning, dismissListener);
			}
		}
	}

	protected void showInfoContainer(final boolean show) {
		final View container = findViewById(R.id.info_container);
		// GONE also removes the container from layout, not just from view.
		container.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void dripWaterInEyes(){
		// The mood is set before the sound lookup, so the sound matches VERY_SAD; comfort drops to
		// 0.
		setMood(baby, Mood.VERY_SAD, false);
		baby.comfortAcc = 0.0;
		showActionNotification(R.string.water_in_eyes);
		final int id = getSoundByMood(baby.getMood());
		playResource(id);
	}

	@Override
	public void wipeEyes() {
		setMood(baby, Mood.NORMAL, false);
		// Drying the eyes restores normal mood and puts comfort at 35.
		baby.comfortAcc = 35.0;
		showActionNotification(R.string.dry_eyes);
	}

	@Override
	public void completeBath(final int progress) {
		// At progress 75 or more, hygiene becomes 100. At 50 or more it closes half the gap to
		// 100, so 40 becomes 70; below 50 it closes a quarter, so 40 becomes 55.
		if (progress >= 75) {
			showActionNotification(R.string.so_clean);
			baby.hygieneAcc = 100.0;
		} else if (progress >= 50) {
			showActionNotification(R.string.almost_clean);
			baby.hygieneAcc +=  (100.0 - baby.hygieneAcc) / 2;
		} else {
			showActionNotification(R.string.still_dirty);
			baby.hygieneAcc += (100.0 - baby.hygieneAcc) / 4;
		}
		// After a bath the wet-wipe flag is set and the dusting-powder flag is cleared.
		baby.setUsedWetWipe(true);
		baby.setUsedDustingPowder(false);
		destroyBathing();
	}

	private void destroyBathing() {
		// Undoes batheBaby and startBathe: shows the info container and returns to the location
		// before the bath.
		showInfoContainer(true);
		setLocation(baby.getPreviousLocation());
		final boolean accessibility = ContextUtils.isAccessibilityEnabled(this);
		if (accessibility) {
			destroy(autoBatheHandler);
		} else {
			destroy(batheHandler);
		}
	}

	@Override
	public void cancelBath() {
		destroyBathing();
	}

	@BeforeClickHandler(action = MenuItem.GIVE_MEDICINE)
	public void prepareMedicine() {
		// Created before the GIVE_MEDICINE click handler runs, and medicineGiven destroys it.
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		medicineHandler = new MedicineHandler(this, rootView);
	}

	@ClickHandler(action = MenuItem.GIVE_MEDICINE)
	public void medicineGiven() {
		final boolean wasSickBefore = baby.wasSickBefore();
		showActionNotification(R.string.recovered_from_sickness);
		baby.giveMedicine();
		medicineHandler.destroy();
		// A baby that had been sick before gets an offer to call the doctor after the medicine.
		if (wasSickBefore) {
			showCallDoctorDialog(R.string.baby_still_sick);
		}
	}

	@Override
	public void onBurp() {
		// Ends the burp window opened by onFeedComplete; nulling the listener lets the next burp
		// tap create a fresh one.
		playResource(R.raw.burp);
		showActionNotification(R.string.feeling_better);
		baby.setJustAte(false);
		destroy(burpListener);
		burpListener = null;
	}

	@Override
	public void onStartFeeding(final FeedType feedType) {
		baby.setFood(Food.BOTTLE);
		showActionNotification(R.string.so_tasty);
		playDrinking(feedType);
	}

	/**
	 * Any feed type other than the three bottles, such as PUREE, plays no drinking sound.
	 */
	private void playDrinking(final FeedType feedType) {
		if (feedType == FeedType.BOTTLE_WATER) {
			playResource(R.raw.drink);
		} else if (feedType == FeedType.BOTTLE_MILK) {
			playResource(R.raw.drinking_milk);
		} else if (feedType == FeedType.BOTTLE_JUICE) {
			playResource(R.raw.drinking_juice, true);
		}
	}

	private void stopDrink(final FeedType feedType) {
		if (feedType == FeedType.BOTTLE_WATER) {
			stopPlaying(R.raw.drink);
		} else if (feedType == FeedType.BOTTLE_MILK) {
			stopPlaying(R.raw.drinking_milk);
		} else if (feedType == FeedType.BOTTLE_JUICE) {
			stopPlaying(R.raw.drinking_juice);
		}
	}

	@Override
	public void onContinueFeeding(final FeedType feedType) {
		baby.setFood(Food.BOTTLE);
		playDrinking(feedType);
	}

	@Override
	public void onBreakFeeding(final FeedType feedType) {
		// Pausing clears the food and stops only the sound for this feed type; onContinueFeeding
		// restores both.
		baby.setFood(Food.NONE);
		stopDrink(feedType);
	}

	@Override
	public void onGiveFood() {
		// The food rate rises by 25, capped at 100. Above 30, hunger falls linearly from 100 at
		// rate 30 to 0 at rate 100. At or below 30, it rises from 100 toward 320 at rate 0. For
		// example, rate 50 becomes 75 and gives about 35.7, while rate 0 becomes 25 and gives
		// about 136.7.
		double rate = baby.getFoodRate();
		if (rate + 25 < 100) {
			rate = rate + 25;
		} else {
			rate = 100;
		}
		if (rate > 30) {
			baby.hungerAcc = 100 * (100 - rate) / (100-30);
		} else {
			baby.hungerAcc = 320 - 220 * rate / 30;
		}
	}

	@Override
	public void onFeedComplete(final FeedType feedType) {
		// The full-stomach messages appear only when the food level is at least 99.
		if (getFoodLevel() >= 99) {
			if (feedType == FeedType.BOTTLE_MILK) {
				showActionNotification(R.string.dont_feel_eating);
			} else if (feedType == FeedType.BOTTLE_WATER) {
				showActionNotification(R.string.water_drinking);
			} else if (feedType == FeedType.PUREE) {
				showActionNotification(R.string.puree_log);
			}
		}
		stopDrink(feedType);
		baby.setFood(Food.NONE);
		// Outside, the bottle from feedWater or feedJuice, dragged or automatic, is active; at home
		// the feeding challenge handler is.
		if (baby.getLocation().isOutside()) {
			destroyBottle();
			baby.setFeeding(false);
		} else{
			feedHandler.completeFeeding();
		}
		// For one minute after feeding the baby counts as just fed, which is the window for
		// burping. After that the timer clears the flag and releases any burp listener.
		baby.setJustAte(true);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				baby.setJustAte(false);
				destroy(burpListener);
				burpListener = null;
			}
		}, Constants.ONE_MINUTE);
	}

	@Override
	public void onDestroy() {
		// Releases every handler field; the heating and warming handlers were already released in
		// onStop.
		super.onDestroy();
		destroy(burpListener);
		destroy(batheHandler);
		destroy(autoBatheHandler);
		destroy(temperatureHandler);
		destroy(autoTemperatureHandler);
		destroy(medicineHandler);
		destroy(feedHandler);
		destroy(autoFeedingHandler);
		destroy(bottleFeeding);
		burpListener = null;
	}

	/**
	 * Subclasses supply the mood sound used by dripWaterInEyes and the face and blink updates used
	 * by wakeUp.
	 */
	protected abstract int getSoundByMood(Mood mood);
	protected abstract void blinkEyes();
	protected abstract void setFace();
}
