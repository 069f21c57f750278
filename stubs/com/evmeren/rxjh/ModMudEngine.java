package com.evmeren.rxjh;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the game's native engine (libModMudEngine), which updates the resources and renders
 * the game behind GameView. The update part reads the version file from the config server it is
 * given; the rest keeps what the launcher hands the engine.
 */
public class ModMudEngine {
	static int sProgress = 0;
	static int sContentSize = -1;
	/** Text typed into the game, as the engine received it. */
	public static final StringBuilder sInput = new StringBuilder();
	/** The picture folder and type of the last pictures handed over, "" before any. */
	public static String sPictures = "";

	public static void startUpdateRes(boolean https, String cfgServer, int cfgPort, String filePath,
			String cdnServer, int cdnPort, String resURL, String resDir) {
		sProgress = 0;
		sContentSize = -1;
		try {
			URL url = new URL((https ? "https://" : "http://") + cfgServer + ":" + cfgPort + filePath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				os.write(buf, 0, n);
			is.close();
			sContentSize = os.size();
			sProgress = 1000;
		} catch (Exception e) {
			sProgress = -1003;
		}
	}

	public static int checkUpdateProgress() {
		return sProgress;
	}

	public static int getUpdateContentSize() {
		return sContentSize;
	}

	public static void onInputEvent(int type, int param1, int param2) {
		if (type == 6)
			sInput.appendCodePoint(param2);
	}

	public static void onPicturesReady(int type, String picDir) {
		sPictures = picDir + ":" + type;
	}
}
