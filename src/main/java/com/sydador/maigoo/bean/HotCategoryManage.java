/*
 * Keeps the hot-category list in the local HotCategory table and falls back to the built-in
 * defaultCategories when the table yields nothing. getCache reads every row, and
 * getUserHotCategory turns those rows into id-and-name items. updateCache refreshes the table from
 * the remote API at most once per 24 hours, deleting all rows and inserting the fetched ones
 * inside one transaction. All database access goes through the SQLHelper set in the constructor,
 * and updateCache is synchronized, so overlapping refreshes on one instance run one after another.
 */
package com.sydador.maigoo.bean;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.maigoo.db.SQLHelper;
import com.sydador.maigoo.tools.FUNC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class HotCategoryManage {
	/**
	 * Supplies readable and writable database handles for the HotCategory table; it is set once,
	 * in the constructor.
	 */
	private SQLHelper helper;
	/**
	 * Shared mutable static list built once at class load: the first twelve entries have level 0
	 * and the other sixteen have level 1. Both read methods can return this list itself rather
	 * than a copy, so a caller that changes the result changes it for every caller.
	 */
	public static List<HotCategoryItem> defaultCategories= new ArrayList<HotCategoryItem>();
	static{
		defaultCategories.add(new HotCategoryItem(116,"集成灶","http://m.brandlist.example/brand/143rqz_index.html",0));
		defaultCategories.add(new HotCategoryItem(1242,"集成吊顶","http://m.brandlist.example/brand/119cw_index.html",0));
		defaultCategories.add(new HotCategoryItem(910,"厨柜/整体厨房","http://m.brandlist.example/brand/073cg_index.html",0));
		defaultCategories.add(new HotCategoryItem(1122,"防盗门-安全门","http://m.brandlist.example/brand/111fdm_index.html",0));
		defaultCategories.add(new HotCategoryItem(1187,"地板","http://m.brandlist.example/brand/036mdb_index.html",0));
		defaultCategories.add(new HotCategoryItem(1239,"整体衣柜","http://m.brandlist.example/brand/064yg_index.html",0));
		defaultCategories.add(new HotCategoryItem(1034,"管道","http://m.brandlist.example/brand/149sl_index.html",0));
		defaultCategories.add(new HotCategoryItem(1169,"油漆涂料","http://m.brandlist.example/brand/037yq_index.htm",0));
		defaultCategories.add(new HotCategoryItem(1112,"木门","http://m.brandlist.example/brand/360mumen_index.html",0));
		defaultCategories.add(new HotCategoryItem(1136,"铝合金门窗","http://m.brandlist.example/brand/104gc_index.html",0));
		defaultCategories.add(new HotCategoryItem(1210,"卫浴洁具","http://m.brandlist.example/brand/121wy_index.html",0));
		defaultCategories.add(new HotCategoryItem(1075,"开关插座","http://m.brandlist.example/brand/048jc_index.html",0));
		defaultCategories.add(new HotCategoryItem(2445,"品汇行业精选","http://m.brandlist.example/category/list_2445.html",1));
		defaultCategories.add(new HotCategoryItem(7,"装修材料五金","http://m.brandlist.example/category/list_7.html",1));
		defaultCategories.add(new HotCategoryItem(2991,"家饰家纺房产","http://m.brandlist.example/category/list_2991.html",1));
		defaultCategories.add(new HotCategoryItem(1,"电器数码办公","http://m.brandlist.example/category/list_1.html",1));
		defaultCategories.add(new HotCategoryItem(2,"美妆打扮护理","http://m.brandlist.example/category/list_2.html",1));
		defaultCategories.add(new HotCategoryItem(3021,"女士女装内衣","http://m.brandlist.example/category/list_3021.html",1));
		defaultCategories.add(new HotCategoryItem(6,"男士运动户外","http://m.brandlist.example/category/list_6.html",1));
		defaultCategories.add(new HotCategoryItem(4,"鞋帽服装箱包","http://m.brandlist.example/category/list_4.html",1));
		defaultCategories.add(new HotCategoryItem(2229,"名牌时尚奢侈","http://m.brandlist.example/category/list_2229.html",1));
		defaultCategories.add(new HotCategoryItem(2454,"人群医药保健","http://m.brandlist.example/category/list_2454.html",1));
		defaultCategories.add(new HotCategoryItem(5,"母婴文教图书","http://m.brandlist.example/category/list_5.html",1));
		defaultCategories.add(new HotCategoryItem(8,"食品茶水特产","http://m.brandlist.example/category/list_8.html",1));
		defaultCategories.add(new HotCategoryItem(3022,"日用百货居家","http://m.brandlist.example/category/list_3022.html",1));
		defaultCategories.add(new HotCategoryItem(9,"车/建工/农具","http://m.brandlist.example/category/list_9.html",1));
		defaultCategories.add(new HotCategoryItem(10,"日常生活服务","http://m.brandlist.example/category/list_10.html",1));
		defaultCategories.add(new HotCategoryItem(3018,"条件模块查看","http://m.brandlist.example/category/list_3018.html",1));
	}
	public HotCategoryManage(Context context) {
		helper = SQLHelper.getInstance(context);
	}
	/**
	 * Returns fresh items that carry only id and name; url and level are not copied. getCache
	 * already substitutes defaultCategories for an empty table, so an empty table gives copies of
	 * the defaults here. The shared default list itself is returned only if the copying throws.
	 */
	public List<HotCategoryItem> getUserHotCategory() {
		List<HotCategoryItem> categories;
		try {
			List<HotCategoryItem> cache =getCache();//加缓存
			
			if (cache != null&&!cache.isEmpty()) {
				categories = new ArrayList<HotCategoryItem>();
				int len = cache.size();
				for (int i = 0; i < len; i++) {
					HotCategoryItem category = new HotCategoryItem();
					HotCategoryItem cached = cache.get(i);
					category.setId(cached.getId());
					category.setName(cached.getName());
					categories.add(category);
				}
				return categories;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultCategories;
	}
	/**
	 * Reads every HotCategory row into items with all four fields, and asks for no ordering. A
	 * query or read failure is logged, and any rows read before it are kept. If no rows were read,
	 * the static defaultCategories list replaces the empty result, so an empty table gives the
	 * defaults.
	 */
	public List<HotCategoryItem> getCache() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<HotCategoryItem> categories = new ArrayList<HotCategoryItem>();
		try {
			db = helper.getReadableDatabase();
			cursor = db.query("HotCategory",new String[] { "id", "name", "url", "level" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				HotCategoryItem category = new HotCategoryItem();
				// Columns are looked up by name, so the order of the projection above does not
				// matter when reading.
				category.setId(cursor.getInt(cursor.getColumnIndex("id")));
				category.setName(cursor.getString(cursor.getColumnIndex("name")));
				category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				category.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				categories.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && cursor != null) {
				cursor.close();
			}
		}
		if(categories.size()<=0){
			categories=defaultCategories;
		}
		return categories;
	}
	/**
	 * Returns false without touching the network when the first row's Uploadtime falls within the
	 * last 24 hours. It also returns false when the fetched JSON cannot be parsed or stored, and
	 * true otherwise. Any failure during the freshness check, such as a null or unparsable time,
	 * is logged and treated as stale, so the fetch still happens.
	 */
	@SuppressLint("SimpleDateFormat")
	public synchronized Boolean updateCache() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			// The limit "1" means only the first returned row's time is checked; with an empty
			// table the check is skipped and a fetch follows.
			cursor = db.query("HotCategory", new String[] { "Uploadtime" },null, null, null, null, null, "1");
			int row_len = cursor.getCount();
			if (row_len > 0) {
				cursor.moveToNext();
				String UpdateTime = cursor.getString(0);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date unixTime = format.parse(UpdateTime);
				// 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int. For a row stamped 23
				// hours ago, now minus 24 h lands one hour before the stamp, so the cache is fresh
				// and false is returned. A row stamped 25 hours ago fails the test, and the fetch
				// goes ahead.
				if (System.currentTimeMillis() - 24 * 3600 * 1000 < unixTime.getTime()) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// 读取网络数据
		String urlString = "http://api.toplist.example/app/getperfect/?action=gethotcategory";
		String urlResultString = FUNC.getByUrl(urlString);
		if (urlResultString == "") {
			// Built-in JSON array in the shape the parser below reads, with ID, Name, Url and
			// Level keys and the same ids, names and levels as defaultCategories.
			// JSONObject.getInt accepts the quoted ID strings.
			urlResultString="[{\"ID\":\"116\",\"Name\":\"集成灶\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/143rqz_index.html\",\"Level\":0},{\"ID\":\"1242\",\"Name\":\"集成吊顶\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/119cw_index.html\",\"Level\":0},{\"ID\":\"910\",\"Name\":\"厨柜\\/整体厨房\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/073cg_index.html\",\"Level\":0},{\"ID\":\"1122\",\"Name\":\"防盗门-安全门\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/111fdm_index.html\",\"Level\":0},{\"ID\":\"1187\",\"Name\":\"地板\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/036mdb_index.html\",\"Level\":0},{\"ID\":\"1239\",\"Name\":\"整体衣柜\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/064yg_index.html\",\"Level\":0},{\"ID\":\"1034\",\"Name\":\"管道\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/149sl_index.html\",\"Level\":0},{\"ID\":\"1169\",\"Name\":\"油漆涂料\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/037yq_index.htm\",\"Level\":0},{\"ID\":\"1112\",\"Name\":\"木门\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/360mumen_index.html\",\"Level\":0},{\"ID\":\"1136\",\"Name\":\"铝合金门窗\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/104gc_index.html\",\"Level\":0},{\"ID\":\"1210\",\"Name\":\"卫浴洁具\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/121wy_index.html\",\"Level\":0},{\"ID\":\"1075\",\"Name\":\"开关插座\",\"Url\":\"http:\\/\\/m.brandlist.example\\/brand\\/048jc_index.html\",\"Level\":0},{\"ID\":\"2445\",\"Name\":\"品汇行业精选\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_2445.html\",\"Level\":1},{\"ID\":\"7\",\"Name\":\"装修材料五金\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_7.html\",\"Level\":1},{\"ID\":\"2991\",\"Name\":\"家饰家纺房产\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_2991.html\",\"Level\":1},{\"ID\":\"1\",\"Name\":\"电器数码办公\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_1.html\",\"Level\":1},{\"ID\":\"2\",\"Name\":\"美妆打扮护理\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_2.html\",\"Level\":1},{\"ID\":\"3021\",\"Name\":\"女士女装内衣\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_3021.html\",\"Level\":1},{\"ID\":\"6\",\"Name\":\"男士运动户外\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_6.html\",\"Level\":1},{\"ID\":\"4\",\"Name\":\"鞋帽服装箱包\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_4.html\",\"Level\":1},{\"ID\":\"2229\",\"Name\":\"名牌时尚奢侈\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_2229.html\",\"Level\":1},{\"ID\":\"2454\",\"Name\":\"人群医药保健\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_2454.html\",\"Level\":1},{\"ID\":\"5\",\"Name\":\"母婴文教图书\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_5.html\",\"Level\":1},{\"ID\":\"8\",\"Name\":\"食品茶水特产\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_8.html\",\"Level\":1},{\"ID\":\"3022\",\"Name\":\"日用百货居家\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_3022.html\",\"Level\":1},{\"ID\":\"9\",\"Name\":\"车\\/建工\\/农具\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_9.html\",\"Level\":1},{\"ID\":\"10\",\"Name\":\"日常生活服务\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_10.html\",\"Level\":1},{\"ID\":\"3018\",\"Name\":\"条件模块查看\",\"Url\":\"http:\\/\\/m.brandlist.example\\/category\\/list_3018.html\",\"Level\":1}]";
		}
		if (urlResultString != "") {
			// 仅在事务开启后才需要结束事务
			db = null;
			try {
				// Parsing happens before the database is opened, so malformed JSON returns false,
				// leaves the existing rows untouched and leaves no transaction to end.
				JSONArray jsonArray = new JSONArray(urlResultString);
				// 写入本地数据库
				db = helper.getWritableDatabase();
				db.beginTransaction();
				// The delete and all the inserts share one transaction. If any element lacks a
				// field or has one of the wrong type, setTransactionSuccessful is never reached,
				// and endTransaction rolls everything back, leaving the old rows in place.
				db.execSQL("DELETE FROM HotCategory");
				// One ContentValues object is reused for every row and cleared after each insert,
				// so no key carries over into the next row.
				ContentValues values = new ContentValues();
				JSONObject jsonobject;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonobject = jsonArray.getJSONObject(i);
					int id = jsonobject.getInt("ID");
					String name = jsonobject.getString("Name");
					String url = jsonobject.getString("Url");
					int level = jsonobject.getInt("Level");
					values.put("id", id);
					values.put("name", name);
					values.put("url", url);
					values.put("level", level);
					db.insert("HotCategory", null, values);
					values.clear();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		return true;
	}
}
