/*
 * Keeps a local SQLite copy of the ad list and serves it, with a fixed default list as fallback.
 * updateCache refreshes the Ads table from a web endpoint at most once a day, replacing all rows
 * inside one transaction; getCache reads the table back into AdsItem objects. Every instance
 * shares one database through the SQLHelper singleton and one static default list.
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

/**
 * 广告数据管理类
 */
@EBean
public class AdsManage {
	
	/**
	 * getCache returns this list when the table yields nothing. It hands back this same object, so
	 * a caller that edits it changes the defaults for every later call.
	 */
	static public List<AdsItem> defaultAdsItems = new ArrayList<AdsItem>();
	
	static{
		//默认值
		defaultAdsItems.add(new AdsItem(172,"http://image2.pics.example/upload/images/20150912/15423258751_704x305.jpg","http://www.brandsite.example/brand10/list_1272.html")); 
		defaultAdsItems.add(new AdsItem(171,"http://image4.pics.example/upload/images/20150910/11160426027_704x305.jpg","http://product.brandsite.example/list_4668.html")); 
		defaultAdsItems.add(new AdsItem(173,"http://image.pics.example/upload/images/20150912/15434792654_704x305.jpg","http://www.brandsite.example/news/424225.html")); 
		defaultAdsItems.add(new AdsItem(169,"http://image4.pics.example/upload/images/20150910/09084931117_704x305.jpg","http://www.brandsite.example/news/422734.html")); 
		defaultAdsItems.add(new AdsItem(170,"http://image.pics.example/upload/images/20150910/09120274957_704x305.jpg","http://tuku.brandsite.example/list_2494.html")); 
		defaultAdsItems.add(new AdsItem(164,"http://image2.pics.example/upload/images/20150908/18151358308_704x305.jpg","http://www.brandsite.example/news/422872.html")); 
	}
	
	private SQLHelper helper = null;
	
	public AdsManage(Context context){
		this.helper = SQLHelper.getInstance(context);
	}
	
	/**
	 * 获取缓存中的数据或默认数据
	 * @return
	 */
	public List<AdsItem> getCache(){

		List<AdsItem> adsItems = new ArrayList<AdsItem>();
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try{
			db = helper.getReadableDatabase();
			c = db.query(AdsItem.TABLE_ADS_ITEM,new String[]{"*"} ,null, null, null, null, null);
		    
			while (c.moveToNext()){ 
				AdsItem item = new AdsItem();
				// Rows with id 155 are never returned; a table holding only such rows therefore
				// yields the defaults.
				if(c.getInt(c.getColumnIndex(AdsItem.FIELD_ID))==155){//跳过id为155的广告
					continue;
				}
				item.setId(c.getInt(c.getColumnIndex(AdsItem.FIELD_ID)));
				item.setPic(c.getString(c.getColumnIndex(AdsItem.FIELD_PIC)));
				item.setUrl(c.getString(c.getColumnIndex(AdsItem.FIELD_URL)));
				adsItems.add(item);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null && c!=null){
				c.close();
			}
		}
		if(adsItems.size()<=0){
			adsItems = defaultAdsItems;
		}
		return adsItems;
	}
	
	/**
	 * 联网扫描更新广告缓存
	 */
	@SuppressLint("SimpleDateFormat")
	synchronized public Boolean updateCache(){
		SQLiteDatabase db = null;
		Cursor cs = null;
		//是否从网络更新数据，缓存时间小于1天的不重复更新
		try {
			db = helper.getWritableDatabase();
			// Only the first row's upload time is read ("1" is the LIMIT). An empty table skips
			// the age check and always goes on to fetch.
			cs = db.query(AdsItem.TABLE_ADS_ITEM, new String[]{AdsItem.FIELD_UPLOAD_TIME}, null, null, null, null, null, "1");  
			int row_len = cs.getCount();
			if(row_len > 0) {
			   cs.moveToNext();
			   String UpdateTime = cs.getString(0);
			   SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			   Date date_new = myFmt.parse(UpdateTime);
			   // 24*60*60*1000 = 86,400,000 ms. If the stored time is 23 hours old, it is later
			   // than now minus one day, so the method returns false without fetching; at 25 hours
			   // old it fetches. A missing or unparseable time throws, is caught, and also leads
			   // to a fetch.
			   if(System.currentTimeMillis() - (24*60*60*1000)  < date_new.getTime()){
				   return false;
			   }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null && cs!=null){
				cs.close();
			}
		}
		
		String json = FUNC.getByUrl("http://api.example/app/getperfect/?action=getads");//数据接口
		//默认值 
		if(json==""){
			// When the fetch result is the empty literal, this built-in array with the same ID,
			// Pic and Url keys is parsed instead.
			json = "[{\"ID\":\"93\",\"Pic\":\"http:\\/\\/image3.pics.example\\/upload\\/images\\/20150604\\/17544747937_704x305.jpg\",\"Url\":\"http:\\/\\/best.toplist.example\\/8120.html\"},{\"ID\":\"94\",\"Pic\":\"http:\\/\\/image.pics.example\\/upload\\/images\\/20150606\\/16103921758_704x305.jpg\",\"Url\":\"http:\\/\\/product.brandsite.example\\/list_4668.html\"},{\"ID\":\"88\",\"Pic\":\"http:\\/\\/image4.pics.example\\/upload\\/images\\/20150603\\/09290010724_704x305.jpg\",\"Url\":\"http:\\/\\/www.brandsite.example\\/site\\/4786fsy_index.html\"},{\"ID\":\"86\",\"Pic\":\"http:\\/\\/image2.pics.example\\/upload\\/images\\/20150603\\/11480452100_704x305.jpg\",\"Url\":\"http:\\/\\/www.brandsite.example\\/zhaoshang\\/2362.html\"},{\"ID\":\"58\",\"Pic\":\"http:\\/\\/image4.pics.example\\/upload\\/images\\/20150529\\/17163110991_704x305.jpg\",\"Url\":\"http:\\/\\/www.brandsite-org.example\\/full_time.html\"}]";
		}
		if(json != "")
		{
			// 仅在事务开启后才需要结束事务
			db = null;
			try 
			{  
				// Parsing happens before the database is opened, so malformed JSON throws while db
				// is still null; the finally block then has no transaction to end, and the old
				// rows stay.
				JSONArray jsonArray = new JSONArray(json);
				db = helper.getWritableDatabase();
				
				// 开启事务  
				db.beginTransaction();  
				// The delete and all inserts share one transaction. Any failing entry, such as a
				// missing key or a non-integer ID, skips setTransactionSuccessful, so
				// endTransaction rolls back the delete as well.
				db.execSQL("DELETE FROM "+AdsItem.TABLE_ADS_ITEM);  
				
				// One ContentValues is reused; clearing it after each insert stops one row's
				// values from leaking into the next.
				ContentValues cv = new ContentValues();  
			        
				for(int index = 0; index < jsonArray.length(); index++)
				{
				    JSONObject jsonObj = jsonArray.getJSONObject(index);  
				    int id = jsonObj.getInt("ID");
				    String pic = jsonObj.getString("Pic");
				    String url = jsonObj.getString("Url");
				    
				    cv.put(AdsItem.FIELD_ID, id); 
					cv.put(AdsItem.FIELD_PIC, pic);
					cv.put(AdsItem.FIELD_URL, url);
					// 插入数据库中  
					db.insert(AdsItem.TABLE_ADS_ITEM, null, cv);
					// 清除数据
					cv.clear();
					
				}
				
				// 设置事务标志为成功，当结束事务时就会提交事务  
				db.setTransactionSuccessful();  
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally {
				if(db!=null){
					db.endTransaction();
				}
			}
		}
		
		// A true result means a refresh was attempted, not that it succeeded; parse and database
		// errors are only logged.
		return true;
	}
}
