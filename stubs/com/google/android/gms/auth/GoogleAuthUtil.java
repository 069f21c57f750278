// Stand-in for Google Play services' sign-in token call (com.google.android.gms.auth.GoogleAuthUtil):
// hands back the auth token that the device's AccountManager holds for the chosen Google account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, Account account, String scope) throws IOException {
		String token;
		try {
			token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (token == null) {
			throw new IOException("No " + scope + " token for " + account.name);
		}
		return token;
	}
}
