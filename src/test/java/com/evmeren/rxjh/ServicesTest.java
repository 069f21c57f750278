package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GameServer;

/** The launcher's services: local notifications, crash and assert reports, avatars, the cover (jobs 10-12). */
public class ServicesTest extends AppTestBase {

	/**
	 * The application's notification manager; its shadow counts the notifications posted so far.
	 */
	NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Makes the shadow activity manager list one running process for this package, either
	 * foreground or cached. The tests expect no notification while it is foreground and one once
	 * it is cached.
	 */
	void inFront(boolean front) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	/**
	 * Runs before each test, so code that asks for the external storage state sees it mounted.
	 */
	@Before
	public void sdCardMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void savedScheduleNotifiesOnceWhileTheGameIsNotInFront() throws Exception {
		// Waits until the second is at most 40, so the minute written into the schedule stays
		// current through the sleeps and waits below, about 17.5 s at most. For example, at
		// 12:05:45 it sleeps until 12:06:00, and the test is done by 12:06:58.
		while (Calendar.getInstance().get(Calendar.SECOND) > 40)
			Thread.sleep(500);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// A one-entry schedule due in the current minute, saved before start() so the activity
		// finds it.
		InitresView.writePushService("[{\"hour\":" + now.get(Calendar.HOUR_OF_DAY) + ",\"min\":" + now.get(Calendar.MINUTE)
				+ ",\"title\":\"Boss\",\"msg\":\"The world boss is up\",\"days\":127}]");
		start();
		// Starting the activity started MessageService with the schedule as the list extra
		// LocalNotificationList. The test builds its own service from that same intent.
		Intent started = shadowOf(activity).getNextStartedService();
		ArrayList<LocalNotification> list = started.getParcelableArrayListExtra("LocalNotificationList");
		assertEquals(1, list.size());
		inFront(true);
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
		// Gives the service time to check the schedule while the app is in front; nothing may be
		// posted yet.
		Thread.sleep(2500);
		assertEquals(0, shadowOf(notifications()).size());
		inFront(false);
		waitFor("the notification", 5000, () -> shadowOf(notifications()).size() == 1);
		// Waits again after the first notification, to check that it is not posted a second time
		// within the same minute.
		Thread.sleep(2500);
		assertEquals(1, shadowOf(notifications()).size());
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Boss", shadowOf(n).getContentTitle());
		assertEquals("The world boss is up", shadowOf(n).getContentText());
		// the entry's time passes and comes round again, as on its next matching day
		list.get(0).hour = (list.get(0).hour + 1) % 24;
		Thread.sleep(2500);
		// Setting the hour back makes the entry due again, and a second notification must follow.
		list.get(0).hour = now.get(Calendar.HOUR_OF_DAY);
		waitFor("the next day's notification", 5000, () -> shadowOf(notifications()).size() == 2);
		service.destroy();
	}

	@Test
	public void restartReloadsTheScheduleAndBrokenOnesStartNothing() throws Exception {
		GlobalSettings.RClassName = ""; // the system restarts the service in a new process, where MainActivity never ran
		// The same guard as in the test above, allowing 50 seconds here, since at most about 5 s
		// of waiting follow.
		while (Calendar.getInstance().get(Calendar.SECOND) > 50)
			Thread.sleep(500);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		InitresView.writePushService("[{\"hour\":" + now.get(Calendar.HOUR_OF_DAY) + ",\"min\":" + now.get(Calendar.MINUTE)
				+ ",\"title\":\"t\",\"msg\":\"m\",\"days\":127}]");
		inFront(false);
		MessageService service = Robolectric.buildService(MessageService.class).create().get();
		// A null intent stands for a service restarted by the system, so the schedule must come
		// from what writePushService saved.
		service.onStartCommand(null, 0, 1);
		waitFor("the notification", 5000, () -> shadowOf(notifications()).size() == 1);
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// The small icon must still be the app's launcher icon while RClassName is empty.
		assertEquals(com.evmeren.rxjh.tw.R.drawable.ic_launcher, n.getSmallIcon().getResId());
		service.onDestroy();
		// messageThread is private, so it is read by reflection further down.
		java.lang.reflect.Field thread = MessageService.class.getDeclaredField("messageThread");
		thread.setAccessible(true);

		// An unreadable schedule: the activity starts no service, and a restarted service leaves
		// messageThread null.
		InitresView.writePushService("not json");
		start();
		assertNull(shadowOf(activity).getNextStartedService());
		service = Robolectric.buildService(MessageService.class).create().get();
		service.onStartCommand(null, 0, 1);
		assertNull(thread.get(service));
	}

	@Test
	public void crashAndAssertReportsReachTheAssertServer() throws Exception {
		// Cleared while holding the list's own monitor, the same lock this block takes.
		synchronized (GameServer.sReports) {
			GameServer.sReports.clear();
		}
		File resDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		resDir.mkdirs();
		StringBuilder log = new StringBuilder("OLD");
		for (int i = 0; i < 300; i++)
			log.append("assert line ").append(i).append('\n');
		Files.write(new File(resDir, "AssertErr.txt").toPath(), log.toString().getBytes());
		Files.write(new File(resDir, "user.cfg").toPath(), "[user]\nname=hero\n".getBytes());
		startToInitres();
		waitFor("the assert report", 10000, () -> GameServer.sReports.size() > 0);
		// Reports arrive URL-encoded. They are decoded here, while the crash check below matches
		// the encoded form, where spaces are plus signs.
		String report = java.net.URLDecoder.decode(GameServer.sReports.get(0), "UTF-8");
		assertTrue(report.contains("assert line 299"));
		assertFalse(report.contains("OLD"));
		assertTrue(report.contains("name=hero"));
		waitFor("the assert file deleted", 5000, () -> !new File(resDir, "AssertErr.txt").exists());

		controller.recreate(); // a configuration change creates the activity again
		// An uncaught exception on a new thread, thrown after the activity was created twice, must
		// be reported exactly once.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom in the game");
		});
		crash.start();
		crash.join();
		waitFor("the crash report", 10000, () -> GameServer.sReports.toString().contains("boom+in+the+game"));
		Thread.sleep(1500);
		// With limit -1, split keeps empty trailing pieces, so the count of pieces minus one is
		// the count of matches. For example, "x boom+in+the+game" splits into 2 pieces, giving 1.
		assertEquals(1, GameServer.sReports.toString().split("boom\\+in\\+the\\+game", -1).length - 1);
	}

	@Test
	public void avatarPicturesAreScaledKeptAndHandedToTheEngine() throws Exception {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		File png = new File(data, "pic/me.png");
		png.getParentFile().mkdirs();
		ImageIO.write(image, "png", png);
		write("pic/bad.png", "not an image");
		startToInitres();
		// Posting this message with an empty map brings up the game view, which the next line
		// waits for.
		MainActivity.sHandlerMain.obtainMessage(16711920, new java.util.TreeMap<String, String>()).sendToTarget();
		waitFor("the game", 2000, () -> activity.GetGameView() != null);
		// Cleared so the wait sees only what these downloads set.
		ModMudEngine.sPictures = "";
		MainActivity.mSDK.mPicDownloader.execute("http://127.0.0.1:8080/pic/bad.png", "bad", 1, false);
		MainActivity.mSDK.mPicDownloader.execute("http://127.0.0.1:8080/pic/me.png", "me", 0, true);
		String picDir = InitresView.getResDir() + "/pic/";
		// The value ends in the third argument of the last good download: 0 here, and 1 and 0 in
		// the later calls.
		waitFor("the pictures", 10000, () -> ModMudEngine.sPictures.equals(picDir + ":0"));
		Bitmap bitmap = BitmapFactory.decodeFile(picDir + "me.png");
		// The 300x200 picture is kept as 128x128, and the file that is not an image is not kept.
		assertEquals(128, bitmap.getWidth());
		assertEquals(128, bitmap.getHeight());
		assertFalse(new File(picDir + "bad.png").exists());

		long kept = new File(picDir + "me.png").lastModified();
		// The served picture changes to 50x50, but downloading the name "me" again keeps the
		// stored file, whose modification time is unchanged.
		ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", png);
		ModMudEngine.sPictures = "";
		MainActivity.mSDK.mPicDownloader.execute("http://127.0.0.1:8080/pic/me.png", "me", 1, true);
		waitFor("the pictures again", 10000, () -> ModMudEngine.sPictures.equals(picDir + ":1"));
		assertEquals(kept, new File(picDir + "me.png").lastModified());

		GameServer.sCutAfter = 60; // the connection drops before the whole picture came
		MainActivity.mSDK.mPicDownloader.execute("http://127.0.0.1:8080/pic/me.png", "cut", 0, true);
		waitFor("the cut picture", 10000, () -> ModMudEngine.sPictures.equals(picDir + ":0"));
		// A truncated download keeps no file, yet it still reports the picture directory.
		assertFalse(new File(picDir + "cut.png").exists());
	}

	@Test
	public void coverShowsUntilTheLauncherScreensShow() {
		// The display is set to 1280x720 before the activity starts.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(1280);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(720);
		start();
		// The first activity started is the DummyActivity cover. It stays open at STEP_SPLASH and
		// finishes once the step reaches STEP_EXPLAIN.
		Intent cover = shadowOf(activity).getNextStartedActivity();
		assertEquals(DummyActivity.class.getName(), cover.getComponent().getClassName());
		ActivityController<DummyActivity> dummy = Robolectric.buildActivity(DummyActivity.class, cover).setup();
		assertFalse(dummy.get().isFinishing());
		assertEquals(MainActivity.STEP_SPLASH, activity.mStep);
		waitFor("the cover to come off", 5000, () -> dummy.get().isFinishing());
		assertEquals(MainActivity.STEP_EXPLAIN, activity.mStep);
	}
}
