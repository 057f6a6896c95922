/*
 * Starts an in-app purchase of a fixed product id when its view is clicked, using the
 * application's PurchaseManager.
 */
package com.galtetra.listeners;

import android.app.Activity;
import android.view.View;

import com.galtetra.CoreApplication;
import com.galtetra.purchase.PurchaseCallback;
import com.galtetra.purchase.PurchaseManager;

public class PurchaseClickListener implements View.OnClickListener {
	private String id;
	private Activity activity;
	private int requestId;

	public PurchaseClickListener(String id, Activity activity, int requestId) {
		this.id = id;
		this.activity = activity;
		this.requestId = requestId;
	}

	@Override
	public void onClick(View v) {
		PurchaseManager manager = ((CoreApplication) activity.getApplication()).getPurchaseManager();
		// The activity must implement PurchaseCallback, or the cast throws; requestId is passed
		// through so the purchase result can be matched.
		manager.purchaseItem(activity, id, requestId, (PurchaseCallback) PurchaseCallback.class.cast(activity));
	}
}
