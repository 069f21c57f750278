package com.talsaren.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP, JSON, hashing and device helpers shared by the SDK.
 */
public class TalsaRenUtil {
	private static final String TAG = "TalsaRenUtil";

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public interface LMgetLocalGoogleAdIdListener {
		void onComplete(int errorcode, String adId);
	}

	/**
	 * Sends the parameters as a query string (GET) or a form body (POST) and returns the answer
	 * text. A 4xx/5xx answer throws FileNotFoundException/IOException from getInputStream.
	 */
	public static String openUrl(String url, String method, Bundle params, String cert) throws IOException {
		String query = encodeUrl(params);
		boolean post = "POST".equalsIgnoreCase(method);
		if (!post && query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		logd(TAG, method + " URL: " + url);
		return request(url, post ? query : null);
	}

	/** GETs url, or POSTs body to it as a form when body is not null, and returns the answer text. */
	public static String request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(body != null ? "POST" : "GET");
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** key1=value1&key2=value2, URL-encoded; "" for null or empty parameters. */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (sb.length() > 0) {
				sb.append("&");
			}
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			} catch (IOException e) {
				// UTF-8 is always supported
			}
		}
		return sb.toString();
	}

	public static JSONObject parseJson(String response) throws JSONException {
		return new JSONObject(response);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** Hardware address of the first interface that has one, as aa:bb:cc:dd:ee:ff; "" if none. */
	public static String getLocalMacAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(":");
					}
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			logd(TAG, "getLocalMacAddress: " + e.getMessage());
		}
		return "";
	}

	/** First IPv4 address that is not loopback; "" if none. */
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			logd(TAG, "getLocalIpAddress: " + e.getMessage());
		}
		return "";
	}

	/** MCC+MNC of the SIM, "" without one. */
	public static String getLocalSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		return op == null ? "" : op;
	}

	/** Type name of the active network (WIFI, MOBILE, ...), "" when offline. */
	public static String getLocalNetwordTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Asks Google Play services for the advertising id off the caller's thread: the listener gets 0
	 * and the id, or 1 and "" when it can't be had.
	 */
	public static void getLocalGoogleAdID(final Context context, final LMgetLocalGoogleAdIdListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(0, AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
				} catch (Exception e) {
					listener.onComplete(1, "");
				}
			}
		}).start();
	}
}
