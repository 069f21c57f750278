package com.evmeren.rxjh;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.talsaren.android.TalsaRenPermissions;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenRhelper;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** From the start to the SDK: its permission notice, its init and its login centre. */
public abstract class SdkTestBase extends AppTestBase {

	/** Each test is a new process: the SDK's statics that outlive an activity start empty. */
	@Before
	public void newProcess() {
		TalsaRenPermissions.rootView = null;
		TalsaRenStaticParameter.mSpinner = null;
		TalsaRenLemonLoginCenterTwice.dialog = null;
		TalsaRenLemonLoginCenterTwice.selectPopupWindow = null;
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

	/** Starts the app to the login centre and logs in a new guest, whose login data starts the game. */
	protected void startLoggedIn() {
		startToLoginCentre();
		firstScreen().findViewById(id("lemonfastlogin")).performClick();
		waitFor("the game view", 30000, () -> activity.GetGameView() != null);
	}
}
