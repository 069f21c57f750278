// Stand-in for the union SDK's parameters (com.bh.sdk.SDKConfigData): the values of the config file
// assets/ltunion_config.properties.
package com.bh.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDKConfigData {
	public static final String FILE_NAME = "ltunion_config.properties";

	private final Properties values = new Properties();

	public SDKConfigData(Context context) {
		try {
			InputStream in = context.getAssets().open(FILE_NAME);
			try {
				values.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		return values.getProperty(key);
	}
}
