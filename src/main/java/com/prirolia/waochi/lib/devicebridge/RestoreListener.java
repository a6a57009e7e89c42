/*
 * Callback interface with one no-argument method, restoreCallback, for restore notifications.
 */
package com.prirolia.waochi.lib.devicebridge;

public interface RestoreListener{
	public void restoreCallback();
}
