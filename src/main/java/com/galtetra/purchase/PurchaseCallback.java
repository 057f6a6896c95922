/*
 * Results the purchase flow sends back: inventory with owned items and prices, a single purchase
 * result, and consumption outcome.
 */
package com.galtetra.purchase;

import com.android.util.Purchase;
import com.android.util.SkuDetails;

import java.util.Map;

public interface PurchaseCallback {
	public void purchasedItems(boolean success, Map<String, Purchase> purchases, Map<String, SkuDetails> purchaseDetails);

	public void purchaseResult(boolean success, String id, Purchase purchase);

	public void comsumedItem(boolean success, String id);
}
