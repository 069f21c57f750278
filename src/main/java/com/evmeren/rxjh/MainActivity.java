/*
 * Runs the launcher as a one-way chain of screens, then swaps in the game's view. Steps move on
 * only through messages on the static sHandlerMain: 16711695 calls nextStep, 16711920 starts the
 * game with a login map, 16711685 and 16711720 rebuild InitresView, and 16711683 ends the process.
 * onCreate sets the resource class and server settings first, then the handler and the SDK proxy,
 * so both exist before the first screen shows. Every lifecycle, key, activity-result and
 * permission callback is also forwarded to MsdkProxy.
 */
package com.evmeren.rxjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bh.sdk.UnionSDKInterface;
import com.platform.sdk.PlatformSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: splash, explain and announcement screens, the permission check, then InitresView
 * (resources, update, server list, login) and the game's view. Every step and SDK result arrives
 * as a message on sHandlerMain.
 */
public class MainActivity extends Activity {
	/**
	 * Set in onCreate, so a post made before then finds null. The handler holds the activity only
	 * weakly.
	 */
	public static Handler sHandlerMain;
	public static MsdkProxy mSDK;
	public static String sAnnouncement = "";
	public static ServerList sServerList;
	/**
	 * Once set, this stops a second onCreate from wrapping the reporter around itself.
	 */
	static Thread.UncaughtExceptionHandler sCrashReporter;

	/**
	 * nextStep moves mStep forward by exactly one of these values at a time, and STEP_INITRES is
	 * the last.
	 */
	static final int STEP_SPLASH = 0;
	static final int STEP_EXPLAIN = 1;
	static final int STEP_ANNOUNCEMENT = 2;
	static final int STEP_PERMISSION = 3;
	static final int STEP_INITRES = 4;

	int mStep = STEP_SPLASH;
	SplashView mSplashView;
	ExplainView mExplainView;
	AnnouncementView mAnnouncementView;
	InitresView mInitresView;
	GameView mGameView;
	TreeMap<String, String> mLoginData;

	static class MainHandler extends Handler {
		/**
		 * A queued message must not keep a finished activity alive, so messages that arrive after
		 * the activity is collected are dropped.
		 */
		private WeakReference<MainActivity> m_wref;

		public MainHandler(MainActivity activity) {
			m_wref = new WeakReference<MainActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = m_wref.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case 16711695:
				activity.nextStep();
				break;
			case 16711920:
				activity.startGame((TreeMap<String, String>) msg.obj);
				break;
			// Both codes build a fresh InitresView, even while the game view shows, because
			// showInitresView clears mGameView.
			case 16711685:
			case 16711720:
				activity.showInitresView();
				break;
			case 16711683:
				activity.ExitApp();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before applyServerSetting and the other GlobalSettings.GetResID lookups that follow.
		GlobalSettings.RClassName = "com.evmeren.rxjh.tw.R$";
		applyServerSetting();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Installed before the SDK and the screens are created, so failures while they start are
		// reported too.
		installCrashReporter();

		sHandlerMain = new MainHandler(this);
		mSDK = new MsdkProxy(this);
		mSDK.Init();

		startMessageService();
		mSplashView = new SplashView(this);
		setContentView(mSplashView.getView());
		startActivity(new Intent(this, DummyActivity.class));
	}

	/**
	 * Reports each uncaught exception to the assert server, then hands it on. Installed once a
	 * process, however often the activity is created.
	 */
	static synchronized void installCrashReporter() {
		if (sCrashReporter != null)
			return;
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		sCrashReporter = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				ExceptionReporter.Report(android.util.Log.getStackTraceString(e));
				// The handler that was the default before still runs after the report, so the
				// normal crash handling is kept.
				if (defaultHandler != null)
					defaultHandler.uncaughtException(t, e);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(sCrashReporter);
	}

	/**
	 * Starts the local notifications with the weekly schedule that the game saved.
	 */
	void startMessageService() {
		try {
			String json = InitresView.readPushService();
			// With no saved schedule, no service starts. Malformed JSON lands in the catch and is
			// only logged.
			if (json == null)
				return;
			Intent intent = new Intent(this, MessageService.class);
			intent.putParcelableArrayListExtra("LocalNotificationList", getNotificationList(json));
			startService(intent);
		} catch (Exception e) {
			android.util.Log.i(GameView.TAG, "no local notifications: " + e);
		}
	}

	/**
	 * Points the config, CDN and assert servers at the app's server setting.
	 */
	void applyServerSetting() {
		String server = getString(GlobalSettings.GetResID("string", "server"));
		// A port resource that is not a number throws NumberFormatException out of onCreate.
		int port = Integer.parseInt(getString(GlobalSettings.GetResID("string", "port")));
		String webpath = getString(GlobalSettings.GetResID("string", "webpath"));
		// All three config mirrors, all three CDN mirrors and the assert server point at this one
		// host.
		GlobalSettings.mCfgServer = GlobalSettings.mCfgServer1 = GlobalSettings.mCfgServer2 = GlobalSettings.mCfgServer3 = server;
		GlobalSettings.mCdnServer = GlobalSettings.mCdnServer1 = GlobalSettings.mCdnServer2 = GlobalSettings.mCdnServer3 = server;
		GlobalSettings.mAssertServer = server;
		// Config, CDN and assert all use one port, and config and CDN share one web path.
		GlobalSettings.mCfgPort = GlobalSettings.mCdnPort = GlobalSettings.mAssertPort = port;
		GlobalSettings.mCfgDir = GlobalSettings.mCdnDir = webpath;
	}

	/**
	 * Each call destroys the current screen and moves mStep on by one, for example from
	 * STEP_EXPLAIN to STEP_ANNOUNCEMENT. Each 16711695 message triggers one call.
	 */
	void nextStep() {
		switch (mStep) {
		case STEP_SPLASH:
			mStep = STEP_EXPLAIN;
			mSplashView.destroy();
			// the cover comes off once the launcher's own screens show
			if (DummyActivity.sHandler != null)
				DummyActivity.sHandler.sendEmptyMessage(DummyActivity.MSG_RETURN_MAINVIEW);
			mExplainView = new ExplainView(this);
			setContentView(mExplainView.getView());
			break;
		case STEP_EXPLAIN:
			mStep = STEP_ANNOUNCEMENT;
			mExplainView.destroy();
			mAnnouncementView = new AnnouncementView(this);
			setContentView(mAnnouncementView.getView());
			break;
		case STEP_ANNOUNCEMENT:
			mStep = STEP_PERMISSION;
			mAnnouncementView.destroy();
			// No screen is set at this step. The next 16711695, arriving while mStep is
			// STEP_PERMISSION, opens InitresView.
			mSDK.CheckPermission();
			break;
		case STEP_PERMISSION:
			mStep = STEP_INITRES;
			showInitresView();
			break;
		default:
			// repeats after the last step are ignored
			break;
		}
	}

	void showInitresView() {
		// Clearing mGameView makes GetGameView return null while InitresView shows. Any earlier
		// InitresView is destroyed before the new one replaces it.
		mGameView = null;
		if (mInitresView != null) {
			mInitresView.destroy();
		}
		mInitresView = new InitresView(this);
		setContentView(mInitresView.getView());
	}

	void startGame(TreeMap<String, String> loginData) {
		if (mInitresView != null) {
			mInitresView.destroy();
			mInitresView = null;
		}
		// The launch state is set before the game view replaces the content.
		GlobalSettings.mState = GlobalSettings.STATE_LAUNCHGAME;
		mGameView = new GameView(this, loginData);
		setContentView(mGameView);
		// The view must have focus so the soft keyboard connects to it through
		// onCreateInputConnection.
		mGameView.requestFocus();
	}

	public static void onRoleBreakPoint(final String eventType, final String extension) {
		// Does nothing until onCreate has set the handler and the SDK. After that, the SDK call
		// runs on the handler's thread, in the order the calls were posted.
		if (sHandlerMain == null || mSDK == null)
			return;
		sHandlerMain.post(new Runnable() {
			@Override
			public void run() {
				mSDK.BreakPointFunction(eventType, extension);
			}
		});
	}

	/**
	 * The saved schedule: a JSON list of {hour, min, title, msg, days}, days a weekday bitmask with
	 * bit 0 for Sunday.
	 */
	public static ArrayList<LocalNotification> getNotificationList(String json) throws JSONException {
		// Throws JSONException if the text is not an array or if any entry lacks one of the five
		// keys. The third constructor argument is always 0. For example, days 65 sets bits 0 and
		// 6, which is Sunday and Saturday.
		JSONArray array = new JSONArray(json);
		ArrayList<LocalNotification> list = new ArrayList<LocalNotification>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			list.add(new LocalNotification(o.getInt("hour"), o.getInt("min"), 0,
					o.getString("title"), o.getString("msg"), o.getInt("days")));
		}
		return list;
	}

	public static String[] getPermissionStrings() {
		return PlatformSDK.getInstance().args;
	}

	/**
	 * Returns true for an empty array, and false at the first permission that is not granted.
	 */
	public boolean hasPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		UnionSDKInterface.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The SDK asks with the same code later and handles its own answer.
		if (requestCode != 123 || mStep != STEP_PERMISSION)
			return;
		final ArrayList<String> denied = new ArrayList<String>();
		// grantResults is read at the same index as permissions, and every entry that is not
		// granted is collected.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				denied.add(permissions[i]);
		}
		// When everything is granted, the SDK is told at once and no dialog appears.
		if (denied.isEmpty()) {
			mSDK.onGrantedPermissions(true);
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(GlobalSettings.GetResID("string", "permissions_alert"))
				.setMessage(GlobalSettings.GetResID("string", "permissions_alert1"))
				.setPositiveButton(GlobalSettings.GetResID("string", "btn_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK passes only the denied permissions to ConfirmPermission.
						mSDK.ConfirmPermission(denied.toArray(new String[denied.size()]));
					}
				})
				.setNegativeButton(GlobalSettings.GetResID("string", "btn_exit"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExitApp();
					}
				}).create();
		// A touch outside the dialog leaves it open.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public String GetGamePlatform() {
		return mSDK.getCfgChannel();
	}

	public TreeMap<String, String> getLoginData() {
		return mLoginData;
	}

	public void setLoginData(TreeMap<String, String> data) {
		mLoginData = data;
	}

	public GameView GetGameView() {
		return mGameView;
	}

	public String getDeviceInfo() {
		// Gives manufacturer and model joined by "_", then "|" and the OS release string.
		return Build.MANUFACTURER + "_" + Build.MODEL + "|" + Build.VERSION.RELEASE;
	}

	public void ExitApp() {
		finish();
		// finish alone would leave the process running. Killing it also ends static state such as
		// sHandlerMain, mSDK and the crash reporter.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mSDK.onBackPressed();
			// The SDK sees the back key first, and the launcher's own exit dialog appears only
			// when Exit returns false. The key is always consumed, so back never closes the
			// activity directly.
			if (!mSDK.Exit()) {
				new AlertDialog.Builder(this)
						.setMessage(GlobalSettings.GetResID("string", "main_tip_exitgame"))
						.setPositiveButton(GlobalSettings.GetResID("string", "btn_ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ExitApp();
							}
						})
						.setNegativeButton(GlobalSettings.GetResID("string", "btn_cancel"), null)
						.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSDK.onActivityResult(requestCode, resultCode, data);
		// After MsdkProxy, the same result also goes to the LtsSdkInterface singleton.
		com.lt.outinterface.LtsSdkInterface.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each lifecycle callback from here on calls super first, then forwards to MsdkProxy, which
	 * onCreate has already created.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mSDK.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSDK.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mSDK.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSDK.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSDK.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSDK.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mSDK.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSDK.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mSDK.onConfigurationChanged(newConfig);
	}
}
