// Stand-in for Google Play in-app billing's Inventory: the owned purchases and SKU details, keyed by SKU.
package com.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}
}
