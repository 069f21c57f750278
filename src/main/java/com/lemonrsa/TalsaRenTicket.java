package com.lemonrsa;

import android.os.Bundle;

import com.unionconfig.constant.TalsaRenURLMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The "ticket" request of TalsaRenHttpUtils: the user id and the parameters as one JSON text,
 * sent as the single parameter "ticket". The answer is {"ticket":{"code","msg","ticket_sdata",
 * "ticket_sign"}}, signed with md5(cert + ticket_sdata + code + msg).
 */
public class TalsaRenTicket {
	/** The key shared with the server that signs ticket answers. */
	public static String cert = TalsaRenURLMessage.KEY;

	private String uid = "";
	private Bundle params;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	/** {"uid":"...","params":{"key":"value",...}} */
	public String toJson() {
		JSONObject json = new JSONObject();
		JSONObject p = new JSONObject();
		try {
			if (params != null) {
				for (String key : params.keySet()) {
					Object value = params.get(key);
					p.put(key, value == null ? "" : String.valueOf(value));
				}
			}
			json.put("uid", uid);
			json.put("params", p);
		} catch (JSONException e) {
			// keys are never null
		}
		return json.toString();
	}

	/**
	 * The ticket_sdata value exactly as the server wrote it, so the signature is checked over the
	 * same text: a JSON string gives its content, an object or array its raw text.
	 */
	public static String extractTicketSdata(String response) throws JSONException {
		int k = response.indexOf("\"ticket_sdata\"");
		if (k < 0) {
			throw new JSONException("no ticket_sdata");
		}
		int i = response.indexOf(':', k + 14) + 1;
		while (Character.isWhitespace(response.charAt(i))) {
			i++;
		}
		char first = response.charAt(i);
		if (first != '{' && first != '[') {
			return String.valueOf(new JSONTokener(response.substring(i)).nextValue());
		}
		int depth = 0;
		boolean inString = false;
		for (int j = i; j < response.length(); j++) {
			char c = response.charAt(j);
			if (inString) {
				if (c == '\\') {
					j++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if ((c == '}' || c == ']') && --depth == 0) {
				return response.substring(i, j + 1);
			}
		}
		throw new JSONException("unterminated ticket_sdata");
	}
}
