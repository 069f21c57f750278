/*
 * Chains four asynchronous steps, each started from the previous step's callback: helper setup
 * (skipped when a helper is kept), the price query, the purchase flow, and consume. A failure at
 * any step ends the chain through complete, passing the helper's message. The SkuDetails kept from
 * the query is what the consume step reads for amount, currency and type. The purchase flow's
 * answer returns through onActivityResult, which has to pass it to the helper for the purchase
 * callback to fire.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Google Play purchase of one product (extras productId, pay_ext, serverId, put by
 * TalsaRen.googlePlayV3). The billing helper is set up once and kept in
 * TalsaRenStaticParameter.mHelper; the product's price is asked first, then a paid purchase is
 * consumed, its log line saved and uploaded, the purchase event sent, and code 0 reported to
 * TalsaRen.PURCHASE_LISTENER. Any failure reports code 1. The activity finishes before it reports.
 */
public class LemonGameGooglePlayV3Activity extends Activity {
	private static final String TAG = "LemonGameGooglePlayV3Activity";
	/** Request code of the purchase flow, whose result onActivityResult hands to the helper. */
	static final int RC_REQUEST = 10001;
	private String productId;
	private String pay_ext;
	private String serverId;
	/** The product's price and currency, as billing answered them. */
	private SkuDetails details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		pay_ext = intent.getStringExtra("pay_ext");
		serverId = intent.getStringExtra("serverId");
		TalsaRenLogUtil.i(TAG, "productId:" + productId + " serverId:" + serverId);

		// A helper left by an earlier purchase is reused without setup. Only a failed setup
		// disposes it and clears the static field, so the next purchase tries setup again.
		if (TalsaRenStaticParameter.mHelper != null) {
			queryProduct();
			return;
		}
		TalsaRenStaticParameter.mHelper = new IabHelper(this);
		TalsaRenStaticParameter.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					TalsaRenLogUtil.i(TAG, "google play setup failed:" + result.getMessage());
					TalsaRenStaticParameter.mHelper.dispose();
					TalsaRenStaticParameter.mHelper = null;
					complete(1, result.getMessage());
					return;
				}
				queryProduct();
			}
		});
	}

	private void queryProduct() {
		// The spinner is also stored in TalsaRenStaticParameter.mSpinner_googleplay. It is
		// dismissed when the query answers, whether or not the query succeeded.
		final ProgressDialog spinner = TalsaRenStaticParameter.mSpinner_googleplay = new ProgressDialog(this);
		spinner.setMessage("Loading...");
		spinner.show();
		TalsaRenStaticParameter.mHelper.queryInventoryAsync(true, Arrays.asList(productId), new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				spinner.dismiss();
				// A failed query, a null inventory or a product missing from the inventory all
				// leave details null, so purchase never runs without a known price.
				details = result.isSuccess() && inv != null ? inv.getSkuDetails(productId) : null;
				if (details == null) {
					TalsaRenLogUtil.i(TAG, "google play product data failed:" + result.getMessage());
					TalsaRenMyToast.showMessage(getApplicationContext(), TalsaRenStaticParameter.NOTICE_LANAGE_6);
					complete(1, result.getMessage());
					return;
				}
				purchase();
			}
		});
	}

	private void purchase() {
		// pay_ext is passed as the purchase's extra data.
		TalsaRenStaticParameter.mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (!result.isSuccess()) {
					TalsaRenLogUtil.i(TAG, "google play purchase failed:" + result.getMessage());
					complete(1, result.getMessage());
					return;
				}
				consume(info);
			}
		}, pay_ext);
	}

	private void consume(Purchase info) {
		TalsaRenStaticParameter.mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (!result.isSuccess()) {
					TalsaRenLogUtil.i(TAG, "google play consume failed:" + result.getMessage());
					complete(1, result.getMessage());
					return;
				}
				// Converts micros to a plain decimal: 1990000 becomes "1.99", and 30000000 becomes
				// "30", because trailing zeros are stripped and toPlainString avoids the "3E+1"
				// form.
				String amount = BigDecimal.valueOf(details.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
				String currency = details.getPriceCurrencyCode();
				String line = TalsaRenPurchaseLogSaveToFile.readStrFromGooglePlayConsume(LemonGameGooglePlayV3Activity.this,
						pay_ext, amount, currency, serverId, purchase.getSku(), getPackageName(), purchase.getOrderId(), purchase.getToken());
				TalsaRenStaticParameter.instaceManage.savePurchaseLog(LemonGameGooglePlayV3Activity.this, line);
				TalsaRenADSetting.adPurchase(LemonGameGooglePlayV3Activity.this, purchase.getSku(), currency, amount,
						details.getPriceAmountMicros() / 1000000, details.getType());
				complete(0, purchase.getOrderId());
			}
		});
	}

	private void complete(int code, String msg) {
		finish();
		TalsaRen.PURCHASE_LISTENER.onComplete(code, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper does not claim, and every result when no helper exists, fall through
		// to the default handling.
		if (TalsaRenStaticParameter.mHelper == null || !TalsaRenStaticParameter.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
