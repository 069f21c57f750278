/*
 * Runs the startup sequence for a game client and drives a progress screen while it runs. First
 * the bundled package assets are copied to external storage, or a resource archive is downloaded
 * through the SDK if the assets are incomplete. Next comes an engine-driven resource update, then
 * the announcement text, then the server list, and finally the game launches or the login button
 * appears. Each network or copy step runs on its own thread and reports back by posting a message
 * to the static `sHandler`. The handler's `switch` updates the views and starts the next step, so
 * the steps run one after another as a chain of messages. The static `extFileDir`, `packageName`,
 * `sHandler` and `kpkFiles` are shared between the instance, its worker threads and the static
 * path helpers.
 */
package com.evmeren.rxjh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class InitresView {
	/**
	 * Error codes sent as `arg1` of a `MSG_ERROR` message; the handler picks the text and dialog
	 * from this value.
	 */
	static final int ERR_NO_EXTERNAL_STORAGE = 0x1;
	static final int ERR_CREATE_DOWNLOAD = 0x2;
	static final int ERR_DOWNLOAD_APP = 0x3;
	static final int ERR_UPDATE_RES = 0x4;
	static final int ERR_GET_SERVER_LIST = 0x5;
	static final int ERR_GET_ANNOUNCEMENT = 0x6;
	static final int ERR_DOWNLOAD_OBB = 0x7;

	/**
	 * Values for `Message.what` sent to `sHandler`; each one selects a case in
	 * `InitresHandler.handleMessage`.
	 */
	static final int MSG_COPYASSET = 1;
	static final int MSG_START_COPYASSET = 2;
	static final int MSG_LAUNCH = 4;
	static final int MSG_ERROR = 5;
	static final int MSG_UPDATE_SERVER_LIST = 6;
	static final int MSG_UPDATE_GAME_RES = 7;
	static final int MSG_DOWNLOAD_RES = 8;
	static final int MSG_DOWNLOAD_SIZE = 9;
	static final int MSG_IMAGEPIC = 10;
	static final int MSG_UPLOAD_ASSERT = 11;
	static final int MSG_UPDATE_ANNOUNCEMENT = 14;
	static final int MSG_DOWNLOAD_OBB_START = 15;
	static final int MSG_DOWNLOAD_OBB_PROG = 16;
	static final int MSG_DOWNLOAD_OBB_UNZIP = 17;
	static final int MSG_DOWNLOAD_OBB_DONE = 18;

	/**
	 * Replaced in each constructor run; worker threads and dialog buttons post to this field, so
	 * the newest view receives every later message.
	 */
	static Handler sHandler;
	/**
	 * Canonical path of the app's external files directory, set by the constructor; `getResDir`
	 * prefers it and falls back to scanning storage only while it is null.
	 */
	static String extFileDir = null;
	/**
	 * Starts with a default and is overwritten with the real package name in the constructor;
	 * `getResDir` uses it as the folder name under shared storage in its fallback path.
	 */
	static String packageName = "rxjh";

	/**
	 * Asset-relative paths such as "packages/<name>" filled by the copy task's `Init`; the -1004
	 * update error uses them to delete the copied files before copying again.
	 */
	static Vector<String> kpkFiles = null; // kpk list in assets
	MainActivity mContext;
	View mInitView;
	TextView mTexProgress;
	TextView mTexVersion;
	ImageView mImgPicture;
	ImageView mImageView;
	ImageButton mBtnLogin;
	int mForceVersion = -1;
	int mNewestVersion = -1;
	String mVersionName = "";
	int mVersionCode = -1;
	/**
	 * Readable total download size from `getSizeDesc`; appended to the update-progress text when
	 * it is not null or empty.
	 */
	String mContentSize;

	/**
	 * Set by `destroy`; the handler drops every message once it is true, so late messages from
	 * worker threads no longer touch the cleared views.
	 */
	boolean mbDestroyed = false;

	/**
	 * The context must be a `MainActivity`, because the cast here fails otherwise. The steps are
	 * ordered: the resource directory and handler have to exist before the copy task starts, since
	 * that task reads `getResDir` and posts to `sHandler`.
	 */
	public InitresView(Context context) {
		mContext = (MainActivity) context;

		LayoutInflater inflater = LayoutInflater.from(context);
		mInitView = inflater.inflate(GlobalSettings.GetResID("layout",
				"initres"), null); // R.layout.initres
		mInitView.setKeepScreenOn(true);
		mTexProgress = (TextView) mInitView.findViewById(GlobalSettings
				.GetResID("id", "progress")); // R.id.progress
		mTexVersion = (TextView) mInitView.findViewById(GlobalSettings
				.GetResID("id", "version_info")); // R.id.version_info

		mImageView = (ImageView) mInitView.findViewById(GlobalSettings
				.GetResID("id", "background")); // R.id.background
		mBtnLogin = (ImageButton) mInitView.findViewById(GlobalSettings
				.GetResID("id", "loginBtn")); // R.id.loginBtn

		// Stores the path in the static field, so every later `getResDir` call, static ones
		// included, resolves to this app-specific directory; if the lookup fails the field stays
		// null and the storage-scan fallback is used.
		File f = mContext.getExternalFilesDir(null);
		if (f != null) {
			try {
				extFileDir = f.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (extFileDir == null) {
				Log.e(GameView.TAG, "extFileDir get null");
			}
		} else {
			Log.e(GameView.TAG,
					"mContext.getExternalFilesDir(null); get null");
		}

		packageName = mContext.getPackageName();

		// Pressing the button only asks the SDK to log in; nothing happens if the SDK object is
		// null.
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.mSDK != null) {
					MainActivity.mSDK.LoginGame();
				}
			}
		});

		InitCtrls();

		// Must be created before `copyAssetToStorage`, because that task's `sendPercent` and
		// `sendCheckRes` post to `sHandler`.
		sHandler = new InitresHandler(this);

		// A null result means no usable directory could be found or created; the screen then shows
		// only the no-storage text and the startup chain never begins.
		String sdcard = getResDir();
		if (sdcard == null) {
			mTexProgress.setText(GlobalSettings.GetResID("string",
					"initres_err_no_storage"));
		} else {
			Log.i(GameView.TAG, "Copy config file to sdcard ...\n");
			initYunvaVoice(context);
			// True only when every listed asset under "packages" could be opened and the copy
			// thread was started; false sends startup down the archive-download path instead.
			boolean kpkInApk = copyAssetToStorage();
			// 上传AssertErr.txt
			uploadAssert();
			if (!kpkInApk) {
				// 先检测 obb.zip
				downloadObbFile(true); // 检测是否需要下载obb.zip
			}
		}
	}

	/**
	 * Looks up a string resource by name through `GlobalSettings.GetResID` and returns its text,
	 * so the handler can join it with numbers and sizes.
	 */
	protected String RSTR(String field) {
		return mContext.getResources().getString(
				GlobalSettings.GetResID("string", field));
	}

	/**
	 * Positions the absolutely laid-out controls in proportion to the screen, using the long side
	 * as the width.
	 */
	private void InitCtrls() {
		Display display = mContext.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Swapping makes the layout the same whether the display reports portrait or landscape;
		// for example, 720x1280 is treated as 1280x720.
		if (width < height) {
			int tmp = width;
			width = height;
			height = tmp;
		}

		float ratioWidth = width / 1280.0f;
		float ratioHeight = height / 720.0f;

		float ratio = Math.max(ratioWidth, ratioHeight);

		float bitmapWidth = 1280 * ratio;
		float bitmapHeight = 720 * ratio;

		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mTexProgress
				.getLayoutParams();

		// The progress text sits at the bottom: 5% in from the left, 90% of the width wide, and
		// max(20% of height, 128) tall. On 1920x1080 that gives x=96, y=1080-216=864, width=1728.
		params.x = (int) (width * 0.05f);
		float h_height = Math.max(height * 0.20f, 128);
		params.y = (int) Math.max(height - h_height, 0);
		params.width = (int) (width * 0.9f);
		params.height = (int) h_height;
		mTexProgress.setLayoutParams(params);

		params = (AbsoluteLayout.LayoutParams) mTexVersion.getLayoutParams();

		// The version label is pinned near the top-left corner and spans almost the full width;
		// its height follows the same max(20%, 128) rule as the progress text.
		params.x = 5;
		h_height = Math.max(height * 0.20f, 128);
		params.y = 5;
		params.width = width - 5;
		params.height = (int) h_height;
		mTexVersion.setLayoutParams(params);

		AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) mBtnLogin
				.getLayoutParams();
		// Placed at 42% of the width and 70% of the height, and hidden until `showLoginButtons`
		// runs after the server list step.
		param.x = (int) (width * 0.42);
		param.y = (int) (height * 0.7);
		mBtnLogin.setLayoutParams(param);
		mBtnLogin.setVisibility(View.INVISIBLE);

		// Any failure here leaves `mVersionName` and `mVersionCode` at their defaults ("" and -1)
		// and the version label unchanged.
		try {
			PackageInfo pki = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			String version = "  Version " + pki.versionName + "_"
					+ pki.versionCode + "(" + GlobalSettings.mInnerVersion
					+ ") " + "Model: " + Build.MODEL + " OS: "
					+ Build.VERSION.RELEASE;
			mVersionName = pki.versionName;
			mVersionCode = pki.versionCode;

			mTexVersion.setText(version);
		} catch (Exception ex) {

		}

	}

	/**
	 * Only creates the voice folder under the resource directory and logs the outcome; nothing
	 * else is set up here.
	 */
	public void initYunvaVoice(Context context) {
		boolean createVoiceFolderStatus = createVoiceFolder();
		if (createVoiceFolderStatus == false) {
			Log.i(GameView.TAG, "InitresView.createVoiceFolderStatus is false");
			return;
		}
		Log.i(GameView.TAG, "InitresView.createVoiceFolderStatus is true");
	}

	public void hideLoginButtons() {
		mBtnLogin.setVisibility(View.INVISIBLE);
	}

	public void setLoadText() {
		mTexProgress.setText(GlobalSettings.GetResID("string",
				"initres_tip_loading")); // R.string.initres_tip_loading
	}

	/**
	 * Calls the SDK login every time it is shown, then reveals the button so the player can start
	 * login again by hand.
	 */
	public void showLoginButtons() {
		if (MainActivity.mSDK != null) {
			MainActivity.mSDK.LoginGame();
		}
		mBtnLogin.setVisibility(View.VISIBLE);
		mTexProgress.setText(GlobalSettings.GetResID("string",
				"initres_tip_login")); // R.string.initres_tip_login
	}

	public View getView() {
		return mInitView;
	}

	/**
	 * Drops the view references and sets `mbDestroyed` so that messages still in flight from
	 * worker threads are ignored by the handler.
	 */
	public void destroy() {
		if (mImgPicture != null) {
			mImgPicture.destroyDrawingCache();
		}
		mImgPicture = null;
		if (mImageView != null) {
			mImageView.destroyDrawingCache();
		}
		mImageView = null;
		mTexProgress.destroyDrawingCache();
		mTexProgress = null;
		mTexVersion.destroyDrawingCache();
		mTexVersion = null;
		mInitView.destroyDrawingCache();
		mInitView = null;

		mbDestroyed = true;
	}

	/**
	 * Turns a byte count into text. -1 means the size is unknown and gives null; under 1024 it
	 * gives bytes, otherwise whole kilobytes from integer division, e.g. 500 gives "500B" and 1536
	 * gives "1K".
	 */
	private String getSizeDesc(int ctsize) {
		String desc = null;
		if (ctsize == -1) {
			desc = null;
		} else {
			if (ctsize < 1024) {
				desc = String.valueOf(ctsize) + "B";
			} else {
				desc = String.valueOf(ctsize / 1024) + "K";
			}
		}
		return desc;
	}

	/**
	 * Reads the stream to end-of-stream in 1 KB chunks and returns the whole body held in memory;
	 * the caller's stream is not closed here.
	 */
	private static byte[] readInputStream(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}

	// Get image from network
	private static byte[] getImage(String path) throws IOException {
		// Fetches the whole body of a plain GET into memory, with a 5-second read timeout and no
		// explicit connect timeout.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(5 * 1000);
		return readInputStream(conn.getInputStream());
	}

	/**
	 * Blocks the calling thread; an interrupt is printed and swallowed, so the sleep may end early
	 * without the caller knowing.
	 */
	private void waitWhile(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 上传Assert文件
	private void uploadAssert() {
		// Sends a leftover assertion log to the assert server on a background thread; nothing is
		// sent when `AssertErr.txt` is absent.
		Log.i(GameView.TAG, "uploadAssert called.");
		String AssertFile = getResDir() + "/AssertErr.txt";
		String UserCfgFile = getResDir() + "/user.cfg";
		int port = GlobalSettings.mUseHttps ? GlobalSettings.mHttpsAssertPort
				: GlobalSettings.mAssertPort;
		String AssertServerPath = "http://" + GlobalSettings.mAssertServer + ":" + port
				+ "/assertserver/submit";

		File f = new File(AssertFile);
		// Requires a regular file; a directory with that name is skipped just like a missing file.
		if (f.exists() && f.isFile()) {
			Log.i(GameView.TAG, "AssertErr.txt exist! upload the fild to server");
			Runnable run = new AssertUploader(AssertFile, UserCfgFile,
					AssertServerPath);
			new Thread(run).start();
		}
	}

	/**
	 * Asks the SDK to extract the archive stored under "obb" into the same "obb" folder.
	 */
	private void unzipObb() {
		String obbFilePath = getResDir() + "/" + "obb" + "/"
				+ GlobalSettings.mObbFilename;
		String obbUnzipPath = getResDir() + "/" + "obb" + "/";
		MainActivity.mSDK.unzipFile(obbFilePath, obbUnzipPath);
	}

	/**
	 * Finishes the archive path: it deletes the downloaded zip, records the current inner version
	 * in `res_version`, then moves on to the resource update.
	 */
	private void downloadObbSucc() {
		String obbFilePath = getResDir() + "/" + "obb" + "/"
				+ GlobalSettings.mObbFilename;
		File f = new File(obbFilePath);
		try {
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		} catch (Exception e) {
		}
		// Writing `res_version` marks the resources as matching this build, so the next start
		// reads the file and skips both the asset copy and the archive download.
		try {
			// write version.
			String pathToWriteFile = getResDir() + "/" + "res_version";
			BufferedOutputStream outStream = new BufferedOutputStream(
					new FileOutputStream(pathToWriteFile));
			String writeVersion = String.valueOf(GlobalSettings.mInnerVersion);
			outStream.write(writeVersion.getBytes(), 0,
					writeVersion.getBytes().length);
			outStream.flush();
			outStream.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sendCheckRes();
	}

	/*
	 * 若 res_version 可读, 则更新为当前版本号并检查资源更新; 否则下载并解压 obb.zip
	 */
	private void downloadObbFile(boolean needDoanloadAlert) {
		// The `needDoanloadAlert` argument is not read; both callers reach the same logic.
		boolean bNeedCopyPack = true;
		String resDir = getResDir();

		// An existing `res_version` is trusted as proof that the resources were unpacked before,
		// whatever version it holds.
		File f = new File(resDir + "/res_version");
		if (f.exists()) {
			// check version
			int len = (int) f.length();
			byte[] buf = new byte[len];
			try {
				FileInputStream fis = new FileInputStream(f);
				fis.read(buf, 0, len);
				String ver = new String(buf);
				String innerVer = String.valueOf(GlobalSettings.mInnerVersion);
				Log.i(GameView.TAG, "ver = " + ver + " innerVer =" + innerVer);
				fis.close();
				// The versions are compared as exact strings. If the file holds "105" and the
				// build is 106, the file is rewritten to "106" and no download follows; the engine
				// update step then brings the resources up to date.
				if (ver.compareTo(innerVer) != 0) {
					// write file.
					BufferedOutputStream outStream = new BufferedOutputStream(
							new FileOutputStream(f));
					outStream.write(innerVer.getBytes(), 0,
							innerVer.getBytes().length);
					outStream.flush();
					outStream.close();
				}
				// Reached only if the read and the optional rewrite threw no exception; any
				// exception leaves the flag true, so the file is deleted and the archive is
				// downloaded again.
				bNeedCopyPack = false;
			} catch (Exception ex) {
			}

			if (bNeedCopyPack)
				f.delete();
		} else {
			bNeedCopyPack = true;
		}

		// Both branches end asynchronously: `sendCheckRes` posts the next step, while the SDK path
		// finishes through the `MSG_DOWNLOAD_OBB_*` handler cases.
		if (bNeedCopyPack == false) {
			Log.i(GameView.TAG, "Send check res");
			sendCheckRes();
		} else {
			CallSDKDownloadAndUnzip();
		}
	}

	private void CallSDKDownloadAndUnzip() {
		String downloadUrl = "http://" + GlobalSettings.mCdnServer3 + ":" + GlobalSettings.mCdnPort + "/" + GlobalSettings.mInnerVersion + "/obb.zip";
		Log.i(GameView.TAG, "downloadUrl = " + downloadUrl);
		String downloadDir = "obb";
		String unzipDir = "packages";
		// The SDK receives folder names relative to its own base, "obb" to download into and
		// "packages" to unzip into; this call only starts the work and returns at once.
		MainActivity.mSDK.downloadAndUnzip(downloadUrl, downloadDir, unzipDir);
		mTexProgress.setText(GlobalSettings.GetResID("string",
				"initres_download_res"));
	}


	/**
	 * `Init` runs right away on the calling thread and decides whether the bundled assets are
	 * usable; `run` does the copy on a new thread. A null from `Init` means the assets are missing
	 * or incomplete and no thread is started.
	 */
	private boolean copyAssetToStorage() {
		Runnable run = new Runnable() {
			private Vector<String> files = new Vector<String>();
			private String[] fileNames = null;
			private boolean bHasKPK = false;
			private AssetManager am = null;

			// Lists `assets/packages`, records each entry as "packages/<name>" in both the task
			// and the static `kpkFiles`, then checks that every entry can be opened.
			public Runnable Init() {

				am = mContext.getAssets();
				try {
					fileNames = am.list("packages");
				} catch (IOException e) {
					Log.i(GameView.TAG,
							"AssetManager.list() = " + e.getMessage());

				}

				for (int i = 0; i < fileNames.length; i++) {
					files.add("packages" + "/" + fileNames[i]);
				}

				kpkFiles = files; // 保存到全局变量
				bHasKPK = hasAllKpkFiles(files);
				Log.i(GameView.TAG, "has all kpk files = " + bHasKPK);

				// `hasAllKpkFiles` is true for an empty list, so the `isEmpty` check is what makes
				// an APK with no packages count as having no assets.
				return (!bHasKPK || files.isEmpty()) ? null : this;
			}

			// Percent goes out as `MSG_COPYASSET` `arg1`; -1 signals failure and makes the handler
			// show the no-space text.
			private void sendPercent(int percent) {
				Message msg = new Message();
				msg.what = MSG_COPYASSET;
				msg.arg1 = percent;
				sHandler.sendMessage(msg);
			}

			// An asset counts as present only if it can actually be opened; only the exception
			// matters, and the stream is closed at once.
			private boolean hasFileInAsset(String file) {
				boolean ret;
				try {
					InputStream is = am.open(file);
					is.close();
					ret = true;
				} catch (Exception e) {
					ret = false;
				}
				return ret;
			}

			@Override
			public void run() {
				// The one-second pause lets the progress screen appear before copying starts.
				waitWhile(1000);
				boolean bNeedCopyPack = true;

				String resDir = getResDir();

				// Without a resource directory nothing is copied and the chain stops with the
				// failure message.
				if (resDir == null) {
					Log.e(GameView.TAG, "find sdcard path failed.");
					// Sdcard not found
					sendPercent(-1);
				} else {
					// 创建游戏数据根目录
					File f = new File(resDir + File.separator + "gamedata"
							+ File.separator + "config" + File.separator);
					// Creates `gamedata/config` inside the resource directory ahead of any other
					// use, even when no copy is needed.
					if (!f.exists())
						f.mkdirs();

					// A matching `res_version` means an earlier copy finished, because the file is
					// written only after every asset was copied or the update path was taken. A
					// mismatch or a read error deletes it.
					f = new File(resDir + "/res_version");
					if (f.exists()) {
						// check version
						int len = (int) f.length();
						byte[] buf = new byte[len];
						try {
							FileInputStream fis = new FileInputStream(f);
							fis.read(buf, 0, len);
							String ver = new String(buf);
							String innerVer = String
									.valueOf(GlobalSettings.mInnerVersion);
							Log.i(GameView.TAG, "ver = " + ver + " innerVer ="
									+ innerVer);
							if (ver.compareTo(innerVer) != 0) {
								bNeedCopyPack = true;
							} else {
								bNeedCopyPack = false;
							}
							fis.close();
						} catch (Exception ex) {
							bNeedCopyPack = true;
						}

						if (bNeedCopyPack)
							f.delete();
					} else {
						bNeedCopyPack = true;
					}

					// A missing `packages` folder forces a copy even when `res_version` matched,
					// since the resources it stands for are gone.
					File folder = new File(getResDir() + "/packages/");
					if (!folder.exists()) {
						folder.mkdirs();
						bNeedCopyPack = true;
					}

					Log.i(GameView.TAG, "bNeedCopyPack = " + bNeedCopyPack);

					if (bNeedCopyPack) {
						Log.i(GameView.TAG, "fileNames.length = "
								+ fileNames.length);
						// `run` only executes after `Init` found every asset, so `bHasKPK` is true
						// here and each stale copy under `packages` is deleted before copying.
						for (int i = 0; i < fileNames.length; i++) {
							File packFile;
							String kpkFilePath = "packages" + "/"
									+ fileNames[i];
							packFile = new File(resDir + "/" + kpkFilePath);
							if (packFile.exists()) {
								if (bNeedCopyPack == false) {
									sendCheckRes();
									return;
								} else {
									if (bHasKPK) {
										packFile.delete();
									} else {
										WriteVersionFile(f);
										sendCheckRes();
										return;
									}
								}
							}
						}
						// `available()` on an asset stream is used as its full size; the sum is
						// the denominator for the overall percentage.
						long totalSize = 0;

						for (String file : files) {
							try {
								InputStream is = am.open(file);
								totalSize += is.available();
								is.close();
							} catch (Exception e) {
								// An asset that cannot be opened here ends the copy. The current
								// version is written and control passes to the resource update,
								// which is expected to fetch what is missing.
								Log.i(GameView.TAG, "No asset " + file
										+ " exists. update directly."
										+ e.toString());
								try {
									// write file.
									BufferedOutputStream outStream = new BufferedOutputStream(
											new FileOutputStream(f));
									String writeVersion = String
											.valueOf(GlobalSettings.mInnerVersion);
									Log.i(GameView.TAG,
											"String.valueOf(GlobalSettings.mInnerVersion) = "
													+ writeVersion);
									outStream.write(writeVersion.getBytes(), 0,
											writeVersion.getBytes().length);
									outStream.flush();
									outStream.close();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								sendCheckRes();
								return;
							}
						}

						long curSize = 0;
						for (String file : files) {
							Log.i(GameView.TAG, "Copy file " + file);
							String dstFile = resDir + "/" + file;

							// `copyAssetFile` returns the running byte total so the percentage
							// stays continuous across files; -1 means it already reported the
							// failure.
							curSize = copyAssetFile(file, dstFile, curSize,
									totalSize);
							// copy failed, error already reported
							if (curSize == -1)
								return;
						}

						// The version file is written only when the copied bytes exactly match the
						// measured total; otherwise the next start copies again.
						if (curSize == totalSize) {
							// Last prog
							sendPercent(100);
							WriteVersionFile(f);
						}
					}
					sendCheckRes();
				}
			}

			// Overwrites the given file with the decimal inner version; write errors are printed
			// and otherwise ignored.
			private void WriteVersionFile(File versionFile){
				try {
					// write file.
					BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(versionFile));
					String writeVersion = String.valueOf(GlobalSettings.mInnerVersion);
					outStream.write(writeVersion.getBytes(), 0, writeVersion.getBytes().length);
					outStream.flush();
					outStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Copies one asset and returns `curSize` plus the bytes it accounts for, or -1 on any
			// exception after sending -1 as the percent.
			private long copyAssetFile(String srcFile, String dstFile,
					long curSize, long totalSize) {

				InputStream is = null;
				BufferedOutputStream bos = null;
				try {
					File destFile = new File(dstFile);

					is = am.open(srcFile);

					// A destination file with the same length as the asset is taken as already
					// copied and only counts toward progress; any length difference triggers a
					// full overwrite.
					if (!destFile.exists()
							|| destFile.length() != is.available()) {
						int pageSize = 4096 * 4;
						byte[] data = new byte[pageSize];
						int percent, oldPercent;
						// The percent is computed in double before truncating: 50 MB done of 200
						// MB gives 25. A message is posted only when the whole-number value
						// changes, so at most about one per percent.
						oldPercent = percent = (int) ((double) curSize
								/ totalSize * 100);
						bos = new BufferedOutputStream(
								new FileOutputStream(destFile));
						BufferedInputStream bis = new BufferedInputStream(is);

						while (true) {
							int readnum = bis.read(data, 0, pageSize);
							if (readnum == -1)
								break;
							bos.write(data, 0, readnum);
							curSize += readnum;

							percent = (int) ((double) curSize / totalSize * 100);
							if (percent != oldPercent) {
								sendPercent(percent);
								oldPercent = percent;
							}
						}

						bos.flush();
						bos.close();
						bis.close();
					} else {
						// The skipped file still moves the progress bar forward by its full
						// length.
						int percent = (int) ((double) (destFile.length() + curSize)
								/ totalSize * 100);
						sendPercent(percent);
						is.close();
						curSize += destFile.length();
					}
				} catch (Exception e) {
					Log.e(GameView.TAG,
							"Copy asset " + srcFile + " to file " + dstFile
									+ " failed." + e.toString());
					try {
						if (is != null) is.close();
						if (bos != null) bos.close();
					} catch (Exception e1) {
					}
					sendPercent(-1);
					curSize = -1;
				}

				return curSize;
			}

			// ANDs the check over every file instead of stopping at the first miss, so each asset
			// is opened once.
			private boolean hasAllKpkFiles(Vector<String> files) {
				boolean result = true;
				for (String file : files) {
					result &= hasFileInAsset(file);
				}
				return result;
			}

		}.Init();

		// Only when `Init` returned the task does a thread start; the boolean result lets the
		// constructor choose the archive download instead.
		if (run != null) {
			new Thread(run).start();
			return true;
		}

		return false;
	}

	/**
	 * Starts the engine's resource update on a worker thread and polls it once per second.
	 * Progress is in tenths of a percent, and 1000 means done.
	 */
	private void updateGameRes() {
		if (mContext != null) {
			MainActivity.onRoleBreakPoint("Game_Check_Update", "");
			mTexProgress.setText(GlobalSettings.GetResID("string",
					"initres_tip_check_need_update")); // R.string.initres_tip_check_need_update
			GlobalSettings.mState = GlobalSettings.STATE_UPDATE_RES;
			Runnable run = new Runnable() {
				@Override
				public void run() {
					int cnt = 0;
					String resURL = GlobalSettings.mCdnKdistDir;
					int i = 0;
					int j = 0;
					// Fallback hosts tried in order after specific errors; `i` and `j` are the
					// next index into the config and CDN lists.
					String[] cdnServerIpArray = { GlobalSettings.mCdnServer1,
							GlobalSettings.mCdnServer2, GlobalSettings.mCdnServer3 };
					String[] cfgServerIpArray = { GlobalSettings.mCfgServer1,
							GlobalSettings.mCfgServer2 };
					String cdnServerIp = GlobalSettings.mCdnServer;
					String cfgServerIp = GlobalSettings.mCfgServer;
					// The version-file request carries the channel and inner version as query
					// parameters, so the server can answer per platform and build.
					String filePath = GlobalSettings.GetCfgDir()
							+ GlobalSettings.mVersionFile + "?" + "channel="
							+ mContext.GetGamePlatform() + "&version="
							+ GlobalSettings.mInnerVersion;
					resURL += "android";

					waitWhile(1000);

					int cfgPort = GlobalSettings.mCfgPort;
					int cdnPort = GlobalSettings.mCdnPort;

					// With the flag set, both services switch to their HTTPS ports for this
					// request and every retry.
					if (GlobalSettings.mUseHttps) {
						cfgPort = GlobalSettings.mHttpsCfgPort;
						cdnPort = GlobalSettings.mHttpsCdnPort;
					}
					Log.i(GameView.TAG, "(" + cnt + ")Https:" + GlobalSettings.mUseHttps
							+ " StartUpdateRes from DIR Server:(" + cfgServerIp
							+ ":" + cfgPort + "), path: " + filePath
							+ "\nCDN Server:(" + cdnServerIp + ":" + cdnPort
							+ "), resURL: " + resURL);
					// Only starts the update; its outcome is read through `checkUpdateProgress` in
					// the loop below.
					ModMudEngine.startUpdateRes(GlobalSettings.mUseHttps,
							cfgServerIp, cfgPort, filePath, cdnServerIp, cdnPort,
							resURL, getResDir());

					int updateProgress;
					for (;;) {
						waitWhile(1000);
						updateProgress = ModMudEngine.checkUpdateProgress();
						Log.i(GameView.TAG, "updateProgress = " + updateProgress);
						// Negative values are errors. Codes from -1000 to -1999 are retried up to
						// five times, while any other negative code, or a sixth failure, is
						// reported to the handler and ends the loop.
						if (updateProgress < 0) {
							if (updateProgress <= -2000
									|| updateProgress > -1000 || cnt >= 5) {
								Message msg = new Message();
								msg.what = MSG_DOWNLOAD_RES;
								msg.arg1 = updateProgress;
								sHandler.sendMessage(msg);
								break;
							}

							// For example, -1005 on the first failure switches only the CDN host
							// to the first fallback; once a list runs out, later retries keep the
							// last host chosen.
							waitWhile(1000);

							// 如果出错，尝试备用ip
							switch (updateProgress) {
							// -1015 advances both hosts together, and only while both lists still
							// have entries.
							case -1015:
								if (i < cfgServerIpArray.length
										&& j < cdnServerIpArray.length) {
									cfgServerIp = cfgServerIpArray[i];
									cdnServerIp = cdnServerIpArray[j];
									i++;
									j++;
								}
								break;
							case -1003: // DIR
								if (i < cfgServerIpArray.length) {
									cfgServerIp = cfgServerIpArray[i];
									i++;
								}
								break;
							case -1005: // CDN
							case -1007:
							case -1009:
							case -1011:
								if (j < cdnServerIpArray.length) {
									cdnServerIp = cdnServerIpArray[j];
									j++;
								}
								break;
							}

							// The request path is rebuilt the same way before each restart of the
							// update.
							filePath = GlobalSettings.GetCfgDir()
									+ GlobalSettings.mVersionFile + "?" + "channel="
									+ mContext.GetGamePlatform() + "&version="
									+ GlobalSettings.mInnerVersion;
							if (GlobalSettings.mUseHttps) {
								cfgPort = GlobalSettings.mHttpsCfgPort;
								cdnPort = GlobalSettings.mHttpsCdnPort;
							}
							Log.i(GameView.TAG, "(" + cnt + ")StartUpdateRes from "
									+ "DIR Server:(" + cfgServerIp + ":" + cfgPort
									+ "), path:" + filePath + "CDN Server:("
									+ cdnServerIp + ":" + cdnPort + ")), resURL: "
									+ resURL);
							ModMudEngine.startUpdateRes(GlobalSettings.mUseHttps,
									cfgServerIp, cfgPort, filePath, cdnServerIp,
									cdnPort, resURL, getResDir());

							cnt++;
						} else {
							if (mContext != null) {
								MainActivity.onRoleBreakPoint("Game_Start_Update",
										"");
							}
							// A size of -1 means it is not known yet and is not sent. When it is 0
							// no progress messages are posted, but reaching 1000 still ends the
							// loop.
							int ctsize = ModMudEngine.getUpdateContentSize();
							if (ctsize != -1) {
								Message msg = new Message();
								msg.what = MSG_DOWNLOAD_SIZE;
								msg.arg1 = ctsize;
								sHandler.sendMessage(msg);
								Log.i(GameView.TAG, "GetUpdateContentSize is "
										+ (ctsize / 1024) + "K");
							}

							if (ctsize > 0) {
								Message msg = new Message();
								msg.what = MSG_DOWNLOAD_RES;
								msg.arg1 = updateProgress;
								sHandler.sendMessage(msg);
							}
							if (updateProgress == 1000)
								break;
						}
					}
					// Only a completed update moves on to the announcement; an error exit has
					// already posted `MSG_DOWNLOAD_RES` with the error code.
					if (updateProgress == 1000) {
						waitWhile(1000);
						Message msg = new Message();
						msg.what = MSG_UPDATE_ANNOUNCEMENT;
						sHandler.sendMessage(msg);
					}
				}
			};

			new Thread(run).start();
		}
	}

	/**
	 * Downloads the announcement text on a worker thread. On success the server-list step follows;
	 * on failure the handler offers retry or skip.
	 */
	private void updateAnnouncement() {
		mTexProgress.setText(GlobalSettings.GetResID("string",
				"initres_tip_downloading_annc")); // R.string.initres_tip_downloading_annc
		GlobalSettings.mState = GlobalSettings.STATE_UPDATE_RES;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				waitWhile(1000);

				if (!getAnnouncement()) {
					sendError(ERR_GET_ANNOUNCEMENT);
				} else {
					waitWhile(1000);
					Message msg = new Message();
					msg.what = MSG_UPDATE_SERVER_LIST;
					sHandler.sendMessage(msg);
				}
			}

			// Stores the body in `MainActivity.sAnnouncement` and returns true only when the bytes
			// read equal the Content-Length.
			private boolean getAnnouncement() {
				boolean ret = false;
				if (mContext != null) {
					MainActivity.onRoleBreakPoint("Game_Get_Announcement", "");
				}
				InputStream is = null;
				HttpURLConnection conn = null;
				try {
					String srcFile = GlobalSettings.GetCfgPath()
							+ GlobalSettings.mAnnouncementFile + "?"
							+ "channel=" + mContext.GetGamePlatform()
							+ "&version=" + GlobalSettings.mInnerVersion;
					// When `mUseAnnounceUrl` is set, this fixed URL replaces the config-server
					// path and its query parameters.
					if (GlobalSettings.mUseAnnounceUrl) {
						srcFile = GlobalSettings.mAnnounceUrl;
					}
					Log.i(GameView.TAG, "Announcement file:" + srcFile);

					URL url = new URL(srcFile);
					conn = (HttpURLConnection) url.openConnection();
					// Asking for identity encoding keeps the body uncompressed, so the byte count
					// read can be checked against Content-Length.
					conn.setRequestProperty("User-Agent", "PacificHttpClient");
					conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);

					int totalSize = conn.getContentLength();
					// A 404 is turned into an exception so it follows the same failure path as
					// network errors.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						throw new Exception("404 Error!");
					}

					is = conn.getInputStream();
					byte[] data = new byte[4096];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					int curSize = 0;

					// Reading stops at end-of-stream, a zero-length read, or as soon as the
					// declared length is reached.
					while (true) {
						int readnum = is.read(data, 0, 4096);
						if (readnum == 0 || readnum == -1)
							break;
						os.write(data, 0, readnum);
						curSize += readnum;

						if (curSize == totalSize) {
							break;
						}
					}

					// An unknown length, where `getContentLength` gives -1, can never equal the
					// count read, so such responses always fail, as do bodies cut short.
					if (curSize != totalSize) {
						ret = false;
					} else {
						MainActivity.sAnnouncement = new String(
								os.toByteArray());
						Log.i(GameView.TAG, "Announcement:"
								+ MainActivity.sAnnouncement);
						ret = true;
					}
				} catch (Exception e) {
					ret = false;
					Log.i(GameView.TAG, "get announcement failed. "
							+ e.toString());
				} finally {
					try {
						if (is != null)
							is.close();
						if (conn != null)
							conn.disconnect();
					} catch (Exception e) {
					}
				}

				return ret;
			}

			private void sendError(int err) {
				Message msg = new Message();
				msg.what = MSG_ERROR;
				msg.arg1 = err;
				sHandler.sendMessage(msg);
			}
		};

		new Thread(run).start();
	}

	/**
	 * Downloads and parses the server list on a worker thread; the first entry becomes the game
	 * server before `MSG_LAUNCH` is posted.
	 */
	private void updateServerList() {
		mTexProgress.setText(GlobalSettings.GetResID("string",
				"initres_downloading_serverlist")); // R.string.initres_downloading_serverlist
		GlobalSettings.mState = GlobalSettings.STATE_UPDATE_RES;
		Runnable run = new Runnable() {
			// One parser per task, so every retry from the error dialog starts with a new list.
			private ServerList m_serverList = new ServerList();

			@Override
			public void run() {
				waitWhile(1000);

				if (!getServerList()) {
					sendError(ERR_GET_SERVER_LIST);
				} else {
					Log.i(GameView.TAG, "GameServer Address "
							+ GlobalSettings.mGameServer + ":"
							+ GlobalSettings.mGameServerPort);
					waitWhile(1000);
					Message msg = new Message();
					msg.what = MSG_LAUNCH;
					sHandler.sendMessage(msg);
				}
			}

			// Same download and length check as the announcement; after a successful parse, a
			// local debug list may override the chosen server.
			private boolean getServerList() {
				boolean ret = false;
				if (mContext != null) {
					MainActivity.onRoleBreakPoint("Game_Get_Server_List", "");
				}
				InputStream is = null;
				HttpURLConnection conn = null;

				try {
					String path = GlobalSettings.GetCfgPath()
							+ GlobalSettings.mServerListFile + "?" + "channel="
							+ mContext.GetGamePlatform() + "&version="
							+ GlobalSettings.mInnerVersion;
					Log.i(GameView.TAG, "ServerList file " + path);
					URL url = new URL(path);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("User-Agent", "PacificHttpClient");
					conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);

					int totalSize = conn.getContentLength();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						throw new Exception("404 Error!");
					}

					is = conn.getInputStream();
					byte[] data = new byte[4096];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					int curSize = 0;

					while (true) {
						int readnum = is.read(data, 0, 4096);
						if (readnum == 0 || readnum == -1)
							break;
						os.write(data, 0, readnum);
						curSize += readnum;

						if (curSize == totalSize) {
							break;
						}
					}

					if (curSize != totalSize) {
						ret = false;
					} else {
						ret = m_serverList.parse(new String(os.toByteArray()));
						if (ret) {
							// The first parsed entry becomes the default game server; a port that
							// does not parse as an integer throws, and the whole step then fails.
							GlobalSettings.mGameServer = m_serverList.serverList
									.get(0).m_ip;
							GlobalSettings.mGameServerPort = Integer
									.valueOf(m_serverList.serverList.get(0).m_port);
							m_serverList.dump();
							MainActivity.sServerList = m_serverList;
							// debug_server.txt, 增加调试版的服务器列表读取
							// 调试版的服务器列表为 debug_server.txt,需要手动放在资源目录下.
							// 如果找到此文件，则读取另外一个服务器列表，合并当前列表内容
							String filePath = InitresView.getResDir()
									+ "/debug_server.txt";

							// If `debug_server.txt` exists and parses, its first entry replaces
							// the game server and its entries are merged into the shared list; if
							// it does not parse, the downloaded choice stays.
							File f = new File(filePath);
							if (f.exists() && f.isFile()) {
								Log.i(GameView.TAG, "debug_server");
								totalSize = (int) f.length();
								ServerList tmpserverList = new ServerList();
								InputStream dsis = new FileInputStream(f);
								ByteArrayOutputStream dsos = new ByteArrayOutputStream();
								curSize = 0;
								while (true) {
									int readnum = dsis.read(data, 0, 4096);
									if (readnum == 0 || readnum == -1)
										break;
									dsos.write(data, 0, readnum);
									curSize += readnum;

									if (curSize == totalSize) {
										break;
									}
								}
								dsis.close();
								if (tmpserverList.parse(new String(dsos
										.toByteArray()))) {
									GlobalSettings.mGameServer = tmpserverList.serverList
											.get(0).m_ip;
									GlobalSettings.mGameServerPort = Integer
											.valueOf(tmpserverList.serverList
													.get(0).m_port);
									MainActivity.sServerList.merge(tmpserverList);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception, including one while reading the debug file after the main
					// list parsed, makes the step fail.
					ret = false;
					Log.i(GameView.TAG, "getServerList failed. " + e.toString());
				} finally {
					try {
						if (is != null)
							is.close();
						if (conn != null)
							conn.disconnect();
					} catch (Exception e) {
					}
				}

				return ret;
			}

			private void sendError(int err) {
				Message msg = new Message();
				msg.what = MSG_ERROR;
				msg.arg1 = err;
				sHandler.sendMessage(msg);
			}
		};

		new Thread(run).start();
	}

	/**
	 * Sends pending login data to the main activity's handler under a fixed message code and
	 * clears it; otherwise shows the login button.
	 */
	private void launchGame() {
		Log.i(GameView.TAG, "InitresView.launchGame()");
		if (MainActivity.mSDK == null) {
			Log.i(GameView.TAG, "InitresView failed");
		}
		if (mContext.getLoginData() != null) {
			Message msg = new Message();
			msg.what = 16711920;
			msg.obj = mContext.getLoginData();
			MainActivity.sHandlerMain.sendMessage(msg);
			mContext.setLoginData(null);
		} else {
			mTexProgress.setText(GlobalSettings.GetResID("string",
					"initres_loading_gameres")); // R.string.initres_loading_gameres
			// `showLoginButtons` replaces the loading text just set with the login tip.
			showLoginButtons();
			GlobalSettings.mState = GlobalSettings.STATE_LOGIN;
		}
	}

	/**
	 * Holds the view only weakly, so queued messages do not keep it alive. Each case runs on the
	 * looper thread the handler was created on, where the views may be touched.
	 */
	static class InitresHandler extends Handler {
		private WeakReference<InitresView> m_wref = null;

		public InitresHandler(InitresView ins) {
			m_wref = new WeakReference<InitresView>(ins);
		}

		@Override
		public void handleMessage(Message msg) {

			InitresView parentView = m_wref.get();
			// Drops the message once the view has been collected or destroyed, since worker
			// threads may still post after teardown.
			if (parentView == null || parentView.mbDestroyed) {
				return;
			}
			switch (msg.what) {
			case MSG_COPYASSET: {
				int percent = msg.arg1;
				String info;

				if (percent == -1) {
					info = parentView.RSTR("initres_err_nospace");
				} else {
					info = parentView.RSTR("initres_prepare_res") + percent
							+ "%";
				}

				Log.i(GameView.TAG, info);
				parentView.mTexProgress.setText(info);
				break;
			}
			// Reached after the -1004 update error has removed the copied packages; the asset copy
			// starts over.
			case MSG_START_COPYASSET: {
				parentView.copyAssetToStorage();
				if (parentView.mContext != null) {
					MainActivity.onRoleBreakPoint("Game_Prepare_Run", "");
				}
				break;
			}
			case MSG_ERROR: {
				switch (msg.arg1) {
				case ERR_NO_EXTERNAL_STORAGE:
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_err_no_storage")); // R.string.initres_err_no_storage
					break;
				case ERR_CREATE_DOWNLOAD:
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_err_create_download_dir")); // R.string.initres_err_create_download_dir
					break;
				case ERR_DOWNLOAD_APP:
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_err_update_fail")); // R.string.initres_err_update_fail
					break;
				// Retry posts the server-list step again; skip launches with no server list.
				case ERR_GET_SERVER_LIST: {
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_err_serverlist"));
					AlertDialog.Builder alert = new AlertDialog.Builder(
							parentView.mContext);
					alert.setTitle(
							GlobalSettings.GetResID("string",
									"initres_alert_network"))
							.setMessage(
									GlobalSettings.GetResID("string",
											"initres_err_serverlist"))
							.setPositiveButton(
									GlobalSettings.GetResID("string",
											"btn_retry"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											sHandler.sendEmptyMessage(MSG_UPDATE_SERVER_LIST);
										}
									})
							.setNegativeButton(
									GlobalSettings.GetResID("string",
											"btn_skip"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											sHandler.sendEmptyMessage(MSG_LAUNCH);
										}
									});
					AlertDialog dialog = alert.create();

					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}
				// Skip goes on to the server list without an announcement.
				case ERR_GET_ANNOUNCEMENT: {
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_err_no_annc"));
					AlertDialog.Builder alert = new AlertDialog.Builder(
							parentView.mContext);
					alert.setTitle(
							GlobalSettings.GetResID("string",
									"initres_alert_network"))
							.setMessage(
									GlobalSettings.GetResID("string",
											"initres_err_no_annc"))
							.setPositiveButton(
									GlobalSettings.GetResID("string",
											"btn_retry"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											sHandler.sendEmptyMessage(MSG_UPDATE_ANNOUNCEMENT);
										}
									})
							.setNegativeButton(
									GlobalSettings.GetResID("string",
											"btn_skip"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											sHandler.sendEmptyMessage(MSG_UPDATE_SERVER_LIST);
										}
									});
					AlertDialog dialog = alert.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}
				// Retry re-enters `downloadObbFile`, which downloads again unless `res_version`
				// now exists; exit goes to the main activity's handler.
				case ERR_DOWNLOAD_OBB: {
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_err_download_res")); // R.string.initres_err_download_res
					AlertDialog.Builder alert = new AlertDialog.Builder(
							parentView.mContext);
					alert.setTitle(
							GlobalSettings.GetResID("string",
									"initres_err_download_res"))
							.setMessage(
									GlobalSettings.GetResID("string",
											"initres_alert_network"))
							.setPositiveButton(
									GlobalSettings.GetResID("string",
											"btn_retry"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Message msg = new Message();
											msg.what = MSG_DOWNLOAD_OBB_START;
											sHandler.sendMessage(msg);
										}
									})
							.setNegativeButton(
									GlobalSettings.GetResID("string", "btn_exit"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											MainActivity.sHandlerMain
													.sendEmptyMessage(16711683);
										}
									});
					AlertDialog dialog = alert.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}
				default:
					;
				}
			}
				break;
			case MSG_UPDATE_SERVER_LIST: {
				parentView.updateServerList();
			}
				break;
			case MSG_UPDATE_GAME_RES: {
				parentView.updateGameRes();
			}
				break;
			case MSG_LAUNCH: {
				parentView.launchGame();
			}
				break;
			// `arg1` holds the engine progress in tenths of a percent or a negative error code.
			case MSG_DOWNLOAD_RES: {
				int progress = msg.arg1;
				if (progress == 1000) {
					if (parentView.mContext != null) {
						MainActivity.onRoleBreakPoint("Game_End_Update", "");
					}
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_update_res_done")); // R.string.initres_update_res_done
				} else if (progress == 950) {
					// 950 has its own status text instead of a percentage.
					parentView.mTexProgress.setText(GlobalSettings.GetResID(
							"string", "initres_optimize_local_data"));
				} else if (progress < 0) {
					// -1004 deletes every copied package file and the packages folder, then
					// restarts the asset copy instead of showing an error dialog.
					if (progress == -1004) {
						if (kpkFiles != null) {
							for (String s : kpkFiles) {
								File f = new File(getResDir() + "/" + s);
								Log.i(GameView.TAG,
										"progress== -1004 -> delete kpk:"
												+ f.toString());
								if (f.exists()) {
									Log.i(GameView.TAG,
											"delete " + f.toString());
									f.delete();
								}
							}
						}
						File folder = new File(getResDir() + "/packages/");
						if (folder.exists()) {
							Log.i(GameView.TAG, folder.toString()
									+ "exists, delete this folder...");
							folder.delete();
						}
						sHandler.sendEmptyMessage(MSG_START_COPYASSET);
						break;
					}
					// Every other error shows its code in the message; retry restarts the whole
					// update step with the primary hosts.
					AlertDialog.Builder alert = new AlertDialog.Builder(
							parentView.mContext);
					alert.setTitle(
							GlobalSettings.GetResID("string",
									"initres_alert_update_failed"))
							.setMessage(
									parentView.RSTR("initres_alert_network")
											+ ".(" + progress + ")")
							.setPositiveButton(
									GlobalSettings.GetResID("string",
											"btn_retry"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											sHandler.sendEmptyMessage(MSG_UPDATE_GAME_RES);
										}
									})
							.setNegativeButton(
									GlobalSettings.GetResID("string", "btn_exit"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											MainActivity.sHandlerMain
													.sendEmptyMessage(16711683);
										}
									});
					AlertDialog dialog = alert.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					if (parentView.mContext != null) {
						MainActivity.onRoleBreakPoint(
								"Game_Check_Update_Fail", "");
					}
				} else {
					// Turns tenths into a percentage: progress 437 shows "43.7%", followed by the
					// total size when known and a do-not-close notice.
					String info = String.format(
							parentView.RSTR("initres_updating_res") + "%.1f%%",
							0.1f * progress);
					if (parentView.mContentSize != null
							&& !parentView.mContentSize.isEmpty()) {
						info += "("
								+ parentView.RSTR("initres_tip_total_size")
								+ parentView.mContentSize + ")";
					}
					info += ","
							+ parentView.RSTR("initres_tip_dont_shutdown");
					parentView.mTexProgress.setText(info);
				}
			}
				break;
			case MSG_DOWNLOAD_SIZE: {
				// `arg1` is the byte count; -1 stores null, which hides the size in the progress
				// text.
				parentView.mContentSize = parentView.getSizeDesc(msg.arg1);
			}
				break;
			case MSG_IMAGEPIC: {
				Bitmap bitmap = (Bitmap) msg.obj;
				parentView.mImgPicture.setImageBitmap(bitmap);
				break;
			}
			case MSG_UPLOAD_ASSERT: {
				parentView.uploadAssert();
				break;
			}
			case MSG_UPDATE_ANNOUNCEMENT: {
				parentView.updateAnnouncement();
			}
				break;
			case MSG_DOWNLOAD_OBB_START: {
				parentView.downloadObbFile(false);
			}
				break;
			// `arg1` is the bytes done and `arg2` the total, each shown through `getSizeDesc`.
			case MSG_DOWNLOAD_OBB_PROG: {
				String totalSize = parentView.getSizeDesc(msg.arg2);
				String curSize = parentView.getSizeDesc(msg.arg1);
				parentView.mTexProgress.setText(parentView.RSTR("initres_download_res") + "(" + curSize + "/" + totalSize + ")");
			}
				break;
			// `msg.obj` is shown as text between the label and the size pair.
			case MSG_DOWNLOAD_OBB_UNZIP: {
				String totalSize = parentView.getSizeDesc(msg.arg2);
				String curSize = parentView.getSizeDesc(msg.arg1);
				parentView.mTexProgress.setText(parentView.RSTR("initres_unzip_res") + msg.obj + "(" + curSize + "/" + totalSize + ")");
			}
				break;
			// The SDK download and unzip have finished; the zip is removed and the resource update
			// follows.
			case MSG_DOWNLOAD_OBB_DONE: {
				parentView.downloadObbSucc();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs `ps` and takes the first line containing "qjctx". Columns 3 and 4 of a line split on
	 * whitespace are reported as VSIZE and RSS in KB; the result is an empty string if there is no
	 * match or an error.
	 */
	public static String getGameMemory() {
		String memResult = "";
		try {
			Process proc = Runtime.getRuntime().exec("ps");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("qjctx") == true) {
					String[] columns = line.split("\\s+");
					if (columns != null && columns.length >= 5) {
						memResult = "Memory: VSIZE=" + columns[3] + "KB RSS="
								+ columns[4] + "KB";
					}
					break;
				}
			}
			br.close();
			proc.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return memResult;
	}

	/**
	 * A regular file `skip_update.txt` in the resource directory skips the engine update and goes
	 * straight to the announcement.
	 */
	void sendCheckRes() {
		String SkipUpdateFile = getResDir() + "/skip_update.txt";
		File f = new File(SkipUpdateFile);
		if (f.exists() && f.isFile()) {
			Log.i(GameView.TAG, "copyAssetToStorage. skip update and sendLaunch");
			Message msg = new Message();
			msg.what = MSG_UPDATE_ANNOUNCEMENT;
			sHandler.sendMessage(msg);
		} else {
			Log.i(GameView.TAG, "copyAssetToStorage. Send update game res.");
			Message msg = new Message();
			msg.what = MSG_UPDATE_GAME_RES;
			sHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns the primary external storage path only while it is mounted, otherwise null.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();
	}

	/**
	 * Scans the `mount` output for a FAT or FUSE mount under /mnt/ other than the default card;
	 * the last match wins, and an empty string means none was found.
	 */
	public static String getSDCardPath(String sd_default) {
		String sdcard_path = new String();
		try {
			Process proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("secure") || line.contains("asec")) // 略去 secure / asec 挂载点
				{
					continue;
				}
				if (line.contains("fat") && line.contains("/mnt/")) // fat / fuse
				{
					// Splits on single spaces, so for "/dev/block/x /mnt/ext_sd vfat rw" the mount
					// point is column 1, "/mnt/ext_sd".
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (sd_default.trim().equals(columns[1].trim()) != true)
							sdcard_path = columns[1]; // 排除默认sdcard路径
					}
					continue;
				} else if (line.contains("fuse") && line.contains("/mnt/")) //
				{
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						{
							if (sd_default.trim().equals(columns[1].trim()) != true)
								sdcard_path = columns[1]; // 排除默认sdcard路径
						}
					}
					continue;
				}
			}
			br.close();
			proc.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdcard_path;
	}

	/**
	 * Returns an existing or newly created resource directory, or null. It uses `extFileDir` once
	 * the constructor has set it, otherwise a folder named after the package on mounted or
	 * discovered storage.
	 */
	public static String getResDir() {
		File sdDir = null;
		String resDir = null;
		Log.i(GameView.TAG,"Context.getExternalFilesDir(String) = "+extFileDir);
		Log.i(GameView.TAG, "app " + "packageName =" + packageName);

		// This fallback is taken only when no external files directory is known.
		if (extFileDir == null) {
			Log.w(GameView.TAG, "extFileDir is null, use sdDir");
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (!sdCardExist) // 如果不存在,
			{
				File default_sdcard = Environment
						.getExternalStorageDirectory();
				if (default_sdcard == null) {
					Log.w(GameView.TAG, "default_sdcard is null !");
					return resDir;
				}
				String default_sdcard_dir = default_sdcard.getAbsolutePath();
				if (default_sdcard_dir.endsWith("/")) // 去掉末尾的 "/"
				{
					default_sdcard_dir = default_sdcard_dir.substring(0,
							default_sdcard_dir.length() - 1);
				}
				// With primary storage unmounted, the default path is used only to exclude it from
				// the mount-table scan.
				String sdcard_path = getSDCardPath(default_sdcard_dir);
				Log.i(GameView.TAG, "Find sdcard dir: " + sdcard_path);
				if (!sdcard_path.isEmpty()) {
					sdDir = new File(sdcard_path);
				}
			} else {
				sdDir = Environment.getExternalStorageDirectory();
			}

			if (sdDir == null) {
				Log.w(GameView.TAG, "sdDir is null !");
				return resDir;
			}
			// Shared-storage fallback: the directory is `<storage>/<packageName>`.
			sdDir = new File(sdDir, packageName);
		} else {
			// `extFileDir` is absolute, so joining it to "/" yields the same path.
			sdDir = new File("/", extFileDir);
		}

		// An existing path that is not a directory, or a failed `mkdirs`, gives null.
		if (!sdDir.exists()) {
			if (sdDir.mkdirs()) {
				resDir = sdDir.getAbsolutePath();
			} else {
				Log.w(GameView.TAG,
						"resDir.mkdirs() failed ! " + sdDir.toString());
			}
		} else {
			if (sdDir.isDirectory()) {
				resDir = sdDir.getAbsolutePath();
			}
		}
		return resDir;
	}

	/**
	 * Always ends with a separator, so callers can append file names directly.
	 */
	public static String getVoiceFolder() {
		return getResDir() + File.separator + "voice" + File.separator;
	}

	/**
	 * True if the folder already exists or was just created.
	 */
	public static boolean createVoiceFolder() {
		String voiceFileFolder = getVoiceFolder();
		Log.i(GameView.TAG, "InitresView.createVoiceFolder:" + voiceFileFolder);
		File f = new File(voiceFileFolder);
		return f.exists()? true: f.mkdirs();
	}

	/**
	 * Uses the same storage discovery as `getResDir` but returns the storage root itself, with no
	 * package folder.
	 */
	public static String getPushServicePath() {
		File sdDir = null;
		String resDir = null;

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (!sdCardExist) // 如果不存在,
		{
			File default_sdcard = Environment.getExternalStorageDirectory();
			if (default_sdcard == null) {
				Log.w(GameView.TAG, "default_sdcard is null !");
				return resDir;
			}
			String default_sdcard_dir = default_sdcard.getAbsolutePath();
			if (default_sdcard_dir.endsWith("/")) {
				default_sdcard_dir = default_sdcard_dir.substring(0,
						default_sdcard_dir.length() - 1);
			}
			String sdcard_path = getSDCardPath(default_sdcard_dir);
			Log.i(GameView.TAG, "Find sdcard dir: " + sdcard_path);
			if (!sdcard_path.isEmpty()) {
				sdDir = new File(sdcard_path);
			}
		} else {
			sdDir = Environment.getExternalStorageDirectory();
		}

		if (sdDir == null) {
			Log.w(GameView.TAG, "sdDir is null !");
			return resDir;
		}
		File resDirFile = new File(sdDir, "/");

		if (!resDirFile.exists()) {
			if (resDirFile.mkdirs()) {
				resDir = resDirFile.getAbsolutePath();
			} else {
				Log.w(GameView.TAG, "resDir.mkdirs() failed ! "
						+ resDirFile.toString());
			}
		} else {
			if (resDirFile.isDirectory()) {
				resDir = resDirFile.getAbsolutePath();
			}
		}
		return resDir;
	}

	/**
	 * Overwrites the file with the string's bytes in the default charset; a null path or string
	 * writes nothing.
	 */
	public static void writePushService(String str) {
		String path = getPushServicePath();
		if (path == null || str == null) {
			return;
		}
		String filePath = path + "/rxjh_push_service.txt";
		Log.i(GameView.TAG, "write filePath:" + filePath);

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(str.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are joined without separators, and an empty result becomes null; other I/O errors
	 * while reading propagate to the caller.
	 */
	public static String readPushService() throws IOException {
		String path = getPushServicePath();
		if (path == null) {
			return null;
		}
		String filePath = path + "/rxjh_push_service.txt";
		Log.i("RXJH_Message_Server", "read filePath:" + filePath);
		File f = new File(filePath);
		String str = "";
		if (f.exists() && f.isFile()) {
			try {
				FileInputStream fin = new FileInputStream(f);
				InputStreamReader isr = new InputStreamReader(fin);
				BufferedReader br = new BufferedReader(isr);
				String temp = null;
				while ((temp = br.readLine()) != null) {
					str += temp;
				}
				br.close();
				isr.close();
				fin.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (str.isEmpty()) {
			str = null;
		}
		return str;
	}

	/**
	 * Reads from the resource directory rather than the storage root; lines are joined without
	 * separators, and a missing or empty file gives null.
	 */
	public static String getPushServiceFromFile() throws IOException {
		Log.i(GameView.TAG, "read push_service.txt");
		String filePath = getResDir() + "/push_service.txt";
		File f = new File(filePath);
		String str = null;
		if (f.exists() && f.isFile()) {
			try {
				FileInputStream fin = new FileInputStream(f);
				InputStreamReader isr = new InputStreamReader(fin);
				BufferedReader br = new BufferedReader(isr);
				String temp = null;
				while ((temp = br.readLine()) != null) {
					str = (str == null) ? temp : str + temp;
				}
				br.close();
				isr.close();
				fin.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		return str;
	}
}
