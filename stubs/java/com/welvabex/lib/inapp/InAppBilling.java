/*
 * Stand-in for the in-app billing library (a billing service, not rebuilt here): nothing is ever
 * bought, so no purchase is in flight and none is reported.
 */
package com.welvabex.lib.inapp;

import android.app.Activity;
import android.content.Intent;

public class InAppBilling {

	private IabHelper iabHelper = new IabHelper();

	public InAppBilling(Activity activity) {
	}

	public IabHelper getIabHelper() {
		return iabHelper;
	}

	public void destroy() {
	}

	public static class IabHelper {

		/** @return false: no purchase of ours is in flight, so the result is not ours */
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}
	}
}
