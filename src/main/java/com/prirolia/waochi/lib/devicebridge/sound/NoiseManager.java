package com.prirolia.waochi.lib.devicebridge.sound;

public class NoiseManager {
	private static NoiseManager _sharedEngine = null;
	private static boolean _isRecordPause = false;	//録音の一時停止中

	public static NoiseManager sharedEngine() {
		// The one shared instance, made on the first call.
		if (_sharedEngine == null) {
			_sharedEngine = new NoiseManager();
		}
		return _sharedEngine;
	}

	public static void recordPause(boolean isPause) {
		_isRecordPause = isPause;
	}
}
