/*
 * Stores the user's bookmarked pages in the local Collection table. getCache lists them newest
 * first by AddTime. saveCollect adds a page, or refreshes the title and time of a URL already
 * stored. deleteCollect removes rows by URL. Each write runs in its own transaction, and there is
 * no default list.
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
 * 网址收藏JAVA管理类
 * 
 */
@EBean
public class CollectManage {
	
	private SQLHelper helper = null;
	
	public CollectManage(Context context){
		this.helper = SQLHelper.getInstance(context);
	}
	
	/**
	 * 获取缓存中的数据
	 * @return
	 */
	public List<CollectItem> getCache(){

		List<CollectItem> collectItems = new ArrayList<CollectItem>();
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try{
			db = helper.getReadableDatabase();
			// The zero-padded year-first text that saveCollect writes sorts as text in time order,
			// so "AddTime desc" puts the newest first.
			c = db.query("Collection",new String[]{"*"} ,null, null, null, null, "AddTime desc",null);
		    
			while (c.moveToNext()){ 
				CollectItem item = new CollectItem();
				item.set_id(c.getInt(c.getColumnIndex("_id")));
				item.setTitle(c.getString(c.getColumnIndex("title")));
				item.setUrl(c.getString(c.getColumnIndex("url")));
				item.setAddtime(c.getString(c.getColumnIndex("AddTime")));
				collectItems.add(item);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null && c!=null){
				c.close();
			}
		}
		return collectItems;
	}
	
	/**
	 * 保存收藏网址
	 * @param title
	 * @param url
	 */
	@SuppressLint("SimpleDateFormat")
	synchronized public Boolean saveCollect(String title,String url){
		
		Boolean bool = false;
		// Only the empty string is rejected; a null title or url passes this check. Database
		// errors are caught, so any non-empty pair returns true.
		if(!"".equals(title) && !"".equals(url)){
			bool = true;
			SQLiteDatabase db = null;
			Cursor cursor = null ;
			try {
				db = helper.getWritableDatabase();
				
				// 开启事务  
				db.beginTransaction();
				
				//当前时间
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		        
				ContentValues values = new ContentValues();
				
				//检查是否已经存在
				cursor = db.query("Collection",
						new String[]{"_id"},
						"url=?",
						new String[]{url},
						null,
						null,
						null
						);
				
				// A duplicate URL updates the existing row with the current time and the new
				// title, so no second row is added.
				if(cursor.getCount()>0){//已存在，更新时间
					values.put("AddTime", formatter.format(new Date()));
					values.put("title", title);
					values.put("url", url);
					db.update(
							"Collection",
							values,
							"url=?",
							new String[]{url}
					);
				}else{
					// New rows set only title and url; AddTime is left to the column's default or
					// NULL.
					values.put("title", title);
					values.put("url", url);
					db.insert("Collection", null, values);
				}
				
				
				// 设置事务标志为成功，当结束事务时就会提交事务  
				db.setTransactionSuccessful();
				  
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db!=null){
					db.endTransaction();
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}
		return bool;
	}
	
	/**
	 * 删除收藏网址
	 * @param url
	 * @return
	 */
	synchronized public boolean deleteCollect(String url){
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			
			// 开启事务  
			db.beginTransaction();
			
			String sql = "DELETE FROM Collection where url=?";
			// This removes every row with this exact URL. A URL that has no row still returns
			// true; only an exception returns false.
			db.execSQL(sql, new String[]{url});
			
			// 设置事务标志为成功，当结束事务时就会提交事务  
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// 打印错误信息  
			e.printStackTrace();
			result = false;
		}finally{
			if(db!=null){
				db.endTransaction();
			}
		}
		return result;
	}
}
