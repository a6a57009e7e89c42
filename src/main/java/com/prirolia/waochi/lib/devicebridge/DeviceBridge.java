package com.prirolia.waochi.lib.devicebridge;

import android.content.res.Configuration;
import android.view.Surface;

public class DeviceBridge {
	//ネイティブ側のバックキー処理
	public static native void deviceBackKeyCallback();

	/**
	 * The orientation of the device at rotation 0: a rotation of 0 or 180 keeps the current
	 * orientation, 90 or 270 turns it.
	 */
	public static int getNaturalOrientation() {
		DeviceBridgeActivity activity = DeviceBridgeActivity.getActivity();
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int orientation = activity.getResources().getConfiguration().orientation;
		boolean turned = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
		if ((orientation == Configuration.ORIENTATION_LANDSCAPE) != turned) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		return Configuration.ORIENTATION_PORTRAIT;
	}
}
