/*
 * Drives the SDK's login ways through the login centre's screens in Robolectric, using SdkTestBase
 * helpers and a server object whose stored accounts and received requests the tests inspect. Most
 * tests open the first-time or the returning screen, act on the popups, dialogs and web pages that
 * follow, and then wait up to 30 s for inGame. They then compare LOGIN_AUTH_USERID, the static
 * user id the SDK keeps, with the server's account record. The private helpers find views by
 * resource name, take the latest popup window, search dialogs for their WebView, and call a page's
 * JavaScript bridge by reflection. relaunch restarts to the returning screen between logins.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavoto.TalsaRenLemonBtnGoogle;
import com.quavoto.authorization.TalsaRenLemonFaceBookHttpAuthorizationObject;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.webview.purchase.TalsaRenMobileBind;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.SdkServer;

/** Jobs 20–25: bind, two-step check, phone-bind page, Facebook and Google login, user agreement. */
public class LoginWaysTest extends SdkTestBase {

	/**
	 * A guest's device id, sent as mob_id in the first fregist request, must stay on the account
	 * after the guest binds an email. The account keeps expand_mark "guest".
	 */
	@Test
	public void bindGuestToEmail() throws Exception {
		startToLoginCentre();
		click(firstScreen(), "lemonfastlogin");
		waitFor("the guest in the game", 30000, this::inGame);
		String guest = SdkServer.received("/api/fregist").get(0).get("mob_id");
		relaunch();
		click(returningScreen(), "lemonregist");
		View bind = popup();
		type(bind, "lemonregistaccount", "bound@b.com");
		type(bind, "lemonregistpassword", "pw1");
		type(bind, "lemonregistrepassword", "pw1");
		offline(bind.findViewById(id("lemonregistsubmit")));
		click(bind, "lemonregistsubmit");
		// The bind ends on the phone-bind page; its doFinish bridge call, given 1, takes the bound
		// account into the game.
		bridge("doFinish", 1);
		waitFor("the bound account in the game", 30000, this::inGame);
		assertEquals("bound@b.com", SdkServer.account(userId()).get("user_name"));
		assertEquals("guest", SdkServer.account(userId()).get("expand_mark"));
		assertEquals(guest, SdkServer.account(userId()).get("mob_id"));
	}

	/**
	 * Login for an account with a registered mobile opens a check dialog with a captcha and an SMS
	 * code. Wrong codes keep the dialog open and out of the game.
	 */
	@Test
	public void twoStepCheck() throws Exception {
		registerAccount("two@b.com", "pw2");
		SdkServer.setMobile("two@b.com", "0912000111", "1");
		startToLoginCentre();
		click(firstScreen(), "lemonlogin");
		type(popup(), "lemonloginaccount", "two@b.com");
		type(popup(), "lemonloginpassword", "pw2");
		click(popup(), "lemonloginsubmit");
		waitFor("the two-step check", 30000, () -> dialogWith("lemondetermine") != null);
		Dialog check = dialogWith("lemondetermine");
		assertEquals("0912000111", text(check, "mobileid"));
		waitFor("the captcha image", 30000, () -> ((ImageView) check.findViewById(id("imageView1"))).getDrawable() != null);
		// The captcha text is read from the server, so the test can type the right answer.
		String captcha = SdkServer.captcha("twoLcode");
		((EditText) check.findViewById(id("editimage"))).setText(captcha);
		offline(check.findViewById(id("textview")));
		((EditText) check.findViewById(id("msmedit"))).setText("000000");
		offline(check.findViewById(id("lemondetermine")));
		assertTrue(check.isShowing());
		check.findViewById(id("textview")).performClick();
		// Once sent, the send button's label ends in "s" and it stops taking clicks. Idling 61 s
		// re-enables it, so the wait is under 61 s.
		waitFor("the SMS", 30000, () -> SdkServer.lastSms("0912000111") != null && text(check, "textview").endsWith("s"));
		assertFalse(check.findViewById(id("textview")).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(check.findViewById(id("textview")).isClickable());
		((EditText) check.findViewById(id("msmedit"))).setText("000000".equals(SdkServer.lastSms("0912000111")) ? "111111" : "000000");
		check.findViewById(id("lemondetermine")).performClick();
		waitFor("the refusal", 30000, () -> "Wrong SMS code".equals(toast()));
		assertFalse(inGame());
		assertTrue(check.isShowing());
		((EditText) check.findViewById(id("msmedit"))).setText(SdkServer.lastSms("0912000111"));
		check.findViewById(id("lemondetermine")).performClick();
		waitFor("the game", 30000, this::inGame);
		assertFalse(check.isShowing());
		assertEquals(SdkServer.account("two@b.com").get("user_id"), userId());
	}

	/**
	 * Registering a new account opens the phone-bind page. Its URL carries the new user_id, and
	 * doNextstep completes the login as that user and closes the page.
	 */
	@Test
	public void phoneBindPageCompletesLogin() throws Exception {
		startToLoginCentre();
		click(firstScreen(), "lemonregist");
		type(popup(), "lemonregistaccount", "new@b.com");
		type(popup(), "lemonregistpassword", "pw3");
		type(popup(), "lemonregistrepassword", "pw3");
		click(popup(), "lemonregistsubmit");
		waitFor("the phone-bind page", 30000, () -> shown(TalsaRenMobileBind.class) != null);
		String url = shadowOf(webView(shown(TalsaRenMobileBind.class))).getLastLoadedUrl();
		String id = SdkServer.account("new@b.com").get("user_id");
		assertTrue(url, url.contains("user_id=" + id));
		// The page answers a certificate error by cancelling, not proceeding.
		assertEquals("cancel", sslErrorAnswer(webView(shown(TalsaRenMobileBind.class))));
		bridge("doNextstep");
		waitFor("the game", 30000, this::inGame);
		assertEquals(id, userId());
		assertNull(shown(TalsaRenMobileBind.class));
	}

	/**
	 * The name "Fay" shows on the returning screen. The same id logs in again through the
	 * returning screen and through the Facebook button.
	 */
	@Test
	public void facebookLoginAndRelogin() throws Exception {
		startToLoginCentre();
		click(firstScreen(), "lemonfacebooklogin");
		facebookSignIn("Fay");
		waitFor("the Facebook user in the game", 30000, this::inGame);
		String id = userId();
		assertEquals("facebook", SdkServer.account(id).get("expand_mark"));
		relaunch();
		assertEquals("Fay", text(returningScreen(), "lemonTwiceEditTextInput"));
		click(returningScreen(), "lemonlogin");
		waitFor("the game again", 30000, this::inGame);
		assertEquals(id, userId());

		// a later start whose ads-track answer has no Facebook settings: the kept ones serve
		SdkServer.config().keySet().removeAll(List.of("AppId_fb", "APPSecret_fb", "callbackurl_fb"));
		relaunch();
		click(returningScreen(), "lemonfacebooklogin");
		facebookSignIn("Fay");
		waitFor("the Facebook user in the game once more", 30000, this::inGame);
		assertEquals(id, userId());
	}

	/** A certificate error cancels the Facebook page, no button proceeds; a code the server no longer takes ends the spinner. */
	@Test
	public void facebookCertificateErrorAndStaleCode() {
		startToLoginCentre();
		click(firstScreen(), "lemonfacebooklogin");
		waitFor("the Facebook dialog", 30000, () -> shown(TalsaRenLemonFaceBookHttpAuthorizationObject.class) != null);
		WebView w = webView(shown(TalsaRenLemonFaceBookHttpAuthorizationObject.class));
		assertEquals("cancel", sslErrorAnswer(w));

		// The sign-in redirect with "-expired" appended carries a code the server refuses. Waiting
		// for the app's threads ensures no late /me request is missed before that list is checked.
		shadowOf(w).getWebViewClient().onPageStarted(w, SdkServer.facebookSignIn("Fay") + "-expired", null);
		waitFor("the spinner's end", 30000, () -> !TalsaRenStaticParameter.mSpinner.isShowing());
		waitFor("the app's threads", 30000, () -> !appThreadRunning());
		assertTrue(SdkServer.received("/me").isEmpty());
		assertFalse(inGame());
	}

	@Test
	public void googleLoginAndRelogin() throws Exception {
		// The account and its token for the "oauth2:profile email" scope go into the shadow
		// AccountManager. The token must reach the server as fregist's access_token.
		AccountManager am = AccountManager.get(activityContext());
		Account g = new Account("gina@gmail.com", "com.google");
		shadowOf(am).addAccount(g);
		am.setAuthToken(g, "oauth2:profile email", "ya29.standin-token");
		startToLoginCentre();
		click(firstScreen(), "lemongooglelogin");
		pickGoogleAccount(g);
		waitFor("the Google user in the game", 30000, this::inGame);
		String id = userId();
		assertEquals("googleplus", SdkServer.account(id).get("expand_mark"));
		assertEquals("ya29.standin-token", SdkServer.received("/api/fregist").get(0).get("access_token"));
		relaunch();
		click(returningScreen(), "lemonlogin");
		waitFor("the game again", 30000, this::inGame);
		assertEquals(id, userId());
	}

	/**
	 * Closing the agreement still lets the game start, but it shows again at the next login. Once
	 * accepted, it no longer shows.
	 */
	@Test
	public void userAgreementUntilAccepted() throws Exception {
		startToLoginCentre();
		click(firstScreen(), "lemonfastlogin");
		waitFor("the user agreement", 30000, () -> dialogWith("useragree_agree") != null);
		dialogWith("useragree_close").findViewById(id("useragree_close")).performClick();
		waitFor("the game", 30000, this::inGame);
		relaunch();
		click(returningScreen(), "lemonlogin");
		waitFor("the user agreement again", 30000, () -> dialogWith("useragree_agree") != null);
		dialogWith("useragree_agree").findViewById(id("useragree_agree")).performClick();
		waitFor("the game", 30000, this::inGame);
		relaunch();
		click(returningScreen(), "lemonlogin");
		waitFor("the game", 30000, this::inGame);
		assertNull(dialogWith("useragree_agree"));
	}

	@Test
	public void refusedLoginsStayOutOfTheGame() throws Exception {
		// a bind to a name already taken is refused with the server's reason
		registerAccount("taken@b.com", "pw");
		startToLoginCentre();
		click(firstScreen(), "lemonfastlogin");
		waitFor("the guest in the game", 30000, this::inGame);
		relaunch();
		click(returningScreen(), "lemonregist");
		type(popup(), "lemonregistaccount", "taken@b.com");
		type(popup(), "lemonregistpassword", "x");
		type(popup(), "lemonregistrepassword", "y");
		// Unequal passwords are rejected on the device with a toast, with no wait, since click
		// idles the looper. Equal ones reach the server, which refuses the taken name.
		click(popup(), "lemonregistsubmit");
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(activity), toast());
		type(popup(), "lemonregistrepassword", "x");
		click(popup(), "lemonregistsubmit");
		waitFor("the refusal", 30000, () -> "This account is already registered".equals(toast()));
		assertFalse(inGame());
	}

	// ---- helpers ----

	private boolean inGame() {
		return activity.mGameView != null;
	}

	/**
	 * The SDK's static id for the logged-in user; the tests compare it with the server's account
	 * records.
	 */
	private String userId() {
		return com.talsaren.android.TalsaRenStaticParameter.LOGIN_AUTH_USERID;
	}

	/**
	 * The application context is used here, so accounts added to AccountManager are in place
	 * before any activity exists.
	 */
	private android.content.Context activityContext() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** The app's process ends and starts again: the SDK's statics start empty, the saved accounts stay. */
	private void relaunch() {
		restartToLoginCentre();
		assertNotNull(returningScreen());
	}

	private View popup() {
		// Login forms open as popup windows; this is the most recently shown one.
		return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void click(View root, String idName) {
		root.findViewById(id(idName)).performClick();
		// Idling the main looper runs what the tap posted before the next step reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(Dialog d, String idName) {
		// Searching from the dialog's content view lets the view-based click find the id inside
		// the dialog.
		click(d.findViewById(android.R.id.content), idName);
	}

	private void type(View root, String idName, String text) {
		((EditText) root.findViewById(id(idName))).setText(text);
	}

	private String text(Dialog d, String idName) {
		return String.valueOf(((TextView) d.findViewById(id(idName))).getText());
	}

	private static WebView webView(Dialog d) {
		// Depth-first search of the dialog's window; it returns the first WebView found, or null.
		return find(d.getWindow().getDecorView());
	}

	private static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** The phone-bind page's button calls its JavaScript bridge, as the page's script does. */
	private void bridge(String method, Object... args) throws Exception {
		waitFor("the phone-bind page", 30000, () -> shown(TalsaRenMobileBind.class) != null);
		// Looks up the object the page registered under "_script_2_java_" and invokes every
		// declared method with the given name, passing args to each.
		Object js = shadowOf(webView(shown(TalsaRenMobileBind.class))).getJavascriptInterface("_script_2_java_");
		for (Method m : js.getClass().getDeclaredMethods())
			if (m.getName().equals(method)) {
				// The bridge's methods may not be public, so access is forced before the call.
				m.setAccessible(true);
				m.invoke(js, args);
			}
		// Idling lets the work the bridge posts to the main thread run before the caller waits on
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The person signs in on the Facebook stand-in; the OAuth dialog's page then starts on the redirect. */
	private void facebookSignIn(String name) {
		waitFor("the Facebook dialog", 30000, () -> shown(TalsaRenLemonFaceBookHttpAuthorizationObject.class) != null);
		WebView w = webView(shown(TalsaRenLemonFaceBookHttpAuthorizationObject.class));
		String url = shadowOf(w).getLastLoadedUrl();
		// The loaded page must be the OAuth dialog; a page start on the redirect from
		// SdkServer.facebookSignIn then hands the code to the app.
		assertTrue(url, url.startsWith("https://graph.facebook.example/dialog/oauth?"));
		shadowOf(w).getWebViewClient().onPageStarted(w, SdkServer.facebookSignIn(name), null);
	}

	/** The account picker answers TalsaRenLemonBtnGoogle with the chosen account. */
	private void pickGoogleAccount(Account g) {
		// The Google button starts TalsaRenLemonBtnGoogle, which starts an account chooser for a
		// result. The test answers RESULT_OK with the account's name and type, after which the
		// picker must finish.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalsaRenLemonBtnGoogle.class.getName(), started.getComponent().getClassName());
		ActivityController<TalsaRenLemonBtnGoogle> picker = Robolectric.buildActivity(TalsaRenLemonBtnGoogle.class, started).setup();
		Intent chooser = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
		assertNotNull(chooser);
		shadowOf(picker.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent()
				.putExtra(AccountManager.KEY_ACCOUNT_NAME, g.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, g.type));
		assertTrue(picker.get().isFinishing());
	}
}
