/*
 * Keeps a search-keyword history in the HistoryKey table of the database that
 * SQLHelper.getInstance returns. getCache reads up to 20 names, newest first. saveSearchKey either
 * refreshes the timestamp of a name already stored or inserts a new row, and clearSearchKey
 * empties the table. Each method runs in its own transaction, and the two writers are synchronized
 * on the instance.
 */
package com.sydador.maigoo.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.maigoo.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 历史记录
 * 
 */
@EBean
public class HistoryKeyManage {

	private SQLHelper helper = null;

	public HistoryKeyManage(Context context) {
		helper = SQLHelper.getInstance(context);
	}

	/**
	 * 历史记录搜索
	 * 
	 * @return List<HistoryKeyItem>
	 */
	public List<HistoryKeyItem> getCache() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<HistoryKeyItem> list = new ArrayList<HistoryKeyItem>();
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();

			// Ordering by AddTime descending with limit 20 returns the 20 most recent keywords;
			// saving a keyword again moves it to the front because saveSearchKey updates its
			// AddTime.
			cursor = db.query("HistoryKey", new String[] { "name" }, null,
					null, null, null, "AddTime desc", "20");

			while (cursor.moveToNext()) {
				HistoryKeyItem hisItem = new HistoryKeyItem();
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// A null name is stored as an empty string, so callers never get a null name.
				if (name == null) {
					name = "";
				}
				hisItem.setName(name);
				list.add(hisItem);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// endTransaction commits only when setTransactionSuccessful was reached; after an
				// exception the transaction is rolled back.
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return list;
	}

	/**
	 * 保存搜索内容到历史搜索记录中
	 * 
	 * @param KEY
	 *            -- 搜索内容
	 */
	public synchronized Boolean saveSearchKey(String KEY) {
		// Only the exact empty string is rejected; in that case the table is not touched.
		if ("".equals(KEY)) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			cursor = db.query("HistoryKey", new String[] { "_id" }, "name=?",
					new String[] { KEY }, null, null, null);
			// An existing row with this name gets a new local time instead of a second row.
			if (cursor.getCount() > 0) {
				db.execSQL(
						"UPDATE HistoryKey SET AddTime=datetime('now','localtime') WHERE name=?",
						new Object[] { KEY });
			} else {
				// The INSERT supplies only name, so AddTime comes from whatever the table defines.
				db.execSQL("INSERT INTO HistoryKey(name) values(?)",
						new Object[] { KEY });
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return true;
	}

	public synchronized void clearSearchKey() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("DELETE FROM HistoryKey");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}
}
