/*
 * Provides the hot-key list from the local HotKey table, falling back to the static defaulthotkey
 * list, and refreshes that table from the remote API at most once per 24 hours. getCache reads
 * rows as column-name maps, getUserHotKey converts them to HotKeyItem objects, and updateCache
 * replaces all rows inside one transaction. Both getCache and updateCache use the SQLHelper set in
 * the constructor.
 */
package com.sydador.maigoo.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.maigoo.db.SQLHelper;
import com.sydador.maigoo.tools.FUNC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class HotKeyManage
{
    private SQLHelper helper;
    public static List<HotKeyItem>  defaulthotkey=new ArrayList<HotKeyItem>();
    static{
    	defaulthotkey.add(new HotKeyItem(45,"卫浴"));
    	defaulthotkey.add(new HotKeyItem(53,"瓷砖"));
    	defaulthotkey.add(new HotKeyItem(571,"热水器"));
    	defaulthotkey.add(new HotKeyItem(294,"净水器"));
    	defaulthotkey.add(new HotKeyItem(71,"手机"));
    	defaulthotkey.add(new HotKeyItem(217,"沙发"));
    	defaulthotkey.add(new HotKeyItem(233,"洗衣机"));
    	defaulthotkey.add(new HotKeyItem(600,"家具"));
    	defaulthotkey.add(new HotKeyItem(1611,"行车记录仪"));
    	defaulthotkey.add(new HotKeyItem(578,"床垫"));
    }
    public HotKeyManage(Context context)
    {
        helper = SQLHelper.getInstance(context);
    }
    
    /**
     * Builds items from the cached maps; an empty table gives an empty list here, which sends the
     * method to the shared defaulthotkey list. getCache stores a null id column as "", so
     * Integer.valueOf throws NumberFormatException, and the defaults are returned instead of a
     * partial list.
     */
    public List<HotKeyItem> getUserHotKey() {
    	try{
    		List<Map<String, String>> maps = getCache();
        	if (maps!=null&&!maps.isEmpty()) {
        		List<HotKeyItem> hotkeys=new ArrayList<HotKeyItem>();
        		int len=maps.size();
    			for (int i=0;i<len;i++) {
    				HotKeyItem hkitem=new HotKeyItem();
    				Map<String, String> map=maps.get(i);
    				hkitem.setId(Integer.valueOf(map.get("id")));
    				hkitem.setName(map.get("name"));
    				hotkeys.add(hkitem);
    			}
    			return hotkeys;
        	}
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaulthotkey;
	}
    
    /**
     * Unlike the category cache, an empty table returns an empty list, not the defaults. Each row
     * becomes a map keyed by column name ("id" and "name"), with null values replaced by "". A
     * read failure is logged, and the rows gathered so far are kept.
     */
    public List<Map<String, String>> getCache()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        try
        {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.query(HotKeyItem.TABLE_HOT_KEY_ITEM, new String[]
                    { HotKeyItem.FIELD_ID, HotKeyItem.FIELD_NAME },
                    null, null, null, null, null);
            // Two columns, one for each name in the projection above.
            int cols_len = cursor.getColumnCount();
            while (cursor.moveToNext())
            {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cols_len; i++)
                {
                    String cols_name = cursor.getColumnName(i);
                    String cols_values = cursor.getString(cursor
                            .getColumnIndex(cols_name));
                    if (cols_values == null)
                    {
                        cols_values = "";
                    }
                    map.put(cols_name, cols_values);
                }
                maps.add(map);
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (db != null)
            {
                db.endTransaction();
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return maps;
    }
    
    /**
     * Applies the same 24-hour rule as the category cache, reading the UpdateTime column of the
     * first row. A time within the last 86,400,000 ms returns false before any network call; a
     * missing, null or unparsable time leads to a fetch. After the freshness check, true is
     * returned whether or not the rewrite committed, because the catch below only logs.
     */
    @SuppressLint("SimpleDateFormat")
	public synchronized Boolean updateCache()
    {
        //检查更新
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = helper.getWritableDatabase();
            String sql="SELECT UpdateTime FROM HotKey LIMIT 1";
            cursor = db.rawQuery(sql, null);
            int row_len = cursor.getCount();
            if (row_len > 0)
            {
                cursor.moveToNext();
                String UpdateTime=cursor.getString(0);
            	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	Date unixTime=format.parse(UpdateTime);
                
                if(System.currentTimeMillis()-24*3600*1000<unixTime.getTime()){
                	return false;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        //读取网络更新数据
		String urlString="http://api.toplist.example/app/getperfect/?action=gethotkey";
		String urlResultString =FUNC.getByUrl(urlString);
        if(urlResultString!=""){
        // 仅在事务开启后才需要结束事务
        db = null;
        try
        {
            JSONArray jsonArray = new JSONArray(urlResultString);
            db = helper.getWritableDatabase();
            db.beginTransaction();//开启事务
            // The delete and the inserts commit together: a missing ID or Name field throws before
            // setTransactionSuccessful, so endTransaction rolls back and the old keys remain.
            db.execSQL("DELETE FROM HotKey");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                int id = jsonobject.getInt("ID");
                String name = jsonobject.getString("Name");
                // Bound arguments keep quotes in a name from breaking the statement; only id and
                // name are inserted.
                db.execSQL("INSERT INTO HotKey(id,name) VALUES(?,?)",new Object[]{id,name});
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (db != null)
            {
                db.endTransaction();
            }
        }
        }
        return true;
    }
}
