package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service, which is not rebuilt here. No payment can
 * be made: a purchase always answers unpaid, and nothing is owned unless a test sets it.
 */
public class InAppBilling {
	private static final Set<String> owned = new HashSet<String>();

	public static synchronized boolean isPurchased(String sku) {
		return owned.contains(sku);
	}

	/** Asks the store to buy sku; the stand-in answers unpaid. */
	public static boolean purchase(String sku) {
		return false;
	}

	/** For tests only: the store reports sku owned (or not). */
	public static synchronized void setPurchased(String sku, boolean isOwned) {
		if (isOwned) {
			owned.add(sku);
		} else {
			owned.remove(sku);
		}
	}
}
