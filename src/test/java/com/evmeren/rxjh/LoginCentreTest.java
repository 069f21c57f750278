package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.TalsaRenLemonLogout;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import standin.SdkServer;

/** Jobs 15, 16, 19 and 26: the login centre's two screens, guest login, the drop-down, and the game. */
public class LoginCentreTest extends SdkTestBase {

	private String game() {
		return String.valueOf(activity.mGameView.getContentDescription());
	}

	private String saved() {
		return ((TextView) returningScreen().findViewById(id("lemonTwiceEditTextInput"))).getText().toString();
	}

	/** The drop-down's row i, as its list shows it. */
	private View row(int i) {
		ListView list = TalsaRenLemonLoginCenterTwice.selectPopupWindow.getContentView().findViewById(id("list"));
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps a view and lets the main looper handle what the tap sent. */
	private void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int rows() {
		ListView list = TalsaRenLemonLoginCenterTwice.selectPopupWindow.getContentView().findViewById(id("list"));
		return list.getAdapter().getCount();
	}

	private void accountLogin(String name, String password) {
		waitFor("the account login", 5000, () -> shown("lemonloginsubmit") != null);
		((EditText) shown("lemonloginaccount")).setText(name);
		((EditText) shown("lemonloginpassword")).setText(password);
		shown("lemonloginsubmit").performClick();
	}

	/** Jobs 15 and 16: a new guest plays; the next start shows the returning-user screen with that guest, who logs in again. */
	@Test
	public void guestLoginThenReturningScreen() {
		String user = guestToGame();
		assertTrue(game(), game().startsWith("user " + user + " @ 127.0.0.1:1106"));
		restartToLoginCentre();
		assertNull(firstScreen());
		assertTrue(saved(), saved().endsWith(user));
		returningScreen().findViewById(id("lemonlogin")).performClick();
		waitFor("the game again", 30000, () -> activity.mGameView != null);
		assertEquals(user, MainActivity.mSDK.getUserId());
	}

	/** Job 26: login data that can't be read is a failed login, and starts no game. */
	@Test
	public void unreadableLoginDataStartsNoGame() {
		startToLoginCentre();
		TalsaRen.iLemonLoginCenterListener.onComplete("guest", 0, "", "{\"user_id\":\"1000001\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.mGameView);
	}

	/** A guest login opened with no listener that meets no network ends its spinner without a crash. */
	@Test
	public void guestLoginWithoutListenerOrNetwork() throws Exception {
		startToLoginCentre();
		TalsaRen.lemonLoginCenter(activity, null);
		waitFor("the first-time screen again", 5000, () -> firstScreen() != null);
		offline(firstScreen().findViewById(id("lemonfastlogin")));
		waitFor("the app's threads", 30000, () -> !appThreadRunning());
		synchronized (GameServer.sReports) {
			assertFalse(GameServer.sReports.toString(), GameServer.sReports.toString().contains("TalsaRenLemonLoginCenterFirst"));
		}
	}

	/** The showing dialog titled as the SDK's notice, or null. */
	private AlertDialog notice() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing()
					&& TalsaRenStaticParameter.NOTICE_LANAGE_5.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	/** Job 31: after login the server's notice for this game, language and user shows; none when it holds none. */
	@Test
	public void loginNoticeShowsWhenTheServerHoldsOne() {
		SdkServer.config().put("notice", "Double EXP this weekend");
		String user = guestToGame();
		waitFor("the notice", 10000, () -> notice() != null);
		assertEquals("Double EXP this weekend", String.valueOf(shadowOf(notice()).getMessage()));
		Map<String, String> asked = SdkServer.received("/api/notice").get(0);
		assertEquals(TalsaRenStaticParameter.GAME_ID, asked.get("game_id"));
		assertEquals(TalsaRenStaticParameter.GAME_LANG, asked.get("lang"));
		assertEquals(user, asked.get("user_id"));
		click(notice(), DialogInterface.BUTTON_POSITIVE);
		assertNull(notice());

		SdkServer.config().remove("notice");
		restartToLoginCentre();
		returningScreen().findViewById(id("lemonlogin")).performClick();
		waitFor("the game again", 30000, () -> activity.mGameView != null);
		waitFor("the second notice request", 10000, () -> SdkServer.received("/api/notice").size() == 2);
		long end = System.currentTimeMillis() + 1500;
		waitFor("the answer", 3000, () -> System.currentTimeMillis() > end);
		assertNull(notice());
	}

	/** Job 19: "other account" opens the account login; then switch to the guest and delete the account. */
	@Test
	public void dropDownOtherSwitchAndDelete() throws Exception {
		String account = registerAccount("drop@b.com", "pw1");
		String guest = guestToGame();
		restartToLoginCentre();
		returningScreen().findViewById(id("lemonbtnpull")).performClick();
		tap(row(1).findViewById(id("item_text")));
		accountLogin("drop@b.com", "pw1");
		waitFor("the game as the account", 30000, () -> activity.mGameView != null);
		assertEquals(account, MainActivity.mSDK.getUserId());

		restartToLoginCentre();
		assertEquals("drop@b.com", saved());
		returningScreen().findViewById(id("lemonbtnpull")).performClick();
		assertEquals(3, rows());
		tap(row(0).findViewById(id("item_text")));
		assertTrue(saved(), saved().endsWith(guest));
		returningScreen().findViewById(id("lemonbtnpull")).performClick();
		tap(row(1).findViewById(id("item_delete")));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, rows());
		returningScreen().findViewById(id("lemonlogin")).performClick();
		waitFor("the game as the guest", 30000, () -> activity.mGameView != null);
		assertEquals(guest, MainActivity.mSDK.getUserId());
	}

	/** Job 15: the returning-user screen opens when the screens' language differs, and in a new activity with its own drop-down. */
	@Test
	public void returningScreenInOtherLanguageAndNewActivity() {
		guestToGame();
		TalsaRenStaticParameter.USER_LANG = "en";
		MainActivity.mSDK.LoginGame();
		waitFor("the login centre in another language", 10000, () -> returningScreen() != null);
		controller.pause().stop().destroy();
		start();
		waitFor("the login centre in the new activity", 30000, () -> returningScreen() != null);
		tap(returningScreen().findViewById(id("lemonbtnpull")));
		assertTrue(shown("list") != null);
	}

	/** Job 16: a guest saved by an older version (account "guest") is asked to bind; no guest login is sent. */
	@Test
	public void oldGuestIsAskedToBind() {
		startToLoginCentre();
		TalsaRenStaticParameter.db.insert_lemonaccount_pwd("guest", "old guest", "guest", "pw", "900001");
		MainActivity.mSDK.LoginGame();
		waitFor("the returning screen", 10000, () -> returningScreen() != null);
		returningScreen().findViewById(id("lemonlogin")).performClick();
		waitFor("the spinner to close", 10000, () -> !TalsaRenStaticParameter.mSpinner.isShowing());
		assertEquals(0, SdkServer.received("/api/fregist").size());
		assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id("lemonregistsubmit")) != null);
	}

	/** Jobs 26, 7, 8: typed text reaches the engine, a login while playing restarts the game, logout goes back. */
	@Test
	public void gameInputReloginAndLogout() throws Exception {
		String account = registerAccount("relog@b.com", "pw2");
		guestToGame();
		ModMudEngine.sInput.setLength(0);
		activity.mGameView.onCreateInputConnection(new EditorInfo()).commitText("hi\uD83D\uDE00", 1);
		assertEquals("hi\uD83D\uDE00", ModMudEngine.sInput.toString());

		MainActivity.mSDK.LoginGame();
		waitFor("the login centre", 10000, () -> returningScreen() != null);
		returningScreen().findViewById(id("lemonbtnpull")).performClick();
		tap(row(1).findViewById(id("item_text")));
		accountLogin("relog@b.com", "pw2");
		waitFor("the relogin's init view", 30000, () -> activity.mGameView == null);
		waitFor("the game for the new user", 60000, () -> activity.mGameView != null);
		assertTrue(game(), game().startsWith("user " + account + " @"));

		MainActivity.mSDK.LogoutGame(0);
		waitFor("the login screen", 60000, () -> activity.mGameView == null && activity.mInitresView != null
				&& activity.mInitresView.mBtnLogin.getVisibility() == View.VISIBLE && returningScreen() != null);
		int[] code = { -1 };
		TalsaRenLemonLogout.logout(activity, (c, m) -> code[0] = c);
		assertEquals(0, code[0]);
		activity.mInitresView.mBtnLogin.performClick();
		waitFor("the first-time screen", 10000, () -> firstScreen() != null);
	}
}
