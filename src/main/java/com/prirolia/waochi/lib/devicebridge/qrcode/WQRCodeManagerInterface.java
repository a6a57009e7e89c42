/*
 * Hooks through which the activity passes its resume and activity results.
 */
package com.prirolia.waochi.lib.devicebridge.qrcode;

import android.content.Intent;

public interface WQRCodeManagerInterface{
	public void onResume();
	public void onActivityResult(int reqid, int resultCode, Intent data);
}
