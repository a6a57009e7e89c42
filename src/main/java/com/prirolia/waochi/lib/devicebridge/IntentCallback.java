package com.prirolia.waochi.lib.devicebridge;

import android.content.Intent;

public interface IntentCallback{
	/**
	 * Receives the result of an intent started with DeviceBridgeActivity.startIntent.
	 */
	public void onActivityResultCallback(int reqid, int resultCode, Intent data);
}
