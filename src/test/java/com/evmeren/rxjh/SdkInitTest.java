package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import com.talsaren.android.ad.TalsaRenAdstrack;

import org.junit.Test;

import standin.SdkServer;

/** Job 14: the SDK's init from the login screen to the login centre, and its failure dialog. */
public class SdkInitTest extends SdkTestBase {

	@Test
	public void initShowsNoticeThenFirstTimeScreen() {
		SdkServer.config().put("purchase_type", "iap");
		startToLoginCentre();
		assertNotNull(firstScreen());
		assertNull(returningScreen());
		assertEquals("1", SdkServer.received("/api/adstrack").get(0).get("action"));
		assertEquals("iap", TalsaRenAdstrack.purchase_type);
		assertNotNull(firstScreen().findViewById(id("lemonfastlogin")));
	}

	@Test
	public void failedInitOffersContinueAndExit() throws Exception {
		SdkServer.stop();
		try {
			startToInitres();
			acceptNotice();
			waitFor("the init failure", 30000, () -> dialog() != null);
			assertEquals(string("initres_alert_network"), dialogText());
		} finally {
			SdkServer.start();
		}
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the login centre", 30000, () -> firstScreen() != null);
	}
}
