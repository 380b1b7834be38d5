package com.dornero.tiltandmatch;

/**
 * The game's in-app products; the last segment of an id names the pack.
 */
public class BillingData {
	public static final String LEVEL_PACK_1_ITEM = "com.dornero.tiltandmatch.levelpack1";
	public static final String LEVEL_PACK_2_ITEM = "com.dornero.tiltandmatch.levelpack2";

	/**
	 * Whether both product ids are set.
	 */
	public static boolean billingDataAvailable() {
		return LEVEL_PACK_1_ITEM.length() > 0 && LEVEL_PACK_2_ITEM.length() > 0;
	}
}
