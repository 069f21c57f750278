/*
 * Tests the game's Facebook share through FbSharer on an app started to its init view. Text, link
 * and image shares show an AlertDialog titled Facebook. The chosen button, or a missing picture,
 * answers the ShareListener with complete 0, cancel -2 or fail -1. Each share is reported to
 * SdkServer at /sdkwcshare/isShared, with share_status 0, 2 or 1 respectively. When the
 * com.facebook.katana package is not installed, only a toast shows: no dialog, no answer and no
 * report. The listener appends each answer to the answers list, which the tests compare as one
 * string.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lt.bean.ShareContent;
import com.lt.innerinterface.ShareInfo;
import com.lt.outinterface.ShareListener;
import com.lt.share.FbSharer;
import com.lt.sharechannel.FbShareFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/** Job 30: the game's Facebook share through FbSharer, its answers and its report. */
public class FbShareTest extends AppTestBase {

	/**
	 * Filled by the listener's callbacks and read on the test thread through waitFor.
	 */
	final List<String> answers = new ArrayList<String>();
	final ShareListener listener = new ShareListener() {
		public void complete(int code, String msg) {
			answers.add("complete " + code);
		}

		public void fail(int code, String msg) {
			answers.add("fail " + code);
		}

		// cancle is the interface's own spelling; it records "cancel".
		public void cancle(int code, String msg) {
			answers.add("cancel " + code);
		}
	};

	/**
	 * The package is installed through the shadow package manager before start, so the share finds
	 * the Facebook app; init runs only after the init view exists.
	 */
	void startWithFacebookApp() {
		PackageInfo katana = new PackageInfo();
		katana.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(katana);
		startToInitres();
		FbSharer.getInstance().init(activity);
	}

	/**
	 * Title and description are fixed; a text share shows them joined by a newline, as checked
	 * below.
	 */
	static ShareInfo info(ShareInfo.ShareType type, String weblk, String img) {
		ShareInfo info = new ShareInfo();
		info.setType(type);
		info.setTitle("Join me");
		info.setDesc("Level 50 reached");
		info.setWeblk(weblk);
		info.setImg(img);
		return info;
	}

	/** Shares and answers the Facebook dialog with that button. */
	AlertDialog shareAndAnswer(ShareInfo info, int button) {
		// Waits up to 2 s for the dialog and checks its title before clicking, then returns the
		// dialog so the caller can inspect its message or view.
		FbSharer.getInstance().share(info, listener, false);
		waitFor("the Facebook dialog", 2000, () -> dialog() != null);
		AlertDialog d = dialog();
		assertEquals("Facebook", String.valueOf(shadowOf(d).getTitle()));
		click(d, button);
		return d;
	}

	/**
	 * Waits until at least n reports have arrived and returns all of them, so more than n can come
	 * back.
	 */
	List<Map<String, String>> reports(int n) {
		waitFor(n + " share reports", 10000, () -> SdkServer.received("/sdkwcshare/isShared").size() >= n);
		return SdkServer.received("/sdkwcshare/isShared");
	}

	@Test
	public void textLinkAndImageArePostedAndReported() throws Exception {
		startWithFacebookApp();
		// The "rxjh-tw" and 7 given here come back in every report as product_id and shareid.
		FbShareFunction.getInstance().getShareContent(new ShareContent("rxjh-tw", 7, 1));
		File png = new File(activity.getFilesDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		// A real 8 by 8 PNG, so the image share has a picture it can load.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		AlertDialog text = shareAndAnswer(info(ShareInfo.ShareType.txt, null, null), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Join me\nLevel 50 reached", String.valueOf(shadowOf(text).getMessage()));
		AlertDialog link = shareAndAnswer(info(ShareInfo.ShareType.web, "https://rxjh.example/invite", null),
				DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://rxjh.example/invite", String.valueOf(shadowOf(link).getMessage()));
		AlertDialog image = shareAndAnswer(info(ShareInfo.ShareType.img, null, png.getPath()), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(image).getView() instanceof ImageView);

		assertEquals("[complete 0, complete 0, complete 0]", answers.toString());
		// Copying into a TreeMap sorts the keys, so the string comparison does not depend on the
		// order of the report's fields.
		for (Map<String, String> r : reports(3))
			assertEquals("{product_id=rxjh-tw, share_status=0, share_type=facebook, shareid=7}",
					new TreeMap<String, String>(r).toString());
	}

	@Test
	public void failedAndCancelledSharesAnswerAndReport() {
		startWithFacebookApp();
		// A path with no file answers fail -1 without showing any dialog.
		FbSharer.getInstance().share(info(ShareInfo.ShareType.img, null, "/no/such/picture.png"), listener, false);
		waitFor("the fail answer", 2000, () -> !answers.isEmpty());
		assertNull(dialog());
		shareAndAnswer(info(ShareInfo.ShareType.txt, null, null), DialogInterface.BUTTON_NEGATIVE);
		FbSharer.getInstance().share(info(ShareInfo.ShareType.web, "https://rxjh.example/invite", null), listener, false);
		waitFor("the Facebook dialog", 2000, () -> dialog() != null);
		// cancel() acts like the back key and must answer cancel -2, as the negative button does.
		dialog().cancel();
		waitFor("the back-key cancel", 2000, () -> answers.size() == 3);

		assertEquals("[fail -1, cancel -2, cancel -2]", answers.toString());
		List<String> statuses = new ArrayList<String>();
		for (Map<String, String> r : reports(3))
			statuses.add(r.get("share_status"));
		// Reports may arrive in any order, so the statuses are sorted before they are compared: 1
		// for the failure and 2 for each cancel.
		Collections.sort(statuses);
		assertEquals("[1, 2, 2]", statuses.toString());
	}

	@Test
	public void withoutFacebookAppOnlyToastShows() throws Exception {
		startToInitres();
		FbSharer.getInstance().init(activity);
		FbSharer.getInstance().share(info(ShareInfo.ShareType.txt, null, null), listener, false);
		waitFor("the toast", 2000, () -> ShadowToast.getLatestToast() != null);
		assertEquals("請安裝facebook客戶端！", ShadowToast.getTextOfLatestToast());
		assertNull(dialog());
		// Gives a late answer or report time to show up before checking that there is none.
		Thread.sleep(200);
		assertTrue(answers.isEmpty());
		assertTrue(SdkServer.received("/sdkwcshare/isShared").isEmpty());
	}
}
