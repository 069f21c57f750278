/*
 * Drives the SDK's account login and register pages by their views, from the first-time and
 * returning screens, and checks each outcome. Each test registers accounts on SdkServer when
 * needed, starts to the login centre and opens a page by its button. It fills fields by view id
 * name, submits, then waits on the main looper for a toast, the game view or the phone-bind page.
 * Local checks answer at once with the texts from TalsaRenLemonLanguageManage, so those asserts
 * need no wait. Refusals that come from the server are polled, because their toast only shows
 * after the request returns.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.webview.purchase.TalsaRenMobileBind;

import org.junit.Test;

import standin.SdkServer;

/** Jobs 17 and 18: account login and register from the first-time screen, and what they refuse. */
public class AccountLoginTest extends SdkTestBase {

	/**
	 * Takes pairs of view id name and text: fill("a", "x", "b", "y") sets a to x and b to y. An
	 * odd count runs past the array's end on the last id, and an id that is not showing fails on
	 * the cast or setText.
	 */
	private void fill(String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((EditText) shown(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
	}

	/**
	 * Waits up to 5 s for the submit button, so the fills that follow find the page's fields.
	 */
	private void openLogin() {
		firstScreen().findViewById(id("lemonlogin")).performClick();
		waitFor("the account login", 5000, () -> shown("lemonloginsubmit") != null);
	}

	private void openRegister() {
		firstScreen().findViewById(id("lemonregist")).performClick();
		waitFor("the register page", 5000, () -> shown("lemonregistsubmit") != null);
	}

	/** Job 17: the login page's checks, the login, and a re-login with the saved account on the next start. */
	@Test
	public void accountLoginAndRelogin() throws Exception {
		String user = registerAccount("p@q.com", "secret");
		startToLoginCentre();
		TalsaRenStaticParameter.GAME_LANG = "zh-tw"; // the login and register pages open in any game language
		openLogin();
		// Both fields are empty, so the page refuses locally with the account-is-empty text before
		// any request.
		shown("lemonloginsubmit").performClick();
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(activity), toast());
		// "player" has no e-mail form, so the e-mail check refuses it even with a password
		// present.
		fill("lemonloginaccount", "player", "lemonloginpassword", "secret");
		shown("lemonloginsubmit").performClick();
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(activity), toast());
		// Only the account changes; the password field still holds "secret" from the fill above.
		fill("lemonloginaccount", "p@q.com");
		shown("lemonloginsubmit").performClick();
		// Allows 30 s, because a successful login goes to the server and then starts the game.
		waitFor("the game", 30000, () -> activity.mGameView != null);
		assertEquals(user, MainActivity.mSDK.getUserId());

		// On the next start the saved account leads to the returning screen rather than the
		// first-time one.
		restartToLoginCentre();
		TalsaRenStaticParameter.GAME_LANG = "zh-tw";
		// Opening register and pressing back must return to the returning screen with the saved
		// account still shown.
		returningScreen().findViewById(id("lemonregist")).performClick();
		waitFor("the register page", 5000, () -> shown("lemonregistsubmit") != null);
		shown("lemonregistback").performClick();
		waitFor("the returning screen", 5000, () -> returningScreen() != null);
		assertEquals("p@q.com", ((TextView) returningScreen().findViewById(id("lemonTwiceEditTextInput"))).getText().toString());
		// The returning screen's login uses the saved account without any typing and must reach
		// the same user id.
		returningScreen().findViewById(id("lemonlogin")).performClick();
		waitFor("the game again", 30000, () -> activity.mGameView != null);
		assertEquals(user, MainActivity.mSDK.getUserId());
	}

	/** A wrong password is refused with the server's reason; a new account without a phone goes to the phone-bind page. */
	@Test
	public void loginRefusedOrSentToPhoneBind() throws Exception {
		registerAccount("p@q.com", "secret");
		startToLoginCentre();
		openLogin();
		fill("lemonloginaccount", "p@q.com", "lemonloginpassword", "wrong");
		shown("lemonloginsubmit").performClick();
		// The toast text here is the server's reason, so it is polled rather than read once.
		waitFor("the refusal", 10000, () -> "Wrong password".equals(toast()));
		// A refused login must neither start the game nor open the phone-bind page.
		assertNull(activity.mGameView);
		assertNull(shown(TalsaRenMobileBind.class));
		// Gives the account an empty phone on the server, so the correct password that follows
		// opens the phone-bind page instead of the game.
		SdkServer.setMobile("p@q.com", "", "0");
		fill("lemonloginpassword", "secret");
		shown("lemonloginsubmit").performClick();
		waitFor("the phone-bind page", 10000, () -> shown(TalsaRenMobileBind.class) != null);
	}

	/** Job 18: register, then the phone-bind page opens. */
	@Test
	public void registerOpensPhoneBind() {
		startToLoginCentre();
		openRegister();
		fill("lemonregistaccount", "new@q.com", "lemonregistpassword", "pw", "lemonregistrepassword", "pw");
		shown("lemonregistsubmit").performClick();
		waitFor("the phone-bind page", 10000, () -> shown(TalsaRenMobileBind.class) != null);
		// The account must exist on the server once the phone-bind page shows.
		assertNotNull(SdkServer.account("new@q.com"));
	}

	/** Register refuses an empty field, a name that is no e-mail, passwords that differ, and a taken name. */
	@Test
	public void registerRefusals() throws Exception {
		registerAccount("taken@q.com", "pw");
		startToLoginCentre();
		openRegister();
		// The repeat-password field is left empty, which gives the same empty-field text as an
		// empty account.
		fill("lemonregistaccount", "a@q.com", "lemonregistpassword", "pw");
		shown("lemonregistsubmit").performClick();
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(activity), toast());
		// "aq.com" has no @, so the e-mail check refuses it.
		fill("lemonregistaccount", "aq.com", "lemonregistrepassword", "pw");
		shown("lemonregistsubmit").performClick();
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(activity), toast());
		// "pw" against "px" fails the same-password check.
		fill("lemonregistaccount", "a@q.com", "lemonregistrepassword", "px");
		shown("lemonregistsubmit").performClick();
		assertEquals(TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(activity), toast());
		// Every local check passes here, so only the server can refuse the taken name.
		fill("lemonregistaccount", "taken@q.com", "lemonregistrepassword", "pw");
		shown("lemonregistsubmit").performClick();
		waitFor("the refusal", 10000, () -> "This account is already registered".equals(toast()));
		assertNull(SdkServer.account("a@q.com"));
		assertNull(shown(TalsaRenMobileBind.class));
	}
}
