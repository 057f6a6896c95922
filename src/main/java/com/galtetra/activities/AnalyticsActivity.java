package com.galtetra.activities;

import android.app.Activity;

import com.galtetra.CoreApplication;
import com.galtetra.constants.Constants;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

/**
 * Super class of all activities that report to analytics; every hit goes through the
 * application's default tracker.
 */
public class AnalyticsActivity extends Activity {

	/**
	 * Sends an event without a value.
	 */
	protected void trackEvent(String category, String action, String label) {
		getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
				.setLabel(label).build());
	}

	/**
	 * Sends an event with a value, such as credits or seconds.
	 */
	protected void trackEvent(String category, String action, String label, long value) {
		getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
				.setLabel(label).setValue(value).build());
	}

	/**
	 * Sends a store purchase: the product with its price, and the order as the transaction.
	 */
	protected void trackProduct(String productId, double price, String orderId) {
		Product product = new Product().setId(productId).setPrice(price).setQuantity(1);
		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
				.setTransactionId(orderId).setTransactionRevenue(price);
		getTracker().send(new HitBuilders.EventBuilder().setCategory(Constants.CATEGORY_GAME_STORE)
				.setAction(Constants.ACTION_PURCHASE).setLabel(productId).addProduct(product)
				.setProductAction(productAction).build());
	}

	private Tracker getTracker() {
		return ((CoreApplication) getApplication()).getDefaultTracker();
	}
}
