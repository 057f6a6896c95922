/*
 * Turns a finished purchase flow into a purchaseResult callback for the product id given at
 * construction. A null result counts as failure, and the purchase is passed on either way.
 */
package com.galtetra.purchase;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Purchase;

import org.apache.log4j.Logger;

public class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
	public final Logger logger = Logger.getLogger(PurchaseListener.class);

	private String id;
	private PurchaseCallback callback;

	public PurchaseListener(PurchaseCallback callback, String id) {
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if ((result != null) && (result.isFailure() == false)) {
			callback.purchaseResult(true, id, info);
		} else {
			callback.purchaseResult(false, id, info);
		}
	}
}
