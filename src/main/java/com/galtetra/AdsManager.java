/*
 * Wraps one interstitial ad. init must run first, because it creates the ad that isLoaded and show
 * use. It also sets a listener that loads a fresh ad each time one is closed, and it starts the
 * first load. show displays the ad only when loading has finished and the stored remove-ads flag
 * is false.
 */
package com.galtetra;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {
	
	private InterstitialAd interstitialAd;
	
	public void init(Context context){		
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Reloading on close keeps an ad ready for the next show call.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}
	
	public boolean isLoaded(){
		return interstitialAd.isLoaded();
	}
	
	public void show(){
		final boolean hideAds = CoreApplication.getPreferences().getBoolean(Preferences.PAID_REMOVE_ADS);
	    if(isLoaded() && !hideAds){
	    	interstitialAd.show();	
	    }		
	}
	
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();	    	 
	    interstitialAd.loadAd(adRequest);		
	}
}
