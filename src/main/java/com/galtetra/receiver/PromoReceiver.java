/*
 * Forwards each broadcast it receives to one listener without reading the intent; the constant
 * holds a billing action name as a string.
 */
package com.galtetra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtetra.listeners.IabBroadcastListener;

public class PromoReceiver extends BroadcastReceiver {

	public static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
	private IabBroadcastListener listener;

	public PromoReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener passed to the constructor is not checked and would throw here.
		listener.receivedBroadcast();
	}
}
