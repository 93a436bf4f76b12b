package com.miletor.store;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app purchase service, which cannot be reached here. It answers
 * unpaid: a purchase started from the app never completes, so nothing is bought. Only a test's own
 * call to recordPurchase marks a product as bought.
 */
public final class PurchaseStore {

	private static final Set<String> PURCHASED = new HashSet<String>();

	public static synchronized boolean isPurchased(String productId) {
		return PURCHASED.contains(productId);
	}

	/**
	 * Opens the store's purchase of productId; returns whether the product is paid afterwards.
	 */
	public static boolean purchase(Activity activity, String productId) {
		// Ignores activity and shows no purchase screen.
		return isPurchased(productId);
	}

	/** For tests only. */
	public static synchronized void recordPurchase(String productId) {
		PURCHASED.add(productId);
	}

	/** For tests only. */
	public static synchronized void clearPurchases() {
		PURCHASED.clear();
	}
}
