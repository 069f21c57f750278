// Stand-in for xUtils' image loader (com.lidroid.xutils.BitmapUtils): downloads the image on a background
// thread and shows it in the ImageView on the main thread. It keeps no cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/**
	 * Empty in this stub; the xUtils BitmapUtils clears its memory and disk image caches here.
	 */
	public void clearCache() {
	}

	public void display(final ImageView imageView, final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setUseCaches(false);
					final Bitmap bitmap;
					InputStream in = conn.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
						conn.disconnect();
					}
					if (bitmap == null) {
						Log.e(TAG, "not an image: " + uri);
						return;
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "load failed: " + uri, e);
				}
			}
		}).start();
	}
}
