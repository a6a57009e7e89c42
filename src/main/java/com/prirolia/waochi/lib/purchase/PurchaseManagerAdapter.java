package com.prirolia.waochi.lib.purchase;

import android.content.Intent;

public abstract class PurchaseManagerAdapter implements PurchaseManagerInterface{
	@Override
	public void initiateGetUserIdRequest() {
	}

	/**
	 * Google Play Billing's results do not come through onActivityResult, so none is taken.
	 */
	@Override
	public boolean handleActivityResult(int reqid, int resultCode, Intent data) {
		return false;
	}
}
