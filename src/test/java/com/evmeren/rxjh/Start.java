package com.evmeren.rxjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/**
 * The program's start (README): the stand-in servers, then MainActivity under Robolectric on a
 * 1280x720 landscape screen, with the main looper run in real time. It answers as a user would
 * (allows the permissions, accepts the SDK's permission notice) and prints each screen's visible
 * texts until the SDK's login centre shows or the time limit (-Dstart.seconds, 120) passes.
 */
@Config(qualifiers = "w1280dp-h720dp-land")
public class Start extends SdkTestBase {
	@Test
	public void run() throws Exception {
		GameServer.start(8080, new File("stubs/gamedata"));
		start();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 120);
		String last = "";
		Object answered = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(activity).getLastRequestedPermission() != answered) {
				answered = shadowOf(activity).getLastRequestedPermission();
				String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
				System.out.println("== the user allows " + String.join(", ", permissions));
				answerPermissions(activity, permissions, new int[permissions.length]);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			View centre = firstScreen() != null ? firstScreen()
					: returningScreen() != null ? returningScreen().getWindow().getDecorView() : null;
			String screen = texts(activity.getWindow().getDecorView())
					+ (dialog != null && dialog.isShowing() ? "[dialog]\n" + texts(dialog.getWindow().getDecorView()) : "")
					+ (centre != null ? "[login centre]\n" + texts(centre) : "");
			if (!screen.equals(last)) {
				System.out.println("== screen\n" + screen);
				last = screen;
			}
			if (centre != null)
				break;
			if (dialogWith("imageview") != null) {
				System.out.println("== the user accepts the notice");
				dialogWith("imageview").findViewById(id("imageview")).performClick();
			}
			Thread.sleep(50);
		}
	}
}
