// Stand-in for Google Play in-app billing's Purchase: state 0 purchased, 2 refunded; the receipt is its original JSON.
package com.android.util;

public class Purchase {
	int purchaseState;
	String orderId;
	String originalJson;

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getOrderId() {
		return orderId;
	}
}
