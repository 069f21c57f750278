package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.platform.sdk.PlatformSDK;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLemonPermissionUtils;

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

	/** A second activity of the process shows its own notice; init asks again while any permission, not only the last, is missing. */
	@Test
	public void noticeOfANewActivityThenEachPermissionChecked() {
		startToInitres();
		waitFor("the SDK's permission notice", 30000, () -> dialogWith("imageview") != null);
		controller.pause().stop().destroy();
		start();
		waitFor("the init view", 5000, () -> activity.mInitresView != null);
		String[] permissions = PlatformSDK.getInstance().args;
		shadowOf(activity.getApplication()).denyPermissions(permissions[0]);
		acceptNotice();
		waitFor("the SDK's permission request", 5000, () -> shadowOf(activity).getLastRequestedPermission() != null);
		answerPermissions(activity, permissions, new int[permissions.length]);
		waitFor("the login centre", 30000, () -> firstScreen() != null);

		// The agreement is kept now: a later check asks again too.
		shadowOf(activity.getApplication()).denyPermissions(permissions[0]);
		Object asked = shadowOf(activity).getLastRequestedPermission();
		TalsaRenLemonPermissionUtils.TalsaRenLemonpermissionutils(activity, permissions, (code, message) -> {});
		assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
	}
}
