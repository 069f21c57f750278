// Stand-in for Google Play in-app billing's Inventory: the product details that a query found.
package com.iap.googleinapp.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public Inventory(SkuDetails... details) {
		for (SkuDetails d : details)
			mSkuMap.put(d.getSku(), d);
	}

	/** The details of this product, or null when the query did not find it. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}
}
