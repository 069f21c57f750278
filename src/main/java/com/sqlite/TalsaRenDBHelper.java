package com.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The SDK's local store: the saved accounts of the login centre's drop-down, the one current
 * account shown in its field, and the union config values. The tables are named as the callers
 * name them.
 */
public class TalsaRenDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "talsaren.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME_LEMON_ACCOUNT = "TABLE_NAME_LEMON_ACCOUNT";
	private static final String TABLE_NAME_LEMON_ACCOUNTTWICE = "TABLE_NAME_LEMON_ACCOUNTTWICE";
	private static final String TABLE_NAME_UNIONCONFIG = "TABLE_NAME_UNIONCONFIG";
	private static final String ACCOUNT_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, nick TEXT, account TEXT, pwd TEXT, user_id TEXT)";

	private static TalsaRenDBHelper insatance;
	private final Context appContext;

	private TalsaRenDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context;
	}

	/**
	 * One helper per application; a new application (as after a restart) gets a new one.
	 */
	public static synchronized TalsaRenDBHelper getInsatnce(Context context) {
		Context app = context.getApplicationContext();
		if (insatance == null || insatance.appContext != app) {
			insatance = new TalsaRenDBHelper(app);
		}
		return insatance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LEMON_ACCOUNT + ACCOUNT_COLUMNS);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LEMON_ACCOUNTTWICE + ACCOUNT_COLUMNS);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_UNIONCONFIG
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, segment TEXT, channel TEXT, number1 TEXT, number2 TEXT, number3 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Makes any missing table of the three, then tells whether the named one is there. */
	public boolean tableIsExist(String tableName) {
		onCreate(getWritableDatabase());
		return tableIsExistNotCreateTable(tableName);
	}

	public boolean tableIsExistNotCreateTable(String tableName) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------- saved accounts (drop-down) ----------------------------------------

	public Cursor select_lemonaccount() {
		return getReadableDatabase().query(TABLE_NAME_LEMON_ACCOUNT, null, null, null, null, null, "_id");
	}

	/** How many saved accounts there are; the cursor is closed. */
	public int count_lemonaccount() {
		Cursor c = select_lemonaccount();
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The same rows in the same order as select_lemonaccount, so list positions match. */
	public Cursor select_lemonaccount_Cursor() {
		return select_lemonaccount();
	}

	/** True when no saved account has this user id, so the caller inserts it; false: it updates. */
	public boolean isHaveLemonColumn(String user_id) {
		Cursor c = getReadableDatabase().query(TABLE_NAME_LEMON_ACCOUNT, null, "user_id=?", new String[] { user_id }, null, null, null);
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	public void insert_lemonaccount_pwd(String type, String nick, String account, String pwd, String user_id) {
		getWritableDatabase().insert(TABLE_NAME_LEMON_ACCOUNT, null, accountValues(type, nick, account, pwd, user_id));
	}

	public void updateLemonData(String type, String nick, String account, String pwd, String user_id) {
		getWritableDatabase().update(TABLE_NAME_LEMON_ACCOUNT, accountValues(type, nick, account, pwd, user_id),
				"user_id=?", new String[] { user_id });
	}

	public void delete_lemonaccount() {
		getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNT, null, null);
	}

	public void delete_lemonaccount(String user_id) {
		getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNT, "user_id=?", new String[] { user_id });
	}

	// ---------------------------------------- the one current account (field) ----------------------------------------

	public Cursor select_lemonaccountTwice() {
		return getReadableDatabase().query(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null, null, null, null, "_id");
	}

	/** How many rows the current-account table holds; the cursor is closed. */
	public int count_lemonaccountTwice() {
		Cursor c = select_lemonaccountTwice();
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public Cursor select_lemonaccountTwice_Cursor() {
		return select_lemonaccountTwice();
	}

	/** The current account as type, nick, name (the account) and pwd; empty when there is none. */
	public HashMap<String, String> select_lemonaccountTwiceNick() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = select_lemonaccountTwice();
		try {
			if (c.moveToLast()) {
				map.put("type", c.getString(c.getColumnIndex("type")));
				map.put("nick", c.getString(c.getColumnIndex("nick")));
				map.put("name", c.getString(c.getColumnIndex("account")));
				map.put("pwd", c.getString(c.getColumnIndex("pwd")));
			}
		} finally {
			c.close();
		}
		return map;
	}

	public void insert_lemonaccount_pwdTwice(String type, String nick, String account, String pwd, String user_id) {
		getWritableDatabase().insert(TABLE_NAME_LEMON_ACCOUNTTWICE, null, accountValues(type, nick, account, pwd, user_id));
	}

	/** The table holds one row: it becomes the given account. */
	public void updateLemonDataTwice(String type, String nick, String account, String pwd, String user_id) {
		getWritableDatabase().update(TABLE_NAME_LEMON_ACCOUNTTWICE, accountValues(type, nick, account, pwd, user_id), null, null);
	}

	public void delete_lemonaccountTwice() {
		getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null);
	}

	public void delete_lemonaccountTwice(String user_id) {
		getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNTTWICE, "user_id=?", new String[] { user_id });
	}

	// ---------------------------------------- union config ----------------------------------------

	/** True when no config row has this segment and channel; false: select_defaultunionConfig_allvalue has it. */
	public boolean isHaveColumn(String segment, String channel) {
		Cursor c = getReadableDatabase().query(TABLE_NAME_UNIONCONFIG, null, "segment=? AND channel=?",
				new String[] { segment, channel }, null, null, null);
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	/** number1..number3 of the config row for this segment and channel. */
	public HashMap<String, String> select_defaultunionConfig_allvalue(String segment, String channel) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = getReadableDatabase().query(TABLE_NAME_UNIONCONFIG, null, "segment=? AND channel=?",
				new String[] { segment, channel }, null, null, "_id");
		try {
			if (c.moveToLast()) {
				map.put("number1", c.getString(c.getColumnIndex("number1")));
				map.put("number2", c.getString(c.getColumnIndex("number2")));
				map.put("number3", c.getString(c.getColumnIndex("number3")));
			}
		} finally {
			c.close();
		}
		return map;
	}

	/** Keeps number1..number3 as the one config row for this segment and channel. */
	public void replace_unionConfig(String segment, String channel, String number1, String number2, String number3) {
		ContentValues values = new ContentValues();
		values.put("segment", segment);
		values.put("channel", channel);
		values.put("number1", number1);
		values.put("number2", number2);
		values.put("number3", number3);
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME_UNIONCONFIG, "segment=? AND channel=?", new String[] { segment, channel });
		db.insert(TABLE_NAME_UNIONCONFIG, null, values);
	}

	private static ContentValues accountValues(String type, String nick, String account, String pwd, String user_id) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("user_id", user_id);
		return values;
	}
}
