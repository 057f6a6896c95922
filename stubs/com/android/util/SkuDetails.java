// Stand-in for Google Play in-app billing's SkuDetails: a formatted price and the currency text in it.
package com.android.util;

public class SkuDetails {
	String price;
	String priceCode;

	public String getPrice() {
		return price;
	}

	public String getPriceCode() {
		return priceCode;
	}
}
