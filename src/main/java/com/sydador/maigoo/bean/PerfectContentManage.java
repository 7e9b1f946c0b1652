/*
 * Keeps a local SQLite cache of content groups and their items, filled from a remote JSON service.
 * checkPull fetches the server's group list and inserts the group rows not yet stored. getCache
 * reads the newest groups, or the next older one for history, and attaches their stored item rows.
 * It then hands them to getNewPerfectContent, which downloads items for any group still empty and
 * stores them through savePerfectItemsAsCache. checkGroupNum trims the group table back to 100
 * groups, and clearCache empties both tables; groups and items are linked only by the server's
 * groupId column.
 */
package com.sydador.maigoo.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.maigoo.db.SQLHelper;
import com.sydador.maigoo.tools.FUNC;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @ClassName: PerfectContentManage
 * @Description: 完美日记的增删改查
 *
 */
@EBean
public class PerfectContentManage {
    /**
     * Shared database helper from SQLHelper.getInstance; each database method here opens its
     * database through it.
     */
    private SQLHelper helper;

    /**
     * 检查更新标识符
     */
    public static final String FLAG_CHECK_PULL = "checkPull";

    /**
     * 获取新内容标识符
     */
    public static final String FLAG_GET_NEW_CONTENT = "getNewContent";


    public PerfectContentManage(Context context) {
        this.helper = SQLHelper.getInstance(context);
    }

    /**
     *
     * @Title: getCache
     * @Description: 获取缓存
     * @param isHistory  true 查询历史   false 查询第一页
     * @param groupId 当 isHistory为true 这里需要传递 当前ID
     * @return
     */
    public List<PerfectContentGroup> getCache(boolean isHistory,Integer... groupId) {
        // Returned as is when the query finds no groups, so an empty cache gives an empty list,
        // not null.
        List<PerfectContentGroup> result = new ArrayList<PerfectContentGroup>();
        SQLiteDatabase db = null;
        Cursor perfectGroupCursor = null;
        try {
            db = helper.getReadableDatabase();
            // History mode pages backwards one group at a time: with groupId 42 it returns only
            // the group with the largest groupId below 42.
            if(isHistory){
                if(groupId != null && groupId.length>0){
                    int groupIdInt = groupId[0];
                    perfectGroupCursor = db.query("PerfectContentGroup", null, "groupId< ?",
                            new String[] { groupIdInt+"" }, null, null, "groupId DESC", "1");
                }else{
                    // History mode without a groupId argument yields null rather than an empty
                    // list, so callers must handle both.
                    return null;
                }
            }else{
                // First page: the three groups with the highest groupId, highest first.
                perfectGroupCursor = db.query("PerfectContentGroup", null, null, null,
                        null, null, "groupId DESC", "3");
            }
            //获取 PerfectConentGroup,并将其查到的PerfectItem全部装备完成，直接返回给调用者
            while (perfectGroupCursor != null && perfectGroupCursor.moveToNext()) {
                int groupId_t = perfectGroupCursor.getInt(perfectGroupCursor.getColumnIndex("groupId"));
                // _id is the local row id, while groupId_t is the server id that items are matched
                // on.
                int id = perfectGroupCursor.getInt(perfectGroupCursor.getColumnIndex("_id"));
                String title = perfectGroupCursor.getString(perfectGroupCursor.getColumnIndex("title"));
                String descrition = perfectGroupCursor
                        .getString(perfectGroupCursor.getColumnIndex("descrition"));
                String template = perfectGroupCursor.getString(perfectGroupCursor.getColumnIndex("template"));
                String pushTime = perfectGroupCursor.getString(perfectGroupCursor.getColumnIndex("pushTime"));
                PerfectContentGroup perfectGroup = new PerfectContentGroup(id, groupId_t, title, descrition, template,pushTime);
                // Items come from a separate query keyed by the server groupId; a group with no
                // stored items is still added, empty, so getNewPerfectContent can fill it below.
                Cursor perfectItemCursor = db.query("PerfectContentItem", null,
                        "groupId = ?", new String[] { groupId_t + "" }, null, null, null);
                while (perfectItemCursor != null && perfectItemCursor.moveToNext()) {
                    // Reuses the id, descrition and title locals from the group row; the group
                    // object already holds those values, so overwriting the locals does not change
                    // it.
                    id = perfectItemCursor.getInt(perfectItemCursor.getColumnIndex("_id"));
                    descrition = perfectItemCursor.getString(perfectItemCursor
                            .getColumnIndex("descrition"));
                    title = perfectItemCursor.getString(perfectItemCursor.getColumnIndex("title"));
                    int groupItemId = perfectItemCursor.getInt(perfectItemCursor
                            .getColumnIndex("groupItemId"));
                    int level = perfectItemCursor.getInt(perfectItemCursor.getColumnIndex("level"));
                    String picUrl = perfectItemCursor.getString(perfectItemCursor
                            .getColumnIndex("picUrl"));
                    String contentUrl = perfectItemCursor.getString(perfectItemCursor
                            .getColumnIndex("contentUrl"));
                    PerfectContentItem conentItem = new PerfectContentItem(id, groupItemId,
                            groupId_t, descrition, title, picUrl, contentUrl, level);
                    perfectGroup.appendItem(conentItem);
                }
                if (perfectItemCursor != null) {
                    perfectItemCursor.close();
                }
                result.add(perfectGroup);
            }
            if(result.size()>0){
                // Groups whose items were not cached are fetched from the server here, so this
                // read can make network calls and database inserts; if any such fetch gets a reply
                // without braces, the whole result becomes null.
                result = getNewPerfectContent(result);
            }
            return result;
        } catch (Exception e) {
            // On a database error the groups built so far are returned.
            e.printStackTrace();
        } finally {
            if (db != null && perfectGroupCursor != null) {
                perfectGroupCursor.close();
            }
        }
        return result;
    }

    /**
     *
     * @Title: savePerfectItemsAsCache
     * @Description: 保存到缓冲
     */
    public synchronized void savePerfectItemsAsCache(PerfectContentGroup perfectGroup) {
        SQLiteDatabase db = null;
        try {
            // All items of the group are inserted in one transaction; an exception before
            // setTransactionSuccessful rolls back every insert of this call.
            db = helper.getWritableDatabase();
            db.beginTransaction();
            List<PerfectContentItem> perfectItemList = perfectGroup.getItems();
            int groupId = perfectGroup.getGroupId();
            // One ContentValues is reused for every row and cleared after each insert, so no
            // column carries over to the next item.
            ContentValues values = new ContentValues();
            for (PerfectContentItem perfectItem : perfectItemList) {
                int groupItemId = perfectItem.getGroupItemId();
                // Each row takes the item's own groupId, not the group's.
                int groupId_t = perfectItem.getGroupId();
                String descrition = perfectItem.getDescrition();
                int level = perfectItem.getLevel();
                String title = perfectItem.getTitle();
                String picUrl = perfectItem.getPicUrl();
                String contentUrl = perfectItem.getContentUrl();
                values.put("groupItemId", groupItemId);
                values.put("groupId", groupId_t);
                values.put("descrition", descrition);
                values.put("level", level);
                values.put("title", title);
                values.put("picUrl", picUrl);
                values.put("contentUrl", contentUrl);
                db.insert("PerfectContentItem", null, values);
                values.clear();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 组数超过100时删除最早的组及其条目
     */
    public synchronized void checkGroupNum(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            // Counts all group rows with a single aggregate query.
            String[] groupCountColumns = new String[]{"COUNT(*) as groupCount"};
            cursor = db.query("PerfectContentGroup",
                    groupCountColumns, null, null, null, null, null, null);
            cursor.moveToFirst();
            int maxGroupIndex = cursor.getInt(cursor.getColumnIndex("groupCount"));
            // Example: 103 groups gives deleteMaxIndex 3, so the three groups with the smallest
            // groupId and their items are removed, leaving 100.
            if(maxGroupIndex > 100){
                int deleteMaxIndex = maxGroupIndex-100;
                // Items are deleted before their groups inside the same transaction, so both
                // deletes are kept or neither is.
                // Both tables hold the server's groupId, so the oldest groups are picked by it.
                db.execSQL("delete from PerfectContentItem WHERE groupId IN " +
                        "(SELECT groupId FROM PerfectContentGroup ORDER BY groupId ASC LIMIT ?)",
                        new String[]{deleteMaxIndex+""});
                db.execSQL("delete from PerfectContentGroup WHERE groupId IN " +
                        "(SELECT groupId FROM PerfectContentGroup ORDER BY groupId ASC LIMIT ?)",
                        new String[]{deleteMaxIndex+""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if(cursor != null){
                    cursor.close();
                }
            }
        }
    }

    /**
     *
     * @Title: savePerfectGroupInfo
     * @Description: 保存完美日记的整个组的信息
     * @param perfectGroup
     */
    public void savePerfectGroupInfo(PerfectContentGroup perfectGroup) {
        SQLiteDatabase db = null;
        try {
            // Inserts one group row without items; its items are stored later by
            // savePerfectItemsAsCache when getNewPerfectContent downloads them.
            db = helper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // groupId holds the server id; _id is left to the database to assign.
            values.put("groupId", perfectGroup.getGroupId());
            values.put("title", perfectGroup.getTitle());
            values.put("template", perfectGroup.getTemplate());
            values.put("descrition", perfectGroup.getDescrition());
            values.put("pushTime", perfectGroup.getPushTime());
            db.insert("PerfectContentGroup", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     *
     * @Title: checkPull
     * @Description: 检查完美日记是否有更新
     * 从服务器获取组列表，若第一个组已存在于本地数据库则返回null，
     * 否则保存本地没有的组信息并返回组列表。
     * @return
     */
    public List<PerfectContentGroup> checkPull() {
        List<PerfectContentGroup> perfectList = null;
        try {
            // The reply is parsed as a JSON array of group objects; the brace check only screens
            // out null replies or replies with no object before parsing.
            String jsonString = FUNC.getByUrl("http://app-server.example/app/getperfect?action=getgroupids");
            if(jsonString != null && jsonString.contains("{") && jsonString.contains("}")){
                perfectList = new ArrayList<PerfectContentGroup>();
                JSONArray perfectJsonArray = new JSONArray(jsonString);
                for(int i=0; i<perfectJsonArray.length() ; i++){
                    JSONObject perfectJObj = (JSONObject) perfectJsonArray.get(i);
                    // The id is read as a string and parsed; a missing or non-numeric id throws,
                    // and the catch returns the list built so far, with none of it saved.
                    int groupId = Integer.parseInt(perfectJObj.optString("id", ""));
                    String title = perfectJObj.optString("title", "");
                    String descrition = perfectJObj.optString("descrition", "");
                    String template = perfectJObj.optString("template", "");
                    String pushTime = perfectJObj.optString("pushTime", "");
                    // Local _id is 0 because the group has no row yet.
                    PerfectContentGroup perfectGroup = new PerfectContentGroup(0, groupId, title, descrition, template,pushTime);
                    perfectList.add(perfectGroup);
                }
                boolean isSave = false;
                if(perfectList != null && perfectList.size()>0){
                    // Only the first group of the reply is checked: if it is already stored, the
                    // pull counts as having no update and null is returned.
                    isSave = isInLocalDb(perfectList.get(0));
                    if(isSave){
                        return null;
                    }else{
                        //本地数据库中没有这个组的信息，应该进行组信息的保存
                        for(PerfectContentGroup saveGroup : perfectList){
                            // Each group is checked again on its own so groups already stored are
                            // not inserted a second time.
                            if(!isInLocalDb(saveGroup)){
                                savePerfectGroupInfo(saveGroup);
                            }
                        }
                    }
                }
                // Returns the full server list, including groups that were already stored.
                return perfectList;
            }
            // A reply without braces, including a null reply, gives null.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return perfectList;
    }

    /**
     *
     * @Title: isInLocalDb
     * @Description: 是否已经存在
     * @param perfectGroup
     * @return
     */
    public boolean isInLocalDb(PerfectContentGroup perfectGroup){
        boolean isInSystemDb = false;
        Cursor cursor = null;
        try {
            if(perfectGroup == null){
                return isInSystemDb;
            }
            SQLiteDatabase db = helper.getReadableDatabase();
            // Looks up by server groupId; any matching row counts, and the selected title column
            // is never read.
            cursor = db.query("PerfectContentGroup", new String[]{"title"}, "groupId=?", new String[]{perfectGroup.getGroupId()+""}, null, null, null);
            if(cursor.getCount()>0){
                isInSystemDb = true;
            }
        } catch (Exception e) {
            // A database error is reported as not present, which leads checkPull to try saving the
            // group.
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return isInSystemDb;
    }

    /**
     *
     * @Title: getNewPerfectContent
     * @Description: 获取组图新信息
     * @return
     */
    public List<PerfectContentGroup> getNewPerfectContent(List<PerfectContentGroup> groupList) {
        if(groupList == null){
            return null;
        }else{
            try {
                for(PerfectContentGroup group : groupList){
                    // Only groups with no items are fetched, so groups already filled from the
                    // cache make no request.
                    if(group.getItems().size() <= 0){
                        // Items are requested per group by its server groupId.
                        String jsonString = FUNC.getByUrl("http://app-server.example/app/getperfect?action=getrecordlist&groupid="+group.getGroupId());
                        if(jsonString != null && jsonString.contains("{") && jsonString.contains("}")){
                            JSONArray imageArray = new JSONArray(jsonString);
                            int groupId = group.getGroupId();
                            for(int i=0 ; i<imageArray.length(); i++){
                                JSONObject imageJObj = (JSONObject) imageArray.get(i);
                                // Missing numeric fields default to 0, missing strings to empty.
                                int groupItemId = imageJObj.optInt("id", 0);
                                String descrition = imageJObj.optString("descrition", "");
                                String title = imageJObj.optString("title", "");
                                String picUrl = imageJObj.optString("picUrl", "");
                                String contentUrl = imageJObj.optString("contentUrl", "");
                                int level = imageJObj.optInt("level", 0);

                                PerfectContentItem perfectItem = new PerfectContentItem(0 , groupItemId, groupId, descrition, title, picUrl, contentUrl, level);
                                group.appendItem(perfectItem);
                            }
                            // Downloaded items are stored right away, so the next getCache reads
                            // them from the database instead of the network.
                            savePerfectItemsAsCache(group);
                        }else{
                            // One reply without braces discards the whole list, even groups filled
                            // earlier in this loop, though their items stay saved in the database.
                            return null;
                        }
                    }
                }
                return groupList;
            } catch (Exception e) {
                // On an exception the list is returned with whatever groups were filled before it.
                e.printStackTrace();
            }
            return groupList;
        }

    }
    /**
     *
     * @Title: clearCache
     * @Description: 清理缓存
     */
    public void clearCache() {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            // Items and groups are removed in one transaction, so both tables are emptied together
            // or not at all.
            db.delete("PerfectContentItem", null, null);
            db.delete("PerfectContentGroup", null, null);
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
