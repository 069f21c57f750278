/*
 * Base for Robolectric tests that run the app as its launcher starts it. Before each test it
 * writes game data into a temporary folder: a version, an announcement, a server list with two
 * servers, and a package. GameServer serves that folder on port 8080, and SdkServer is started,
 * trusted and reset. After each test it waits up to 30 s for the app's own threads to end.
 * Subclasses call start or startToInitres, which set the shared controller and activity fields,
 * then poll with waitFor. waitFor idles the main looper between checks so work posted by
 * background threads runs. dialog, dialogText, click, progress, string and texts read what a user
 * would see.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.platform.sdk.PlatformSDK;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import standin.SdkServer;

/**
 * Starts the app as its launcher does, against the stand-in game server on 127.0.0.1, and lets the
 * main looper run in real time while the app's own threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The rule gives each test a new folder and deletes it afterwards, so game data never carries
	 * over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File data;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGameServer() throws Exception {
		// Everything written through write lands under this folder, and GameServer serves it.
		data = tmp.newFolder("gamedata");
		write("qjctx/version", "2");
		write("qjctx/announcement", "Maintenance on Tuesday");
		write("qjctx/serverlist", "<serverlist><version major=\"1\" minor=\"0\" inner=\"1\"/>"
				+ "<server name=\"S1\" ip=\"127.0.0.1\" port=\"1106\" group=\"1\" gsid=\"11\" state=\"1\" device=\"0\"/>"
				+ "<server name=\"S2\" ip=\"127.0.0.2\" port=\"1107\" group=\"1\" gsid=\"12\" state=\"1\" device=\"0\"/>"
				+ "</serverlist>");
		write("packages/a.kpk", "kpk-a");
		GameServer.start(8080, data);
		// SdkServer is reset in every test's setup, after start and trust, so each test begins
		// from the same server state.
		SdkServer.start();
		SdkServer.trust();
		SdkServer.reset();
	}

	/** As when the process ends: the app's own threads finish before the next test starts. */
	@After
	public void letTheAppThreadsEnd() throws InterruptedException {
		// Polls every 50 ms for at most 30 s. A thread still running after that does not fail the
		// test; the next test simply starts.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && appThreadRunning())
			Thread.sleep(50);
	}

	/**
	 * Looks at every thread except the caller. A thread counts when any frame's class is in the
	 * com.evmeren, talsaren, quavoto, sqlite or iap packages; for example,
	 * com.talsaren.android.TalsaRen matches. Classes whose name contains MessageService are not
	 * counted, so a thread running one does not hold up the wait on its own.
	 */
	static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread())
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().matches("com\\.(evmeren|talsaren|quavoto|sqlite|iap)\\..*") && !e.getClassName().contains("MessageService"))
						return true;
		return false;
	}

	/**
	 * The path is relative to data; missing parent folders are created, and the text is stored as
	 * UTF-8.
	 */
	protected void write(String path, String text) throws Exception {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	protected MainActivity start() {
		// setup drives the activity through create, start and resume, as a launch does.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Lets the main looper and the app's threads run until the condition holds. */
	protected void waitFor(String what, long ms, BooleanSupplier condition) {
		// The condition is checked after each idle and before the deadline test, so it is checked
		// at least once even when ms is 0. Past the deadline, the test fails with what it was
		// waiting for.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the app and answers its permission request as a user who allows all. */
	protected MainActivity startToInitres() {
		start();
		// The app asks for permissions asynchronously, so this waits until a request has been
		// recorded.
		waitFor("permission request", 5000, () -> shadowOf(activity).getLastRequestedPermission() != null);
		String[] permissions = PlatformSDK.getInstance().args;
		// A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission is
		// allowed.
		answerPermissions(activity, permissions, new int[permissions.length]);
		waitFor("the init view", 2000, () -> activity.mInitresView != null);
		return activity;
	}

	/** Answers the activity's permission request as the system does after the user's choice. */
	public static void answerPermissions(Activity activity, String[] permissions, int[] results) {
		// Only granted permissions are recorded in the application, so later permission checks
		// agree with the results sent.
		for (int i = 0; i < permissions.length; i++)
			if (results[i] == PackageManager.PERMISSION_GRANTED)
				shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
		// Names and results travel in the extras that the platform's dispatch reads.
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		try {
			// The hidden dispatch method is called by reflection with the last request's code, so
			// onRequestPermissionsResult runs as after a real choice. When no request was made,
			// the null request inside the try also ends up as a RuntimeException.
			Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
			dispatch.setAccessible(true);
			dispatch.invoke(activity, shadowOf(activity).getLastRequestedPermission().requestCode, data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected String progress() {
		// Returns "" when the progress view is absent, so callers can compare text without a null
		// check.
		TextView t = activity.findViewById(GlobalSettings.GetResID("id", "progress"));
		return t == null ? "" : String.valueOf(t.getText());
	}

	/** The newest dialog of this test's activity that is showing. */
	protected AlertDialog dialog() {
		// The last matching dialog in the shown list wins; the result is null when none is
		// showing.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && ownedBy(d, activity))
				found = (AlertDialog) d;
		return found;
	}

	/**
	 * Unwraps the ContextWrapper chain of the dialog's context until it reaches the activity or a
	 * context that is not a wrapper. This keeps dialogs of activities from earlier tests from
	 * counting.
	 */
	static boolean ownedBy(Dialog d, Activity activity) {
		Context c = d.getContext();
		while (c != activity && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c == activity;
	}

	protected String dialogText() {
		AlertDialog d = dialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	protected void click(AlertDialog d, int which) {
		// Idles after the click so the button's listener and the dismiss run before the caller
		// checks anything.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String string(String name) {
		return activity.getString(GlobalSettings.GetResID("string", name));
	}

	/** All the texts a person sees in the view tree. */
	protected static String texts(View v) {
		// A view that is not VISIBLE adds nothing, and neither do its children. A TextView with
		// text adds its text; otherwise the content description is added, one line each, depth
		// first.
		StringBuilder sb = new StringBuilder();
		if (v == null || v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		else if (v.getContentDescription() != null)
			sb.append(v.getContentDescription()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
