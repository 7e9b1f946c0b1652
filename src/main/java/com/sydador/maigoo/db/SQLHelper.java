/*
 * Owns the app's single SQLite database file. One shared helper opens it at schema version 1 and
 * creates twelve tables on first open. When the stored version is lower than VERSION, it drops
 * every table and recreates them, losing all cached rows. The framework calls onCreate or
 * onUpgrade the first time a database is requested through getReadableDatabase or
 * getWritableDatabase, so callers only need getInstance followed by one of those calls.
 */
package com.sydador.maigoo.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "database.db";

	/**
	 * Raising this number makes the framework run onUpgrade on existing installs, which wipes and
	 * recreates all tables.
	 */
	public static final int VERSION = 1; // 数据库版本

	/**
	 * Lazily created shared instance; every caller after the first gets the same helper, built
	 * from the Context passed on the first call.
	 */
	private static SQLHelper helper = null;

	private SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static SQLHelper getInstance(Context context) {
		if (helper == null) {
			helper = new SQLHelper(context);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTabels(db);
	}

	// 建表
	public void createTabels(SQLiteDatabase db) {
		// Each statement uses create table if not exists, so running this on a database that
		// already has some tables only adds the missing ones. Columns with a
		// datetime('now','localtime') default get the device's local time at insert when the
		// caller leaves them out.
		String sql;
		// 用户表
		sql = "create table if not exists User(_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER , username TEXT , nickname TEXT , appuserpic TEXT , level TEXT , partnership TEXT , UpdateTime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);

		// 板块表
		sql = "create table if not exists Block(_id INTEGER PRIMARY KEY AUTOINCREMENT, blockid INTEGER , blockname TEXT , blockcnname TEXT , Uploadtime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);

		// 广告表
		sql = "create table if not exists Ads(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , pic TEXT , url TEXT , Uploadtime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);

		// 热点分类表
		sql = "create table if not exists HotCategory(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT ,url TEXT ,  level INTEGER , Uploadtime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);

		// 网页收藏表
		sql = "create table if not exists Collection(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT , url TEXT , AddTime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);
		

		// 访问历史网页表
		sql = "create table if not exists HistoryPage(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT , url TEXT, count INTEGER , AddTime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);
		

		// 热门关键词表
		sql = "create table if not exists HotKey(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT , UpdateTime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);

		// 历史搜索关键词表
		sql = "create table if not exists HistoryKey(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT , AddTime NOT NULL DEFAULT (datetime('now','localtime')))";
		db.execSQL(sql);

				// 创建完美内容组表
				sql = "create table if not exists PerfectContentGroup(_id INTEGER PRIMARY KEY AUTOINCREMENT ,groupId INTEGER,title TEXT, descrition TEXT, template TEXT , pushTime TEXT)";
				// groupId in PerfectContentItem points at this table's groupId column, not at its
				// _id key.
				db.execSQL(sql);

				// 创建完美内容项表
				sql = "create table if not exists PerfectContentItem(_id INTEGER PRIMARY KEY AUTOINCREMENT ,groupItemId INTEGER, descrition TEXT , title TEXT , picUrl TEXT , contentUrl TEXT , level INTEGER , groupId Integer references PerfectContentGroup (groupId))";
						
				db.execSQL(sql);
		//消息表
				sql = "create table if not exists MsgGroup(_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, id TEXT, adminid TEXT, contentid TEXT, content TEXT, addtime TEXT, isMyMsg INTEGER, status TEXT)";
				db.execSQL(sql);

				sql = "create table if not exists MsgItem(_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId TEXT, descrition TEXT, title TEXT, picUrl TEXT, contentUrl TEXT, level INTEGER)";

				// Only the MsgItem statement has its SQLException caught here; a failure in any
				// earlier statement propagates out of onCreate.
				try {
					db.execSQL(sql);
				} catch (SQLException e) {
					e.printStackTrace();
				}
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops run in order inside one try: the first DROP that throws, for example on a
		// table that does not exist, skips the remaining drops and the onCreate call, and the
		// exception is only printed.
		try {

			db.execSQL("DROP TABLE User");
			db.execSQL("DROP TABLE Block");
			db.execSQL("DROP TABLE Ads");
			db.execSQL("DROP TABLE HotCategory");

		    db.execSQL("DROP TABLE Collection");
			db.execSQL("DROP TABLE HistoryPage");
			db.execSQL("DROP TABLE HotKey");
			db.execSQL("DROP TABLE HistoryKey");
	
	
			// PerfectContentItem is dropped before PerfectContentGroup, whose groupId column it
			// references.
			db.execSQL("DROP TABLE PerfectContentItem");
			db.execSQL("DROP TABLE PerfectContentGroup");
			db.execSQL("DROP TABLE MsgItem");
			db.execSQL("DROP TABLE MsgGroup");
		

			// Recreates the same twelve tables empty, so an upgrade discards all stored
			// collections, history, keywords and messages.
			onCreate(db);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
