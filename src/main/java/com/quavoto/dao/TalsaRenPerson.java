/*
 * A plain mutable holder with no checks. Each field starts null, is set only through its setter,
 * and is returned unchanged by its getter.
 */
package com.quavoto.dao;

/**
 * One saved account as the login centre's drop-down lists it.
 */
public class TalsaRenPerson {
	/**
	 * The drop-down adapter compares type with "other" to mark the extra login row, so type must
	 * be set before the entry is listed.
	 */
	private String type;
	private String nick_name;
	private String name;
	private String pwd;
	private String user_id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
