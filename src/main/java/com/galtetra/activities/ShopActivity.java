/*
 * Sells unlocks and credit packs through the application's PurchaseManager and grants free credits
 * for rewarded ads. Buy buttons start purchases with RC_REQUEST, onActivityResult hands those
 * results to the manager, and the callbacks purchaseResult, purchasedItems and comsumedItem
 * receive the outcomes. Unlocks are stored as boolean preferences that hide their containers.
 * Credit packs are validated by the server in ValidateIapAsyncTask and consumed in onGetBalance.
 * Rewarded ads call reward, which asks the server for bonus credits and raises the user's rewards
 * count, capped at three by EarnCreditsClickListener; a purchase-update receiver is live between
 * onResume and onPause and re-queries the inventory.
 */
package com.galtetra.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.galtetra.CoreApplication;
import com.galtetra.Preferences;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.UserProfile;
import com.galtetra.interfaces.Reward;
import com.galtetra.listeners.IabBroadcastListener;
import com.galtetra.listeners.PurchaseClickListener;
import com.galtetra.purchase.PurchaseCallback;
import com.galtetra.purchase.PurchaseManager;
import com.galtetra.receiver.PromoReceiver;
import com.galtetra.rewards.RewardsManager;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BonusCreditsAsyncTask;
import com.galtetra.service.tasks.ValidateIapAsyncTask;
import com.pelvelix.R;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Shop Activity - the activity for the user to make purchases, including
 * credits from in-app purchases.
 * 
 */
public class ShopActivity extends CoreActivity implements PurchaseCallback, Reward, ReflectionHandler, IabBroadcastListener {
	/**
	 * Request code given to every PurchaseClickListener; onActivityResult forwards only results
	 * carrying it to the PurchaseManager.
	 */
	public static final int RC_REQUEST = 10001;

	public final Logger logger = Logger.getLogger(ShopActivity.class);

	private PromoReceiver promoReceiver;

	private RewardsManager rewardsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		spinner = new Spinner(this);
		updateBalanceLabel();

		Preferences preferences = CoreApplication.getPreferences();
		boolean removeAds = preferences.getBoolean("paidRemoveAds");
		boolean fastForwards = preferences.getBoolean("paidFastForward");
		boolean levelTwo = preferences.getBoolean("paidLevelTwo");
		boolean levelUnlocked = preferences.getBoolean("levelTwoUnlocked");
		// When levelTwoUnlocked is set, the discounted SKU is sold instead; updatePrices makes the
		// same choice so the shown price matches the button.
		String levelTwoProductId = levelUnlocked ? "unlock_level_two_discount" : "unlock_level_two";

		// init buy buttons
		initButton(removeAds, R.id.remove_ads_container, R.id.remove_ads_btn, "remove_ads");
		initButton(fastForwards, R.id.fast_forward_container, R.id.fast_forward_btn, "unlock_fastforward");
		initButton(levelTwo, R.id.unlock_level_two_container, R.id.unlock_level_two_btn, levelTwoProductId);
		setPurchaseClickListener(R.id.five_credits_btn, "buy5credits");
		setPurchaseClickListener(R.id.ten_credits_btn, "buy10credits");
		setPurchaseClickListener(R.id.fifteen_credits_btn, "buy15credits");
		setPurchaseClickListener(R.id.fifty_credits_btn, "buy50credits");
		setPurchaseClickListener(R.id.hundred_credits_btn, "buy100credits");
		// Prices come from the application's cached map; any SKU missing from it shows a dash
		// until purchasedItems stores fresh prices.
		updatePrices();
		promoReceiver = new PromoReceiver(this);
		rewardsManager = new RewardsManager(this);
		findViewById(R.id.earn_credits_btn).setOnClickListener(new EarnCreditsClickListener());
	}

	/**
	 * @brief update prices
	 * 
	 *        Update the button price labels.
	 */
	private void updatePrices() {
		// set product prices
		boolean levelUnlocked = CoreApplication.getPreferences().getBoolean("levelTwoUnlocked");
		String levelTwoProductId = levelUnlocked ? "unlock_level_two_discount" : "unlock_level_two";
		Map<String, SkuDetails> prices = ((CoreApplication) getApplication()).getPrices();
		setProductPrice(R.id.fast_forward_price, getPrice(prices, "unlock_fastforward"));
		setProductPrice(R.id.remove_ads_price, getPrice(prices, "remove_ads"));
		setProductPrice(R.id.unlock_level_two_price, getPrice(prices, levelTwoProductId));
		setProductPrice(R.id.five_credits_price, getPrice(prices, "buy5credits"));
		setProductPrice(R.id.ten_credits_price, getPrice(prices, "buy10credits"));
		setProductPrice(R.id.fifteen_credits_price, getPrice(prices, "buy15credits"));
		setProductPrice(R.id.fifty_credits_price, getPrice(prices, "buy50credits"));
		setProductPrice(R.id.hundred_credits_price, getPrice(prices, "buy100credits"));
	}

	/**
	 * @param prices
	 *            - map of product prices, keyed by product sku.
	 * @param id
	 *            - the product id.
	 * @return the formatted price of the product.
	 */
	private String getPrice(Map<String, SkuDetails> prices, String id) {
		// Returns "-" when the SKU has no details in the map, e.g. while the cached map is still
		// empty.
		return prices.containsKey(id) ? prices.get(id).getPrice() : "-";
	}

	/**
	 * @param inactive
	 *            - whether or not the buy button should be inactive or not.
	 * @param containerId
	 *            - the container id for the button (and price).
	 * @param buttonId
	 *            - the button which the user clicks to buy.
	 * @param productId
	 *            - the product id to set as the listener for the button.
	 */
	private void initButton(boolean inactive, int containerId, int buttonId, String productId) {
		if (inactive) {
			((RelativeLayout) findViewById(containerId)).setVisibility(View.GONE);
		} else {
			ImageView button = (ImageView) findViewById(buttonId);
			button.setOnClickListener(new PurchaseClickListener(productId, this, RC_REQUEST));
		}
	}

	@Override
	protected void onResume() {
		// The rewards manager is resumed and paused in step with the activity and destroyed with
		// it in onDestroy.
		rewardsManager.resume();
		super.onResume();
		IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// Registered here and unregistered in onPause so the calls stay paired; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(promoReceiver, promoFilter);
	}

	@Override
	protected void onPause() {
		rewardsManager.pause();
		super.onPause();
		unregisterReceiver(promoReceiver);
	}

	@Override
	public void onDestroy() {
		rewardsManager.destroy();
		super.onDestroy();
	}

	@Override
	public void receivedBroadcast() {
		logger.debug("RECEIVED BROADCAST!");
		PurchaseManager purchaseManager = ((CoreApplication) getApplication()).getPurchaseManager();
		// Passes this activity, as the PurchaseCallback, to receive the refreshed inventory.
		purchaseManager.queryInventory(this);
	}

	/**
	 * @brief update balance label
	 * 
	 *        Set the balance label, with the user's remaining credits.
	 */
	private void updateBalanceLabel() {
		TextView balance = (TextView) findViewById(R.id.balance_label);
		UserProfile user = ((CoreApplication) getApplication()).getUserProfile();
		balance.setText(getString(R.string.balance, user.getBalance()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code are ignored.
		if (requestCode == RC_REQUEST) {
			PurchaseManager purchaseManager = ((CoreApplication) getApplication()).getPurchaseManager();
			purchaseManager.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void purchasedItems(boolean success, Map<String, Purchase> items, Map<String, SkuDetails> prices) {
		logger.debug("Purchased Items:" + items.toString());
		CoreApplication application = (CoreApplication) CoreApplication.class.cast(getApplication());
		// Prices are cached on the application first, so updatePrices here and on later visits
		// shows them.
		application.setPrices(prices);
		updatePrices();
		if (success) {
			// Each flag is overwritten from ownership, so an item absent from items sets its flag
			// to false. Example: items holding only unlock_level_two_discount sets paidLevelTwo
			// true and the other two false.
			boolean removeAds = items.containsKey("remove_ads");
			boolean fastForward = items.containsKey("unlock_fastforward");
			boolean levelTwoPaid = items.containsKey("unlock_level_two") || items.containsKey("unlock_level_two_discount");
			CoreApplication.getPreferences().setBoolean("paidRemoveAds", removeAds);
			CoreApplication.getPreferences().setBoolean("paidFastForward", fastForward);
			CoreApplication.getPreferences().setBoolean("paidLevelTwo", levelTwoPaid);
			updateView();
		}
	}

	@Override
	public void purchaseResult(boolean success, String id, Purchase purchase) {
		if (success) {
			Preferences preferences = CoreApplication.getPreferences();
			String preferenceId = null;
			// Only the three unlocks map to a preference; every other id is treated as a credit
			// pack and sent to the server, whose reply is handled in onGetBalance.
			if ("remove_ads".equals(id)) {
				preferenceId = "paidRemoveAds";
			} else if ("unlock_fastforward".equals(id)) {
				preferenceId = "paidFastForward";
			} else if ("unlock_level_two".equals(id) || "unlock_level_two_discount".equals(id)) {
				preferenceId = "paidLevelTwo";
			} else {
				manageCreditsPurchase(id, purchase.getOriginalJson());
			}
			// The purchase sound plays here only for unlocks; credit packs play it once the server
			// confirms the new balance.
			if (preferenceId != null) {
				preferences.setBoolean(preferenceId, true);
				updateView();
				playResource(R.raw.got_purchase);
			}
			Map<String, SkuDetails> prices = ((CoreApplication) CoreApplication.class.cast(getApplication())).getPrices();
			// Tracked with the numeric price from getPriceDouble, which is 0 when the id has no
			// cached details; for credit packs the success dialog appears before server validation
			// finishes.
			trackProduct(id, getPriceDouble(prices.get(id)), purchase.getOrderId());
			showNotificationDialog(R.string.purchase_success, R.string.app_name, R.string.ok);
		} else {
			showNotificationDialog(R.string.purchase_error, R.string.app_name, R.string.ok);
		}
	}

	/**
	 * Calls on the server to credit the user from an in-app purchase.
	 * 
	 * @param id
	 *            - the product id of the purchase.
	 * @param json
	 *            - the original json of the purchase.
	 */
	private void manageCreditsPurchase(String id, String json) {
		spinner.show();
		// The original purchase JSON is sent for validation; the id is kept on the task so
		// onGetBalance can consume the same purchase.
		new ValidateIapAsyncTask(this, false, id).execute(json);
	}

	@PostExecute(executeClass = ValidateIapAsyncTask.class)
	public void onGetBalance(ValidateIapAsyncTask asyncTask) {
		spinner.dismiss();
		Response response = asyncTask.getResult();
		// A non-null type marks an error: balance_error maps to the local no_credits text, and any
		// other type shows the server's message.
		if (response.getType() != null) {
			showNotificationDialog(("balance_error".equals(response.getType()) ? getString(R.string.no_credits) : response.getMessage()),
					R.string.alert, R.string.ok);
		} else {
			updateUserProfile(response.getUserBalance(), null, null, null, null, "Credits");
			updateBalanceLabel();
			playResource(R.raw.got_purchase);
		}
		PurchaseManager purchaseManager = ((CoreApplication) getApplication()).getPurchaseManager();
		// Consumption runs after both branches, which lets the same credit pack be bought again.
		purchaseManager.consumePurchase(asyncTask.getId(), this);
	}

	@Override
	public void comsumedItem(boolean success, String id) {
		logger.debug("Item:" + id + " consumed!");
	}

	/**
	 * @param viewId
	 *            - the view which holds the product price.
	 * @param price
	 *            - the price to display.
	 */
	private void setProductPrice(int viewId, String price) {
		((TextView) findViewById(viewId)).setText(price);
	}

	/**
	 * @param details
	 *            - the details of the product.
	 * @return the numerical price of a product.
	 */
	private double getPriceDouble(SkuDetails details) {
		double value = 0d;
		if (details != null) {
			// Removes the currency code from the formatted price before parsing, e.g. "USD1.99"
			// with code "USD" leaves "1.99"; the remaining text must be a plain decimal number for
			// parseDouble.
			String price = details.getPrice().replace(details.getPriceCode(), "");
			value = Double.parseDouble(price);
		}
		return value;
	}

	/**
	 * @brief set purchase click listener
	 * 
	 *        Set the listener for when the user clicks on a buy button.
	 * @param viewId
	 *            the button to set onClick on.
	 * @param productId
	 *            the product id associated with the button.
	 */
	private void setPurchaseClickListener(int viewId, String productId) {
		findViewById(viewId).setOnClickListener(new PurchaseClickListener(productId, this, RC_REQUEST));
	}

	private void updateView() {
		Preferences preferences = CoreApplication.getPreferences();
		boolean removeAds = preferences.getBoolean("paidRemoveAds");
		boolean fastForwards = preferences.getBoolean("paidFastForward");
		RelativeLayout container = (RelativeLayout) findViewById(R.id.fast_forward_container);
		// Unlike initButton, this can show a container again when purchasedItems sets its flag to
		// false.
		container.setVisibility(fastForwards ? View.GONE : View.VISIBLE);
		RelativeLayout container1 = (RelativeLayout) findViewById(R.id.remove_ads_container);
		container1.setVisibility(removeAds ? View.GONE : View.VISIBLE);
		RelativeLayout container2 = (RelativeLayout) findViewById(R.id.unlock_level_two_container);
		container2.setVisibility(preferences.getBoolean("paidLevelTwo") ? View.GONE : View.VISIBLE);
	}

	@Override
	public void reward(int amount) {
		spinner.show();
		// Receives the number of credits earned; the server grants them and onReward handles the
		// finished task.
		new BonusCreditsAsyncTask(this, true).execute(amount);
	}

	@PostExecute(executeClass = BonusCreditsAsyncTask.class)
	public void onReward(BonusCreditsAsyncTask asyncTask) {
		spinner.dismiss();
		Response response = asyncTask.getResult();
		// A null balance means the grant failed, and the server's message is shown instead.
		if (response.getBalance() != null) {
			updateUserProfile(response.getBalance(), null, null, null, null, null);
			showNotificationDialog(getString(R.string.plus_one_credit, String.valueOf(asyncTask.getAmount())), R.string.app_name, R.string.ok);
			UserProfile user = ((CoreApplication) getApplication()).getUserProfile();
			// Raises the count checked by EarnCreditsClickListener and stores the profile back on
			// the application so it holds the new count.
			user.addRewardsCount();
            ((CoreApplication) getApplication()).setUserProfile(user);
			updateBalanceLabel();
			playResource(R.raw.got_credit);
		} else {
			showNotificationDialog(response.getMessage(), R.string.app_name, R.string.ok);
		}
	}
	
	class EarnCreditsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			CoreApplication application = (CoreApplication) getApplication();
			UserProfile user = application.getUserProfile();
			// Allows at most three rewards: with a count of 2 the ad is shown, and once its reward
			// raises the count to 3 further taps show rewards_limit.
			if (user.getRewardsCount() < 3) {
				// If no ad has loaded yet the user is told it is loading, and nothing else
				// happens.
				if (rewardsManager.isLoaded()) {
					rewardsManager.show();
				} else {
					showNotificationDialog(getString(R.string.loading_ads), R.string.app_name, R.string.ok);
				}
			} else {
				showNotificationDialog(getString(R.string.rewards_limit), R.string.app_name, R.string.ok);
			}
		}
	}
}
