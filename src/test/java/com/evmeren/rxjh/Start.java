package com.evmeren.rxjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import standin.SdkServer;

/**
 * The program's start (README): the stand-in servers, then MainActivity under Robolectric on a
 * 1280x720 landscape screen, with the main looper run in real time. It allows the permissions as a
 * user would and prints each screen's visible texts until the login centre shows or the time limit
 * (-Dstart.seconds, 120) passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class Start {
	@Test
	public void run() throws Exception {
		GameServer.start(8080, new File("stubs/gamedata"));
		SdkServer.start();
		SdkServer.trust();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 120);
		String last = "";
		Object answered = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(activity).getLastRequestedPermission() != answered) {
				answered = shadowOf(activity).getLastRequestedPermission();
				String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
				System.out.println("== the user allows " + String.join(", ", permissions));
				AppTestBase.answerPermissions(activity, permissions, new int[permissions.length]);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			String screen = AppTestBase.texts(activity.getWindow().getDecorView())
					+ (dialog != null && dialog.isShowing() ? "[dialog]\n" + AppTestBase.texts(dialog.getWindow().getDecorView()) : "");
			if (!screen.equals(last)) {
				System.out.println("== screen\n" + screen);
				last = screen;
			}
			if (dialog != null && dialog.isShowing() && screen.contains("lemon"))
				break;
			Thread.sleep(50);
		}
	}
}
