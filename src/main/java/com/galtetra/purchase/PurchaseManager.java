/*
 * Wraps one shared IabHelper for inventory queries, purchases and consumption. init must run
 * first: it creates the helper once and starts setup asynchronously. Inventory requests made
 * before setup finishes wait in a queue and are sent when setup succeeds. Purchase results arrive
 * only after handleActivityResult forwards the activity result to the helper.
 */
package com.galtetra.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.galtetra.config.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PurchaseManager {
	public final Logger logger = Logger.getLogger(PurchaseManager.class);
	private boolean setupCompleted;
	private List<PurchaseCallback> queue;
	/**
	 * Static, so later init calls reuse the helper and do not run setup again.
	 */
	private static IabHelper iabHelper;

	public void init(final Context context) {
		queue = new ArrayList<PurchaseCallback>();
		if (iabHelper == null) {
			iabHelper = new IabHelper(context, "YOUR_BASE64_PUBLIC_KEY");
			iabHelper.enableDebugLogging(true);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						setupCompleted = true;
						// Queued callbacks get their queries here, then the queue is emptied. If
						// setup fails they stay queued.
						for (PurchaseCallback callback : queue) {
							iabHelper.queryInventoryAsync(true, Settings.getProducts(), new InventoryListener(callback));
						}
						queue.clear();
					} else {
						logger.debug("IabResult not success!");
					}
				}
			});
		}
	}

	public void queryInventory(PurchaseCallback callback) {
		if (setupCompleted) {
			iabHelper.queryInventoryAsync(true, Settings.getProducts(), new InventoryListener(callback));
		} else {
			queue.add(callback);
		}
	}

	public void purchaseItem(Activity activity, String id, int requestId, PurchaseCallback callback) {
		// Clears the helper's pending-async flag so the purchase can start while another async
		// call is still marked as running.
		iabHelper.flagEndAsync();
		// The payload is the current time in milliseconds.
		String payload = String.valueOf(System.currentTimeMillis());
		PurchaseListener listener = new PurchaseListener(callback, id);
		iabHelper.launchPurchaseFlow(activity, id, requestId, listener, payload);
	}

	public void handleActivityResult(int requestId, int resultCode, Intent data) {
		iabHelper.handleActivityResult(requestId, resultCode, data);
	}

	public void consumePurchase(final String id, final PurchaseCallback callback) {
		iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				Purchase purchase = inv.getPurchase(id);
				// A missing purchase, or one in state 2, is reported as consumed without calling
				// the store.
				if ((purchase == null) || (purchase.getPurchaseState() == 2)) {
					callback.comsumedItem(true, id);
				} else {
					iabHelper.consumeAsync(purchase, new ConsumePurchaseListener(callback, id));
				}
			}
		});
	}
}
