/*
 * Keeps the logged-in user as a single row of a SQLite table, so saving replaces the row and
 * deleting empties the table. Every getter reads one column through getValue, which turns a
 * missing row or a null column into "", so callers can tell that nobody is logged in by comparing
 * with the empty string. SQLiteOpenHelper creates the table the first time a readable or writable
 * database is requested.
 */
package com.belvenix.mobile.zs.ntclient.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存已登录的用户（只有一行），无人登录时各项为 ""
 * 
 */
public class MySQliteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dswz.db";
	private static final String TABLE = "userinfo";

	public MySQliteOpenHelper(Context context) {
		// Version 1 with an empty onUpgrade: raising this number would run onUpgrade and leave the
		// existing table as it is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns are all TEXT and there is no key, so the one-row rule is kept only by
		// saveUserInfo clearing the table before it inserts.
		db.execSQL("CREATE TABLE userinfo (nickname TEXT, username TEXT, password TEXT, uid TEXT, phone TEXT, mail TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveUserInfo(String nickname, String username,
			String password, String uid, String phone, String mail) {
		ContentValues values = new ContentValues();
		values.put("nickname", nickname);
		values.put("username", username);
		values.put("password", password);
		values.put("uid", uid);
		values.put("phone", phone);
		values.put("mail", mail);
		SQLiteDatabase db = getWritableDatabase();
		// Deleting before inserting keeps at most one row; without it the getters would read
		// whichever row the query happened to return first.
		db.delete(TABLE, null, null);
		db.insert(TABLE, null, values);
	}

	public void deleteUserInfo() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	private String getValue(String column) {
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { column }, null, null, null, null, null);
		try {
			// moveToFirst fails on an empty table, and a column saved as null also comes back as
			// "".
			if (cursor.moveToFirst() && cursor.getString(0) != null)
				return cursor.getString(0);
			return "";
		} finally {
			// The finally block closes the cursor on both return paths.
			cursor.close();
		}
	}

	public String getUsername() {
		return getValue("username");
	}

	public String getUserid() {
		return getValue("uid");
	}

	public String getNickname() {
		return getValue("nickname");
	}

	public String getTelephone() {
		return getValue("phone");
	}

	/** 页面上显示的名字：昵称 */
	public String getRealname() {
		// Reads the same column as getNickname.
		return getValue("nickname");
	}

	/** 摇一摇的身份：手机号 */
	public String getShakeId() {
		// Reads the same column as getTelephone.
		return getValue("phone");
	}
}
