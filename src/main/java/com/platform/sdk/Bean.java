/*
 * Holds seven string fields of the login answer, each set through its own setter. Only sign and
 * user_id can be read back through getters. No value is checked or converted, so each field keeps
 * whatever string it was given, including null.
 */
package com.platform.sdk;

/**
 * The login answer as PlatformSDK.login reads it.
 */
public class Bean {
	private String sign;
	private String user_name;
	private String user_id;
	private String field_expand_int_02;
	private String need_bind;
	private String expand_user_name;
	private String activated;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setField_expand_int_02(String field_expand_int_02) {
		this.field_expand_int_02 = field_expand_int_02;
	}

	public void setNeed_bind(String need_bind) {
		this.need_bind = need_bind;
	}

	public void setExpand_user_name(String expand_user_name) {
		this.expand_user_name = expand_user_name;
	}

	public void setActivated(String activated) {
		this.activated = activated;
	}
}
