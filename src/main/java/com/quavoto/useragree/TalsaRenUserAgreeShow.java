package com.quavoto.useragree;

/**
 * When the user agreement is shown: after login, to a user who has not accepted it yet.
 */
public class TalsaRenUserAgreeShow {
	public static boolean useragree_showin_loginafter = true;
}
