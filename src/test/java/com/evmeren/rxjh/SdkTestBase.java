package com.evmeren.rxjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.bh.sdk.UnionSDKInterface;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.talsaren.android.TalsaRenPermissions;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkServer;

/** From the start to the SDK: its permission notice, its init and its login centre. */
public abstract class SdkTestBase extends AppTestBase {

	/** Each test is a new process: the SDK's statics that outlive an activity start empty. */
	@Before
	public void newProcess() {
		TalsaRenPermissions.noticeDialog = null;
		TalsaRenLemonLoginCenterTwice.dialog = null;
		TalsaRenLemonLoginCenterTwice.selectPopupWindow = null;
		TalsaRenStaticParameter.mSpinner = null;
		TalsaRenAdstrack.AppId_fb = TalsaRenAdstrack.APPSecret_fb = TalsaRenAdstrack.callbackurl_fb = null;
		UnionSDKInterface.getInstance().setActivityCallback(null);
	}

	/** The newest showing dialog of this test's activity that holds the view with that id name. */
	protected Dialog dialogWith(String idName) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && ownedBy(d, activity) && d.findViewById(id(idName)) != null)
				found = d;
		return found;
	}

	protected int id(String name) {
		return TalsaRenRhelper.getIdResIDByName(activity, name);
	}

	/** The first-time screen, when it shows. */
	protected View firstScreen() {
		PopupWindow p = TalsaRenLemonLoginCenter.popup;
		return p != null && p.isShowing() && p.getContentView().getContext() == activity ? p.getContentView() : null;
	}

	/** The returning-user screen, when it shows. */
	protected Dialog returningScreen() {
		Dialog d = TalsaRenLemonLoginCenterTwice.dialog;
		return d != null && d.isShowing() && ownedBy(d, activity) ? d : null;
	}

	/** Accepts the SDK's permission notice once it shows. */
	protected void acceptNotice() {
		waitFor("the SDK's permission notice", 30000, () -> dialogWith("imageview") != null);
		dialogWith("imageview").findViewById(id("imageview")).performClick();
	}

	/** Starts the app to its login screen, whose login button has opened the SDK's login centre. */
	protected void startToLoginCentre() {
		startToInitres();
		acceptNotice();
		waitFor("the login centre", 30000, () -> firstScreen() != null || returningScreen() != null);
	}

	/** The view with that id name in the newest window (dialog or popup) of this activity that holds one. */
	protected View shown(String idName) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		View found = null;
		for (View root : roots) {
			View v = root.findViewById(id(idName));
			Context c = root.getContext();
			while (c != activity && c instanceof ContextWrapper)
				c = ((ContextWrapper) c).getBaseContext();
			if (v != null && root.isShown() && c == activity)
				found = v;
		}
		return found;
	}

	/** Logs in from the first-time screen as a new guest and waits for the game; returns the user id. */
	protected String guestToGame() {
		startToLoginCentre();
		firstScreen().findViewById(id("lemonfastlogin")).performClick();
		waitFor("the game", 30000, () -> activity.mGameView != null);
		return MainActivity.mSDK.getUserId();
	}

	/** The latest toast's text, once the main looper has shown it. */
	protected String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The showing dialog of that class, or null. */
	protected Dialog shown(Class<? extends Dialog> type) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing())
				return d;
		return null;
	}

	/** What the page's certificate dialog tells the web view when a user taps its first button. */
	protected static String sslErrorAnswer(WebView w) {
		String[] told = { "nothing" };
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				told[0] = "proceed";
			}

			@Override
			public void cancel() {
				told[0] = "cancel";
			}
		};
		SslCertificate cert = new SslCertificate("page", "page", new Date(), new Date());
		shadowOf(w).getWebViewClient().onReceivedSslError(w, handler, new SslError(SslError.SSL_UNTRUSTED, cert, w.getUrl()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return told[0];
	}

	/** Taps the button while the SDK server is unreachable: its request fails and the spinner closes. */
	protected void offline(View button) throws Exception {
		SdkServer.stop();
		try {
			button.performClick();
			waitFor("the spinner to close", 30000, () -> !TalsaRenStaticParameter.mSpinner.isShowing());
		} finally {
			SdkServer.start();
		}
	}

	/** Ends this run of the app and starts it again (a new process) to the login centre. */
	protected void restartToLoginCentre() {
		controller.pause().stop().destroy();
		newProcess();
		ShadowToast.reset();
		start();
		waitFor("the init view", 5000, () -> activity.mInitresView != null);
		waitFor("the login centre", 30000, () -> firstScreen() != null || returningScreen() != null);
	}

	/** Makes an e-mail account on the SDK server, with a phone bound so that its login goes straight on. */
	protected String registerAccount(String name, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://login.host.example/api/regist").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("username=" + name + "&password=" + password).getBytes("UTF-8"));
		c.getInputStream().close();
		SdkServer.setMobile(name, "0912000001", "0");
		return SdkServer.account(name).get("user_id");
	}
}
