package com.talsaren.android;

import org.json.JSONObject;

/**
 * The SDK server's answer envelope: {"code":0,"msg":"...","data":{...}}. An answer that is not
 * such JSON gives code -1 with the parse error as message.
 */
public class TalsaRenResponse {
	private int code;
	private String message;
	private String data;

	public TalsaRenResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			code = json.getInt("code");
			message = json.optString("msg");
			data = json.optString("data");
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
			data = "";
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
