// Stand-in for Google Play in-app billing's IabResult: a response code, 0 meaning success.
package com.android.util;

public class IabResult {
	private int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
