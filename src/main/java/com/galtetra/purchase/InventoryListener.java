/*
 * Receives a finished inventory query and reports, for each product in Settings.getProducts(), its
 * price details and whether it is owned. Both maps are keyed by product id. On a failed query they
 * stay empty and the callback still runs once with success false.
 */
package com.galtetra.purchase;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.galtetra.config.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InventoryListener implements IabHelper.QueryInventoryFinishedListener {
	public final Logger logger = Logger.getLogger(InventoryListener.class);
	private PurchaseCallback callback;

	public InventoryListener(PurchaseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Map<String, Purchase> purchases = new HashMap<String, Purchase>();
		Map<String, SkuDetails> prices = new HashMap<String, SkuDetails>();
		boolean success = (result.isFailure()) ? false : true;
		if (success) {
			List<String> products = Settings.getProducts();
			for (String product : products) {
				checkPurchase(inventory, product, purchases, prices);
			}
		}
		callback.purchasedItems(success, purchases, prices);
	}

	private void checkPurchase(Inventory inventory, String product, Map<String, Purchase> purchases, Map<String, SkuDetails> prices) {
		Purchase purchase = inventory.getPurchase(product);
		// A product counts as owned only if it has a purchase whose state is 0.
		boolean purchased = (purchase == null || purchase.getPurchaseState() != 0) ? false : true;
		SkuDetails details = inventory.getSkuDetails(product);
		// Price details are recorded whether or not the product is owned.
		if (details != null) {
			prices.put(product, details);
		}
		if (purchased) {
			purchases.put(product, purchase);
		}
	}
}
