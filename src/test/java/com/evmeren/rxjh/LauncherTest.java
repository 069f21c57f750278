/*
 * Drives MainActivity through its launch in Robolectric, using the base class's start,
 * startToInitres, waitFor, dialog and click helpers. It checks the permission request, the
 * resource download and update, the retry and exit dialogs for failed steps, the login screen, the
 * game start and the exit paths. The tests share static state in GlobalSettings, ModMudEngine,
 * MainActivity and GameServer. Tests that change one of these values set it back themselves, and
 * debugServerListIsMergedAndSkipUpdateSkips resets sProgress before it starts.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import com.platform.sdk.PlatformSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

/** The launcher's own jobs, from its start (jobs 1-6, 9). */
public class LauncherTest extends AppTestBase {

	/**
	 * Resources live where InitresView says, so read() resolves each relative path against that
	 * directory.
	 */
	String resDir() {
		return InitresView.getResDir();
	}

	/**
	 * Decodes the whole file as UTF-8; a missing file throws rather than returning null.
	 */
	String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(resDir(), path).toPath()), "UTF-8");
	}

	/**
	 * Polls for up to 30 s. mInitresView is null until the permission step is past, so the null
	 * check must come before the visibility check.
	 */
	void waitForLoginScreen() {
		waitFor("the login button", 30000, () -> activity.mInitresView != null
				&& activity.mInitresView.mBtnLogin.getVisibility() == View.VISIBLE);
	}

	@Test
	public void startShowsIntroThenAsksForPermissions() {
		// After start the settings are already loaded, and the permission request follows within 5
		// s with request code 123 and the SDK's permission list, before any init view exists.
		start();
		assertEquals("com.evmeren.rxjh.tw.R$", GlobalSettings.RClassName);
		assertEquals("127.0.0.1", GlobalSettings.mCfgServer);
		assertEquals(8080, GlobalSettings.mCdnPort);
		waitFor("permission request", 5000, () -> shadowOf(activity).getLastRequestedPermission() != null);
		assertEquals(MainActivity.STEP_PERMISSION, activity.mStep);
		assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(PlatformSDK.getInstance().args, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertNull(activity.mInitresView);
	}

	@Test
	public void deniedPermissionAsksAgain() {
		start();
		waitFor("permission request", 5000, () -> shadowOf(activity).getLastRequestedPermission() != null);
		String[] permissions = PlatformSDK.getInstance().args;
		Object asked = shadowOf(activity).getLastRequestedPermission();
		// The array starts as all zeros, which equals PERMISSION_GRANTED, so only the first
		// permission is denied.
		int[] results = new int[permissions.length];
		results[0] = PackageManager.PERMISSION_DENIED;
		answerPermissions(activity, permissions, results);
		assertEquals(string("permissions_alert1"), dialogText());
		// The positive button asks again for the denied permission alone, with a new request
		// object.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(asked != shadowOf(activity).getLastRequestedPermission());
		assertArrayEquals(new String[] { permissions[0] }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertNull(activity.mInitresView);
	}

	@Test
	public void downloadsResourcesUpdatesAndShowsLoginScreen() throws Exception {
		// Adds a nested package before start, so the download must also carry paths below
		// packages/.
		write("packages/maps/m.kpk", "kpk-m");
		startToInitres();
		waitForLoginScreen();
		assertEquals("kpk-a", read("packages/a.kpk"));
		assertEquals("kpk-m", read("packages/maps/m.kpk"));
		assertEquals("1", read("res_version"));
		// A progress of 1000 with one content item shows that the update ran to its end, unlike
		// the skipped case below, which stays at 0.
		assertEquals(1000, ModMudEngine.checkUpdateProgress());
		assertEquals(1, ModMudEngine.getUpdateContentSize());
		assertEquals("Maintenance on Tuesday", MainActivity.sAnnouncement);
		assertEquals("127.0.0.1", GlobalSettings.mGameServer);
		assertEquals(1106, GlobalSettings.mGameServerPort);
		assertEquals(2, MainActivity.sServerList.serverList.size());
		assertEquals(string("initres_tip_login"), progress());
	}

	/**
	 * Seeds the app's files dir before start: an old a.kpk, res_version 1, an empty
	 * skip_update.txt and a debug server list with one entry.
	 */
	@Test
	public void debugServerListIsMergedAndSkipUpdateSkips() throws Exception {
		File dir = new File(activityResDir(), "packages");
		dir.mkdirs();
		Files.write(new File(dir, "a.kpk").toPath(), "old".getBytes());
		Files.write(new File(activityResDir(), "res_version").toPath(), "1".getBytes());
		Files.write(new File(activityResDir(), "skip_update.txt").toPath(), new byte[0]);
		Files.write(new File(activityResDir(), "debug_server.txt").toPath(), ("<serverlist>"
				+ "<server name=\"D\" ip=\"127.0.0.9\" port=\"2106\" group=\"2\" gsid=\"99\" state=\"1\" device=\"0\"/>"
				+ "</serverlist>").getBytes());
		// sProgress is static and would keep the 1000 left by an earlier test, which would hide
		// whether the update was skipped.
		ModMudEngine.sProgress = 0;
		startToInitres();
		waitForLoginScreen();
		// a.kpk stays "old" and the progress stays 0, so no update ran; the debug entry becomes
		// the game server, and the list grows from 2 to 3.
		assertEquals("old", read("packages/a.kpk"));
		assertEquals(0, ModMudEngine.checkUpdateProgress());
		assertEquals("127.0.0.9", GlobalSettings.mGameServer);
		assertEquals(2106, GlobalSettings.mGameServerPort);
		assertEquals(3, MainActivity.sServerList.serverList.size());
	}

	/**
	 * This is the application's external files dir, created if missing. Files written here are in
	 * place before the launcher starts.
	 */
	File activityResDir() {
		File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath());
		f.mkdirs();
		return f;
	}

	@Test
	public void failedDownloadOffersRetryAndExit() throws Exception {
		// Removing the package and its folder on the serving side makes the first download fail
		// with the network dialog.
		new File(data, "packages/a.kpk").delete();
		new File(data, "packages").delete();
		startToInitres();
		waitFor("the download error", 20000, () -> dialog() != null);
		assertEquals(string("initres_alert_network"), dialogText());
		write("packages/a.kpk", "kpk-a");
		// sCutAfter is static, so it is reset to -1 before the last retry; otherwise that retry
		// and later tests would also be cut.
		GameServer.sCutAfter = 20; // the connection drops after 20 bytes: the part is kept for the retry
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the second download error", 20000, () -> dialog() != null);
		// Only 20 bytes arrived, and the partial obb.zip is kept for the next try.
		assertEquals(20, new File(resDir(), "obb/obb.zip").length());
		GameServer.sCutAfter = -1;
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitForLoginScreen();
		assertEquals("kpk-a", read("packages/a.kpk"));
	}

	@Test
	public void unreachableConfigServerOffersRetryAndExit() throws Exception {
		new File(data, "qjctx/version").delete();
		// With HTTPS on, the launcher targets the HTTPS config and CDN ports, which the log lines
		// below confirm.
		GlobalSettings.mUseHttps = true;
		startToInitres();
		waitFor("the update error", 40000, () -> dialog() != null);
		// The flag is reset before any assertion, so a failing assert cannot leave HTTPS on for
		// later tests.
		GlobalSettings.mUseHttps = false;
		// The dialog text is the network alert with the error code -1003 appended.
		assertEquals(string("initres_alert_network") + ".(-1003)", dialogText());
		String log = ShadowLog.getLogsForTag(GameView.TAG).toString();
		assertTrue(log.contains("DIR Server:(127.0.0.1:" + GlobalSettings.mHttpsCfgPort + ")"));
		assertTrue(log.contains("CDN Server:(127.0.0.1:" + GlobalSettings.mHttpsCdnPort + ")"));
		// The negative button exits, finishing the activity.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingAnnouncementAndServerListOfferRetryAndSkip() throws Exception {
		// The update is skipped, so the first error comes from the missing announcement.
		Files.write(new File(activityResDir(), "skip_update.txt").toPath(), new byte[0]);
		new File(data, "qjctx/announcement").delete();
		new File(data, "qjctx/serverlist").delete();
		startToInitres();
		waitFor("the announcement error", 20000, () -> dialog() != null);
		assertEquals(string("initres_err_no_annc"), dialogText());
		write("qjctx/announcement", "Back soon");
		// The positive button retries; with the file restored, the announcement loads and the
		// missing server list raises the next dialog.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the server list error", 20000, () -> dialogText().equals(string("initres_err_serverlist")));
		assertEquals("Back soon", MainActivity.sAnnouncement);
		// The negative button skips the server list and still reaches the login screen.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		waitForLoginScreen();
	}

	@Test
	public void loginDataStartsTheGameAndBackKeyAsksToExit() {
		startToInitres();
		waitForLoginScreen();
		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("userId", "u42");
		MainActivity.sHandlerMain.obtainMessage(16711920, data).sendToTarget();
		waitFor("the game", 2000, () -> activity.GetGameView() != null);
		assertEquals("user u42 @ 127.0.0.1:1106", activity.GetGameView().getContentDescription());
		// Back asks before quitting; only the positive button finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(string("main_tip_exitgame"), dialogText());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitMessageEndsTheApp() {
		start();
		// Message 16711683 finishes the activity even right after start, before any init view
		// exists.
		MainActivity.sHandlerMain.sendEmptyMessage(16711683);
		waitFor("exit", 2000, () -> activity.isFinishing());
	}
}
