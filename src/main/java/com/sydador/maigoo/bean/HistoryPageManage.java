/*
 * Records visited pages in the HistoryPage table, keyed by url, with a visit count and a
 * last-visit time. saveHistoryPage either increments the count and refreshes the title and AddTime
 * of the row for a url, or inserts a new row with count 1. getCache reads back at most 50 rows in
 * one of two orders. deleteHistoryPage removes one url, and clearHistoryPage removes rows visited
 * fewer than a given number of times. Each method uses its own transaction on the shared SQLHelper
 * database, and the three writers are synchronized on the instance.
 */
package com.sydador.maigoo.bean;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.maigoo.db.SQLHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 历史记录
 * 
 */
@EBean
public class HistoryPageManage {

	private SQLHelper helper = null;

	public HistoryPageManage(Context context) {
		helper = SQLHelper.getInstance(context);
	}

	/**
	 * 历史记录浏览
	 * 
	 * @return List<HistoryPageItem>
	 */
	public List<HistoryPageItem> getCache(int sorttype) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<HistoryPageItem> list = new ArrayList<HistoryPageItem>();
		try {
			db = helper.getReadableDatabase();
			db.beginTransaction();

			// 0：浏览次数和浏览时间 1：浏览时间
			String wh = "ORDER BY count DESC,AddTime DESC";
			// Any positive sorttype sorts by time only. With 0 or a negative value, rows sort by
			// visit count first and then by newest AddTime, so a page seen 5 times yesterday lists
			// before a page seen once today.
			if (sorttype > 0) {
				wh = "ORDER BY AddTime DESC";
			}
			cursor = db.rawQuery("SELECT * FROM HistoryPage " + wh
					+ " LIMIT 50", null);
			while (cursor.moveToNext()) {
				HistoryPageItem hisItem = new HistoryPageItem();
				hisItem.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				hisItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				hisItem.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				hisItem.setAddtime(cursor.getString(cursor
						.getColumnIndex("AddTime")));
				list.add(hisItem);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Rows read before an exception stay in the list, so a partial list can be returned.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return list;
	}

	/**
	 * 保存浏览内容历史浏览记录中
	 * 
	 * @param title
	 *            -- 页面标题
	 * @param url
	 *            -- 页面地址
	 */
	@SuppressLint("SimpleDateFormat")
	public synchronized Boolean saveHistoryPage(String title, String url) {
		// An empty title or url rejects the save and returns false.
		if ("".equals(title) || "".equals(url)) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			cursor = db.query("HistoryPage", new String[] { "_id", "count" },
					"url=?", new String[] { url }, null, null, null);

			// Writes AddTime as yyyy-MM-dd HH:mm:ss text in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			if (cursor.getCount() > 0) {
				// The cursor must be moved onto the first matching row before count can be read
				// from it.
				cursor.moveToNext();
				ContentValues cv = new ContentValues();
				cv.put("AddTime", formatter.format(new Date()));
				cv.put("title", title);

				// For example, a page stored with count 3 is written back with count 4.
				int count = cursor.getInt(cursor.getColumnIndex("count"));

				// 再次访问，次数加一
				cv.put("count", count + 1);
				db.update("HistoryPage", cv, "url=?", new String[] { url });
			} else {
				// A new page starts at count 1; AddTime is not supplied here.
				db.execSQL(
						"INSERT INTO HistoryPage(title,url,count) VALUES(?,?,?)",
						new Object[] { title, url, 1 });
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

	/**
	 * 刪除单个历史浏览
	 */
	public synchronized boolean deleteHistoryPage(String url) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// Returns true even when no row matched the url.
			db.execSQL("delete from HistoryPage where url=?",
					new String[] { url });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * 清理历史浏览
	 */
	public synchronized boolean clearHistoryPage(int limit) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// Deletes every page whose count is below limit; for example, limit 2 removes pages
			// visited only once.
			db.execSQL("delete from HistoryPage where count<" + limit);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return true;
	}
}
