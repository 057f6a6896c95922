// Stand-in for Google Play in-app billing's IabHelper: no store here, so setup succeeds, the inventory is empty and a purchase fails.
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// What the store answers. Nothing outside this package can change them; only tests do.
	static Inventory inventory = new Inventory();
	static IabResult purchaseResult = new IabResult(-1);
	static Purchase purchase;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0));
	}

	/**
	 * Answers at once on the caller's thread, unlike Google's helper, which queries on a
	 * background thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0), inventory);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void flagEndAsync() {
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(purchaseResult, purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here; Google's helper returns true for its own purchase request.
		return false;
	}

	public void consumeAsync(Purchase itemInfo, OnConsumeFinishedListener listener) {
		inventory.purchases.values().remove(itemInfo);
		listener.onConsumeFinished(itemInfo, new IabResult(0));
	}
}
