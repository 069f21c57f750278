// Stand-in for the union SDK's logged-in user (com.bh.sdk.LTEntity).
package com.bh.sdk;

public class LTEntity {
	private String uid;
	private String token;
	private String gameid;
	private String channelid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
}
