package com.oauthlogin;

/**
 * Facebook OAuth URLs. fb_Token and fb_ACCESS_TOKEN take the encoded parameters after them;
 * fb_user is requested with GET and its parameters.
 */
public class TalsaRenHttpConstant {
	public static final String fb_Token = "https://graph.facebook.example/dialog/oauth?";
	public static final String fb_ACCESS_TOKEN = "https://graph.facebook.example/oauth/access_token?";
	public static final String fb_user = "https://graph.facebook.example/me";
}
