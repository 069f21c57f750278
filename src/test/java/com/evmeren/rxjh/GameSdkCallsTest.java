/*
 * Tests the calls the game makes into the SDK after a guest login. PlatformRoleInfo passes roles
 * to LTUnionSDK and sends AppsFlyer events, and lemonAddEvent logs to /api/addevent. PlatformPay
 * opens a web purchase page or, when SdkServer's purchase_type is iap, the Google Play activity.
 * accountcenter opens the person centre page, whose close, finish, back and logout answers are
 * reported. Pay results are read back from GameView's log tag. Started pages are found among the
 * activity's started intents and built by Robolectric. Their JavaScript buttons are imitated by
 * calling the web view's bridge object by reflection. Static records are emptied before each test
 * so every test starts as if in a new process.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;
import com.iap.googleinapp.LemonGameGooglePlayV3Activity;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.platform.sdk.PlatformSDK;
import com.facebook.appevents.AppEventsLogger;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;
import com.talsaren.android.webview.purchase.TalsaRenWebviewPurchase;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkServer;

/** Jobs 27-29: the game's role info, events, payment and person centre, from a logged-in start. */
public class GameSdkCallsTest extends SdkTestBase {

	/** Empty in a new process: the SDK's spinner and billing helper, what the stand-ins got. */
	@Before
	public void newProcessRecords() {
		// These are static fields, so they survive from one test to the next in the same JVM
		// unless cleared here.
		TalsaRenStaticParameter.mSpinner = null;
		AppsFlyerLib.events.clear();
		AppEventsLogger.events.clear();
		LTUnionSDK.roles.clear();
		TalsaRenStaticParameter.mHelper = null;
	}

	/**
	 * Builds the map PlatformRoleInfo reads. A null createTime leaves the roleCreateTime key out
	 * entirely, which tests a role without a creation time.
	 */
	static TreeMap<String, String> role(String sendtype, String level, String serverid, String createTime) {
		TreeMap<String, String> d = new TreeMap<String, String>();
		d.put("sendtype", sendtype);
		d.put("playerid", "p7");
		d.put("rolename", "Hero");
		d.put("rolelevel", level);
		d.put("viplevel", "0");
		d.put("serverid", serverid);
		d.put("servername", "S" + serverid);
		d.put("laborunion", "");
		if (createTime != null)
			d.put("roleCreateTime", createTime);
		d.put("roleLevelMTime", "1600032400");
		return d;
	}

	static TreeMap<String, String> product(String id) {
		TreeMap<String, String> d = new TreeMap<String, String>();
		d.put("productId", id);
		d.put("productName", "Gold");
		d.put("price", "30");
		d.put("currency", "TWD");
		return d;
	}

	/** The names of the events AppsFlyer got. */
	static List<String> events() {
		// Copies the list before reading it, since SDK threads may add to it meanwhile. The name
		// is the text up to the first space: "af_purchase HKD {af_revenue=60}" gives
		// "af_purchase". An event with no space would make substring throw.
		List<String> names = new ArrayList<String>();
		for (String e : new ArrayList<String>(AppsFlyerLib.events))
			names.add(e.substring(0, e.indexOf(' ')));
		return names;
	}

	/** The pay results MsdkProxy's listener got: it logs 11 as info, 12 as an error. */
	static List<Integer> payResults() {
		// Any log level other than INFO counts as 12.
		List<Integer> codes = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameView.TAG))
			if (item.msg.startsWith("LTUnionSDKPayCallBack"))
				codes.add(item.type == Log.INFO ? 11 : 12);
		return codes;
	}

	/** The activity of that class the app started last, created from its intent. */
	<T extends Activity> T started(Class<T> type) {
		// A one-slot array lets the lambda keep its find. Each poll takes the next started intent,
		// so intents for other classes are consumed and dropped along the way. The activity
		// returned is a new instance that Robolectric builds from the found intent.
		Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), 5000, () -> {
			Intent i = shadowOf(activity).getNextStartedActivity();
			if (i != null && type.getName().equals(i.getComponent().getClassName()))
				found[0] = i;
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/**
	 * Depth first; returns the first WebView found, or null.
	 */
	static WebView webView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	static String pageUrl(Activity page) {
		// Reads the URL the page last asked its WebView to load; a page without a WebView fails
		// with a NullPointerException.
		return shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
	}

	/** Calls the page's JavaScript bridge as its buttons do. */
	static void js(Activity page, String method, Object... args) throws Exception {
		// Looks up the object registered under "_script_2_java_" and invokes every public method
		// with that name and argument count; an unknown name does nothing.
		Object bridge = shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("_script_2_java_");
		for (java.lang.reflect.Method m : bridge.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
	}

	/** What a web view would show for that address, after its redirects, with quotes unescaped. */
	static String load(String url) throws Exception {
		// Follows Location headers itself, one per loop, with no limit on redirects. Status 400
		// and above reads the error stream. &quot; and &#39; are unescaped so JSON inside an
		// onclick can be cut out later.
		while (true) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			int code = c.getResponseCode();
			if (c.getHeaderField("Location") == null) {
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("&quot;", "\"").replace("&#39;", "'");
			}
			url = c.getHeaderField("Location");
		}
	}

	@Test
	public void roleInfoAndEventsReachTheSdk() throws Exception {
		guestToGame();
		AppsFlyerLib.events.clear();
		// The test expects both times to come out 28800 s (8 h) earlier: 1600028800 becomes
		// 1600000000 and 1600032400 becomes 1600003600. A sendtype of "2" at level 10 gives the
		// events 10roleLevel and createRole.
		MainActivity.mSDK.PlatformRoleInfo(role("2", "10", "11", "1600028800"));
		RoleInfo sent = LTUnionSDK.roles.get(0);
		assertEquals("1600000000", sent.getRoleCreateTime());
		assertEquals("1600003600", sent.getRoleLevelMTime());
		assertEquals(List.of("10roleLevel", "createRole"), events());
		assertTrue(AppsFlyerLib.events.get(1).contains("rolename=Hero"));

		MainActivity.onRoleBreakPoint("Game_Role_Create", "p7");
		// Compares the first field of the newest breakpoint, since earlier steps may have recorded
		// others.
		waitFor("the breakpoint", 2000, () -> "Game_Role_Create".equals(LTUnionSDK.breakpoints.get(LTUnionSDK.breakpoints.size() - 1)[0]));

		List<String> answers = Collections.synchronizedList(new ArrayList<String>());
		// The answer comes from another thread, hence the synchronized list.
		TalsaRen.lemonAddEvent(activity, 5, (code, message) -> answers.add(code + " " + message));
		waitFor("the event log's answer", 10000, () -> !answers.isEmpty());
		assertEquals("0 ok", answers.get(0));
		Map<String, String> logged = SdkServer.received("/api/addevent").get(0);
		assertEquals("5", logged.get("event_code"));
		assertEquals(MainActivity.mSDK.getUserId(), logged.get("user_id"));
	}

	@Test
	public void levelListSendTypesMissingTimeAndEventsKeepTheRole() throws Exception {
		guestToGame();
		AppsFlyerLib.events.clear();
		// Sendtype "3" gives Guidepage and a level event. The two sendtype "1" calls add no
		// events, and only one of them, the role with a time, is passed on.
		MainActivity.mSDK.PlatformRoleInfo(role("3", "20", "12", "1600028800"));
		assertEquals(List.of("Guidepage", "20roleLevel"), events());
		MainActivity.mSDK.PlatformRoleInfo(role("1", "21", "12", "1600028800"));
		MainActivity.mSDK.PlatformRoleInfo(role("1", "30", "13", null));
		assertEquals(List.of("Guidepage", "20roleLevel"), events());
		assertEquals(2, LTUnionSDK.roles.size());

		// A tracked event adds a third event and leaves the recorded roles unchanged.
		MainActivity.mSDK.AppsFlyerTrackEvent("lv", "30");
		assertEquals("lv", events().get(2));
		assertTrue(AppsFlyerLib.events.get(2).endsWith("{lv=30}"));
		assertEquals(2, LTUnionSDK.roles.size());

		// Payment reads the last role info: neither the event nor the role without a time replaced it.
		MainActivity.mSDK.PlatformPay(product("gold60"));
		// sid 12 comes from the level-21 role, the last one with a time.
		assertEquals("12", Uri.parse(pageUrl(started(TalsaRenWebviewPurchase.class))).getQueryParameter("sid"));
	}

	@Test
	public void webPurchaseUnpaidClosesAndAPaidPageFinishes() throws Exception {
		guestToGame();
		// A config line that maps gold60 to no channel product: the game's product id goes on.
		((Properties) ReflectionHelpers.getField(UnionSDKInterface.getInstance().getConfig(), "values")).load(new StringReader("productid.gold60=\n"));
		MainActivity.mSDK.PlatformRoleInfo(role("1", "10", "11", "1600028800"));
		MainActivity.mSDK.PlatformPay(product("gold60"));
		TalsaRenWebviewPurchase page = started(TalsaRenWebviewPurchase.class);
		// The page's web client must cancel on a certificate error rather than proceed.
		assertEquals("cancel", sslErrorAnswer(webView(page.getWindow().getDecorView())));
		String html = load(pageUrl(page));
		// The order recorded when the page loaded carries the game's product id, the role's server
		// and a pay_ext of 2001| followed by digits.
		Map<String, String> order = SdkServer.received("/pay/mpay").get(0);
		assertEquals("gold60", order.get("item"));
		assertEquals("11", order.get("sid"));
		assertTrue(order.get("pay_ext"), order.get("pay_ext").matches("2001\\|\\d+"));
		// The unpaid page offers no way to finish, so only doClose can end it, and that reports
		// pay result 12.
		assertFalse(html, html.contains("doFinish") || html.contains("esuccess"));
		js(page, "doClose");
		assertTrue(page.isFinishing());
		waitFor("pay callback 12", 2000, () -> payResults().equals(List.of(12)));

		// A paying service's page, as this test makes it.
		SdkServer.sPaidPage = o -> "<button onclick=\"window._script_2_java_.doFinish('{&quot;oid&quot;:&quot;" + o.get("oid")
				+ "&quot;,&quot;amount&quot;:&quot;60&quot;,&quot;currency&quot;:&quot;HKD&quot;}')\">Pay</button>";
		MainActivity.mSDK.PlatformPay(product("gold60"));
		page = started(TalsaRenWebviewPurchase.class);
		html = load(pageUrl(page));
		// The 10 skips the length of "doFinish('", and the JSON runs to the next "')".
		String json = html.substring(html.indexOf("doFinish('") + 10, html.indexOf("')", html.indexOf("doFinish('")));
		AppsFlyerLib.events.clear();
		js(page, "doFinish", json);
		assertTrue(page.isFinishing());
		waitFor("pay callback 11", 2000, () -> payResults().equals(List.of(12, 11)));
		// Currency and revenue come from the page's JSON (60 HKD), not from the product's 30 TWD.
		assertEquals("af_purchase HKD {af_revenue=60}", AppsFlyerLib.events.get(0));
	}

	/** Google Play as it answers a paid purchase; set by a test only (the billing stand-in answers unpaid). */
	static class PaidBilling extends IabHelper {
		PaidBilling(Context context) {
			super(context);
		}

		@Override
		public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
			assertTrue(TalsaRenStaticParameter.mSpinner_googleplay.isShowing());
			listener.onQueryInventoryFinished(new IabResult(0, "OK"), new Inventory(new SkuDetails("inapp", moreSkus.get(0), 60000000, "HKD")));
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			listener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(sku, "GPA.0001", "purchase-token"));
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			listener.onConsumeFinished(purchase, new IabResult(0, "OK"));
		}
	}

	@Test
	public void googlePlayUnpaidThenPaidWithItsPurchaseLog() throws Exception {
		// purchase_type iap in SdkServer's config sends payment to the Google Play activity.
		SdkServer.config().put("purchase_type", "iap");
		guestToGame();
		MainActivity.mSDK.PlatformRoleInfo(role("1", "10", "11", "1600028800"));
		MainActivity.mSDK.PlatformPay(product("gold60"));
		LemonGameGooglePlayV3Activity play = started(LemonGameGooglePlayV3Activity.class);
		// mHelper was cleared before the test, so the activity finishes at once and pay result 12
		// is reported.
		assertTrue(play.isFinishing());
		waitFor("pay callback 12", 2000, () -> payResults().equals(List.of(12)));
		assertTrue(play.getIntent().getStringExtra("pay_ext").matches("2001\\|\\d+"));

		// Billing set up, but the product's data can't be had.
		TalsaRenStaticParameter.mHelper = new IabHelper(activity);
		// A plain helper cannot get the product's data, so the expected outcome is a notice toast,
		// a hidden spinner, pay result 12 and no log upload.
		MainActivity.mSDK.PlatformPay(product("gold60"));
		play = started(LemonGameGooglePlayV3Activity.class);
		waitFor("pay callback 12", 2000, () -> payResults().equals(List.of(12, 12)));
		assertEquals(TalsaRenStaticParameter.NOTICE_LANAGE_6, ShadowToast.getTextOfLatestToast());
		assertFalse(TalsaRenStaticParameter.mSpinner_googleplay.isShowing());
		assertTrue(SdkServer.received("/api/purchaselog").isEmpty());

		TalsaRenStaticParameter.mHelper = new PaidBilling(activity);
		MainActivity.mSDK.PlatformPay(product("gold60"));
		play = started(LemonGameGooglePlayV3Activity.class);
		String payExt = play.getIntent().getStringExtra("pay_ext");
		waitFor("pay callback 11", 2000, () -> payResults().equals(List.of(12, 12, 11)));
		// The purchase is expected as the second-to-last Facebook app event.
		assertEquals("purchase 60 HKD", AppEventsLogger.events.get(AppEventsLogger.events.size() - 2));
		String event = AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1);
		assertTrue(event, event.startsWith("af_purchase HKD {") && event.contains("af_revenue=60") && event.contains("af_content_id=gold60"));
		waitFor("the log upload", 10000, () -> !SdkServer.received("/api/purchaselog").isEmpty());
		Map<String, String> upload = SdkServer.received("/api/purchaselog").get(0);
		// The file name the purchase log uses must match the upload's filename, and the file stays
		// in the files directory afterwards.
		String name = TalsaRenPurchaseLogSaveToFile.createFileName(activity).toString();
		assertEquals(name, upload.get("filename"));
		// The log writes a full-width colon after pay_ext, so the match must use the same
		// character.
		assertTrue(upload.get("purchase_log_file").contains("pay_ext：" + payExt + " ; pay_amount:60 ; pay_currency:HKD ; "));
		assertTrue(upload.get("purchase_log_file").contains("orderId:GPA.0001"));
		assertTrue(new File(activity.getFilesDir(), name).exists());
	}

	@Test
	public void personCentreCloseFinishBackAndLogoutThenNoPay() throws Exception {
		guestToGame();
		String uid = MainActivity.mSDK.getUserId();
		List<String> reported = new ArrayList<String>();
		// Each action gets a fresh person centre page. The SDK's listener is wrapped each round so
		// the answer is recorded and then passed on.
		for (String action : new String[] { "doClose", "doFinish", "back", "LM_Logout" }) {
			PlatformSDK.getInstance().accountcenter(activity);
			TalsaRen.IWebPersonCenterListener sdk = TalsaRen.web_Person_CenterListener;
			TalsaRen.web_Person_CenterListener = (code, message) -> {
				reported.add(code + " " + message);
				sdk.oncomplete(code, message);
			};
			TalsaRenWebviewPersonCenter page = started(TalsaRenWebviewPersonCenter.class);
			String url = pageUrl(page);
			assertTrue(url, url.startsWith("https://usercenter.example/user/sdkindex?"));
			assertEquals(uid, Uri.parse(url).getQueryParameter("user_id"));
			// Only the first round loads the page's content and checks the certificate answer.
			if (reported.isEmpty()) {
				assertTrue(load(url).contains("User ID: " + uid));
				assertEquals("cancel", sslErrorAnswer(webView(page.getWindow().getDecorView())));
			}
			if (action.equals("back")) {
				page.onBackPressed();
				// Back asks for confirmation first; the positive button ends the page.
				click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
			} else {
				js(page, action);
			}
			assertTrue(action, page.isFinishing());
		}
		// Close, finish, back and logout report codes 3, 4, 2 and 0 with their messages.
		assertEquals(List.of("3 cmd_close", "4 cmd_finish", "2 onBackPressed", "0 cmd_logout_success"), reported);
		assertFalse(TalsaRen.isLogin());

		// Drains the earlier started intents so the null check below sees only what this payment
		// starts.
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
		MainActivity.mSDK.PlatformRoleInfo(role("1", "10", "11", "1600028800"));
		// After logout, payment starts no page and reports no result.
		MainActivity.mSDK.PlatformPay(product("gold60"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(payResults().isEmpty());
	}
}
