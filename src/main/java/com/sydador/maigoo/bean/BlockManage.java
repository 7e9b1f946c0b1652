/*
 * Supplies the list of site sections, cached in the local Block table with a built-in list as
 * fallback. updateCache refreshes the table from a web endpoint at most once a day by replacing
 * all rows in one transaction. getCache reads the table, and getUserBlock returns copies of
 * whatever getCache gives. Instances share one database through SQLHelper and one static default
 * list.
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
 * 网址栏目管理类
 */
@EBean
public class BlockManage {
	
	/**
	 * 默认栏目，未缓存和示从创建初始化数据库前可用 
	 */
	public static List<BlockItem> defaultblock = new ArrayList<BlockItem>();
	
	static {
		// When defaults are used, callers receive sections in the order added here, which differs
		// from the order of the built-in JSON in updateCache.
		defaultblock.add(new BlockItem(9,"webshop","名牌网店"));
		defaultblock.add(new BlockItem(10,"product","名品大牌"));
		defaultblock.add(new BlockItem(6,"zhaoshang","招商加盟"));
		defaultblock.add(new BlockItem(4,"brand10","品牌大全"));
		defaultblock.add(new BlockItem(15,"tuku","美图优品"));
		defaultblock.add(new BlockItem(8,"shop","服务网点"));
		defaultblock.add(new BlockItem(29,"goodbest","精华专题"));
		defaultblock.add(new BlockItem(14,"zhishi","知识讲堂"));
		defaultblock.add(new BlockItem(13,"news","热点聚焦"));
		defaultblock.add(new BlockItem(11,"mingren","名人堂"));
		defaultblock.add(new BlockItem(22,"info","信息导航"));
		defaultblock.add(new BlockItem(21,"vote","投票纠错"));
	}
	
	private SQLHelper helper = null;
	
	public BlockManage(Context context){
		this.helper = SQLHelper.getInstance(context);
	}
	
	/**
	 * 获取用户配置栏目 ，未配置则返回默认栏目
	 * @return
	 */
	public List<BlockItem> getUserBlock(){
		
		List<BlockItem> userBlocks = new ArrayList<BlockItem>();
		try{
			List<BlockItem> cache = this.getCache();
			// getCache already substitutes defaultblock for an empty table, so the else branch
			// also handles the defaults, copying each of them.
			if(cache==null || cache.isEmpty()){
				userBlocks = defaultblock;
			}else{
				int count = cache.size();
				for(int i=0 ; i<count ;i++){
					BlockItem item = cache.get(i);
					// Copying into fresh objects lets callers edit the returned items without
					// touching the shared defaults. The catch path below instead returns the
					// shared list itself.
					BlockItem block = new BlockItem();
					block.setBlockid(item.getBlockid());
					block.setBlockname(item.getBlockname());
					block.setBlockcnname(item.getBlockcnname());
					userBlocks.add(block);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			userBlocks = defaultblock;
		}
		return userBlocks;
	}
	
	/**
	 * 获取缓存中的数据或默认数据
	 * @return
	 */
	public List<BlockItem> getCache(){

		List<BlockItem> blocks = new ArrayList<BlockItem>();
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try{
			db = helper.getReadableDatabase();
			// There is no ORDER BY, so the rows come in whatever order SQLite returns them.
			c = db.query(BlockItem.TABLE_BLOCK,new String[]{BlockItem.FIELD_BLOCK_ID,BlockItem.FIELD_BLOCK_NAME,BlockItem.FIELD_BLOCK_C_NAME} ,null, null, null, null, null,null);
		    
			while (c.moveToNext()){ 
				BlockItem item = new BlockItem();
				item.setBlockid(c.getInt(c.getColumnIndex(BlockItem.FIELD_BLOCK_ID)));
				item.setBlockname(c.getString(c.getColumnIndex(BlockItem.FIELD_BLOCK_NAME)));
				item.setBlockcnname(c.getString(c.getColumnIndex(BlockItem.FIELD_BLOCK_C_NAME)));
				blocks.add(item);
		    }
		}catch(Exception e){
			// A failure part-way keeps the rows already read; only an empty result switches to the
			// defaults.
			e.printStackTrace();
		}finally{
			if(db!=null && c!=null){
				c.close();
			}
		}
		if(blocks.size()<=0){
			// This is the shared static list itself, not a copy.
			blocks = defaultblock;
		}
		return blocks;
	}
	
	/**
	 * 联网扫描更新栏目缓存
	 */
	@SuppressLint("SimpleDateFormat")
	synchronized public Boolean updateCache(){
		SQLiteDatabase db = null;
		Cursor cs = null;
		//是否从网络更新数据，缓存时间小于1天的不重复更新
		try {
			db = helper.getWritableDatabase();
			// Only the first row's upload time is read ("1" is the LIMIT). An empty table skips
			// the age check and always fetches.
			cs = db.query(BlockItem.TABLE_BLOCK, new String[]{BlockItem.FIELD_UPLOAD_TIME}, null, null, null, null, null, "1");  
			int row_len = cs.getCount();
			if(row_len > 0) {
			   cs.moveToNext();
			   String UpdateTime = cs.getString(0);
			   SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			   Date date_new = myFmt.parse(UpdateTime);
			   // 24*60*60*1000 = 86,400,000 ms. A stored time 23 hours old is later than now minus
			   // one day, so false is returned with no fetch; at 25 hours old the method fetches.
			   // An unparseable or missing time is caught and also leads to a fetch.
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
		
		String json = FUNC.getByUrl("http://api.example/app/getperfect/?action=getblock");//数据接口
		//默认值 
		if(json==""){
			// Used when the fetch result is the empty literal. Its BlockID values are JSON
			// numbers, which getInt reads directly.
			json = "[{\"BlockID\":4,\"BlockName\":\"brand10\",\"BlockCNName\":\"十大品牌\"},{\"BlockID\":9,\"BlockName\":\"webshop\",\"BlockCNName\":\"名牌网店\"},{\"BlockID\":10,\"BlockName\":\"product\",\"BlockCNName\":\"名品大牌\"},{\"BlockID\":6,\"BlockName\":\"zhaoshang\",\"BlockCNName\":\"招商加盟\"},{\"BlockID\":15,\"BlockName\":\"tuku\",\"BlockCNName\":\"美图优品\"},{\"BlockID\":8,\"BlockName\":\"shop\",\"BlockCNName\":\"服务网点\"},{\"BlockID\":29,\"BlockName\":\"goodbest\",\"BlockCNName\":\"精华专题\"},{\"BlockID\":14,\"BlockName\":\"zhishi\",\"BlockCNName\":\"知识讲堂\"},{\"BlockID\":13,\"BlockName\":\"news\",\"BlockCNName\":\"热点聚焦\"},{\"BlockID\":11,\"BlockName\":\"mingren\",\"BlockCNName\":\"名人堂\"},{\"BlockID\":22,\"BlockName\":\"info\",\"BlockCNName\":\"信息导航\"},{\"BlockID\":21,\"BlockName\":\"vote\",\"BlockCNName\":\"投票纠错\"}]";
		}
		if(json != "")
		{
			// 仅在事务开启后才需要结束事务
			db = null;
			try 
			{  
				// JSON is parsed before the database is opened, so malformed input throws while db
				// is still null; no transaction is ended and the old rows remain.
				JSONArray jsonArray = new JSONArray(json);
				db = helper.getWritableDatabase();
				
				// 开启事务  
				db.beginTransaction();  
				// The delete and the inserts share one transaction. If any entry fails, for
				// example through a missing BlockName key, setTransactionSuccessful is skipped and
				// endTransaction rolls back the delete too.
				db.execSQL("DELETE FROM "+BlockItem.TABLE_BLOCK);  
				
				// The ContentValues is reused and cleared after each insert, so no values carry
				// over between rows.
				ContentValues cv = new ContentValues();  
			        
				for(int index = 0; index < jsonArray.length(); index++)
				{
				    JSONObject jsonObj = jsonArray.getJSONObject(index);  
				    int id = jsonObj.getInt("BlockID");
				    String blockname = jsonObj.getString("BlockName");
				    String blockcnname = jsonObj.getString("BlockCNName");
				    
				    cv.put(BlockItem.FIELD_BLOCK_ID, id); 
					cv.put(BlockItem.FIELD_BLOCK_NAME, blockname);
					cv.put(BlockItem.FIELD_BLOCK_C_NAME, blockcnname);
					// 插入数据库中  
					db.insert(BlockItem.TABLE_BLOCK, null, cv);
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
		
		// A true result means a refresh was attempted; errors during it are only logged.
		return true;
	}
}
