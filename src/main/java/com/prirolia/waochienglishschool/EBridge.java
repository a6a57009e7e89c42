/*
 * Two static queries that always return an empty string and false.
 */
package com.prirolia.waochienglishschool;

public class EBridge  {

	public static String getOldKakinzumiMyGames() {
		return "";
	}

	public static boolean isOldKiyakuAgree() {
		return false;
	}
}
