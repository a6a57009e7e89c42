/*
 * Declares what the activity needs from a purchase manager: setup with an activity and a public
 * key, purchase and restore requests that report through listeners, queries of owned skus and
 * state, and hooks fed from activity results, resume and destroy.
 */
package com.prirolia.waochi.lib.purchase;

import android.app.Activity;
import android.content.Intent;

import com.prirolia.waochi.lib.devicebridge.PurchaseListener;
import com.prirolia.waochi.lib.devicebridge.RestoreListener;

import java.util.HashSet;

public interface PurchaseManagerInterface{
	/**
	 * The public key is Base64 text, and the two sku sets may be null, as the tests pass them.
	 */
	public void startSetup(Activity activity, String base64PublicKey, HashSet<String> kanriYesSkulist, HashSet<String> kanriNoSkulist, boolean consumeFlag);
	public void initiateGetUserIdRequest();
	/**
	 * Returns true when the manager took the result.
	 */
	public boolean handleActivityResult(int reqid, int resultCode, Intent data);
	public void onDestroy();

	public void restore(RestoreListener listener);
	public void restoreCallback();
	public void startKakinKanriYes(String sku, PurchaseListener listener);
	public void startKakinKanriNo(String sku, PurchaseListener listener);
	public HashSet<String> getRestoreSkuList();
	public String getCurrentSku();
	public String getPurchaseString();
	public boolean isInitialized();
}
