/*
 * Checks first-start resource preparation when the APK's assets hold packages. The test builds a
 * zip whose single 40000-byte entry sits under assets/packages and loads it into an AssetManager
 * that a MainActivity subclass returns. It then runs the same permission steps as startToInitres
 * and records every text the init view's progress field takes. It expects the package copied at
 * full size, res_version written as "1", and progress texts made of initres_prepare_res followed
 * by a percentage.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2, when the APK holds the game's packages: they are copied with "N%" progress. */
public class AssetCopyTest extends AppTestBase {
	/**
	 * Static because Robolectric creates ApkWithPackages itself; it must be set before the
	 * activity is built.
	 */
	static AssetManager sAssets;
	static final List<String> sProgress = new ArrayList<String>();

	/** MainActivity in an APK whose assets hold packages/. */
	public static class ApkWithPackages extends MainActivity {
		@Override
		public AssetManager getAssets() {
			return sAssets;
		}
	}

	@Test
	public void copiesPackagesFromTheApk() throws Exception {
		File apk = tmp.newFile("packages.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// The entry sits under assets/, since addAssetPath reads the zip as an APK, where assets
		// live under that folder.
		zip.putNextEntry(new ZipEntry("assets/packages/b.kpk"));
		zip.write(new byte[40000]);
		zip.close();
		// AssetManager's constructor and addAssetPath are not public API, so both are reached by
		// reflection.
		sAssets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(sAssets, apk.getPath());

		activity = Robolectric.buildActivity(ApkWithPackages.class).setup().get();
		waitFor("permission request", 5000, () -> org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission() != null);
		String[] permissions = com.platform.sdk.PlatformSDK.getInstance().args;
		answerPermissions(activity, permissions, new int[permissions.length]);
		waitFor("the init view", 2000, () -> activity.mInitresView != null);
		// The watcher is added only once the init view exists, so texts set before this point are
		// not recorded; afterTextChanged gets the whole new text each time.
		activity.mInitresView.mTexProgress.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				sProgress.add(s.toString());
			}
		});
		// The copy is taken as finished when res_version appears in the resource directory.
		waitFor("the copy", 10000, () -> new File(InitresView.getResDir(), "res_version").exists());
		assertEquals(40000, new File(InitresView.getResDir(), "packages/b.kpk").length());
		assertEquals("1", new String(Files.readAllBytes(new File(InitresView.getResDir(), "res_version").toPath())));
		assertTrue(sProgress.toString(), sProgress.contains(string("initres_prepare_res") + "40%"));
		assertTrue(sProgress.toString(), sProgress.contains(string("initres_prepare_res") + "100%"));
	}
}
