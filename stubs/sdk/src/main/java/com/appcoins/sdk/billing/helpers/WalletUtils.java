// Stand-in for the app-store wallet and its billing service: nothing is owned and every purchase
// ends unpaid, unless a test's own call to setOwned makes a product owned.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WalletUtils {
	static Context context;
	static final List<String> owned = new ArrayList<String>();

	public static void setContext(Context context) {
		WalletUtils.context = context;
	}

	/** For tests only. */
	public static synchronized void setOwned(String sku) {
		if (!owned.contains(sku)) owned.add(sku);
	}

	public static boolean hasWalletInstalled() {
		return context != null;
	}

	public static synchronized List<String> getPurchases() {
		return new ArrayList<String>(owned);
	}

	/** The purchase screen's answer: the purchase when the product is paid, else null. */
	public static synchronized Intent purchase(String sku, String developerPayload) {
		if (!owned.contains(sku)) return null;
		return new Intent().putExtra("sku", sku).putExtra("developerPayload", developerPayload);
	}
}
