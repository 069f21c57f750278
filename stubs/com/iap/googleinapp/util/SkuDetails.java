// Stand-in for Google Play in-app billing's SkuDetails: one product's type, id and price.
package com.iap.googleinapp.util;

public class SkuDetails {
	private final String mItemType;
	private final String mSku;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	public SkuDetails(String itemType, String sku, long priceAmountMicros, String priceCurrencyCode) {
		mItemType = itemType;
		mSku = sku;
		mPriceAmountMicros = priceAmountMicros;
		mPriceCurrencyCode = priceCurrencyCode;
	}

	public String getType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	/** The price in millionths of the currency's unit: 30000000 for 30. */
	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
