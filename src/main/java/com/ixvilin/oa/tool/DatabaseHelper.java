package com.ixvilin.oa.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：记住的登录账号密码（oa_user）与是否记住密码（oa_issave）。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "oa.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table oa_user(loginid varchar(50), password varchar(50))");
		db.execSQL("create table oa_issave(issave varchar(1))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
