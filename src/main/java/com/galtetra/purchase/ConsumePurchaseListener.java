/*
 * Turns a finished consume call into a comsumedItem callback for the product id given at
 * construction. Success is judged only by the purchase being non-null with state 0.
 */
package com.galtetra.purchase;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Purchase;

import org.apache.log4j.Logger;

public class ConsumePurchaseListener implements IabHelper.OnConsumeFinishedListener {
	public final Logger logger = Logger.getLogger(ConsumePurchaseListener.class);
	private PurchaseCallback callback;
	private String id;

	public ConsumePurchaseListener(PurchaseCallback callback, String id) {
		this.callback = callback;
		this.id = id;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		if ((purchase != null) && (purchase.getPurchaseState() == 0)) {
			callback.comsumedItem(true, id);
		} else {
			callback.comsumedItem(false, id);
		}
	}
}
