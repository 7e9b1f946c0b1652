/*
 * Manages a single locally stored user record in the User table and syncs it with server replies.
 * getUserInfo reads the first row, or seeds a row with userid 0 when the table is empty.
 * bindingAccount posts credentials, parses the reply through parseUserInfo and writes it over that
 * userid 0 row via save. parseUserInfo also replaces the global App.userInfo, so each successful
 * parse changes the in-memory user even when nothing is written. updateUserInfoFromDb writes
 * profile fields back to the row holding the user's own userid.
 */
package com.sydador.maigoo.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.maigoo.App;
import com.sydador.maigoo.db.SQLHelper;
import com.sydador.maigoo.tools.FUNC;

import java.util.Date;

import org.androidannotations.annotations.EBean;
import org.json.JSONObject;

/**
 *
 * @ClassName: UserManage
 * @Description: 用户管理类
 *
 */
@EBean
public class UserManage {
    /**
     * Static so the static updateUserInfoFromDb can use it; it stays null until the first
     * constructor call sets it, and later constructors keep that first helper.
     */
    private static SQLHelper helper = null;


    public UserManage(Context context) {
        if (helper == null) {
            helper = SQLHelper.getInstance(context);
        }
    }

    /**
     *
     * @Title: getUserInfo
     * @Description: 获取用户信息
     * @return
     */
    public UserInfo getUserInfo() {
        // A new UserInfo is returned even when the query fails, so callers never get null.
        UserInfo userInfo = new UserInfo();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            // Reads at most one row; the table is treated as holding one user.
            cursor = db.query("User", new String[] { "*" }, null, null, null,
                    null, null, "1");
            boolean hasUser = cursor.moveToNext();
            if (hasUser) {
                int userId = cursor.getInt(cursor.getColumnIndex("userid"));
                String partnership = cursor
                        .getString(cursor.getColumnIndex("partnership"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
                String level = cursor.getString(cursor.getColumnIndex("level"));
                String appUserPic = cursor.getString(cursor.getColumnIndex("appuserpic"));
                userInfo.setUsername(username);
                userInfo.setUserid(userId);
                userInfo.setNickname(nickName);
                userInfo.setAppuserpic(appUserPic);
                userInfo.setLevel(level);
                userInfo.setPartnership(partnership);
            } else {
                // Empty table: a placeholder row with userid 0 is inserted, which save later fills
                // in by matching userid 0.
                db.beginTransaction();
                db.execSQL("INSERT INTO User(userid) VALUES(?)", new Object[] { 0 });
                db.setTransactionSuccessful();
                db.endTransaction();
                userInfo.setUserid(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && cursor != null) {
                cursor.close();
            }
        }
        return userInfo;
    }

    /**
     *
     * @Title: updateUserInfoFromWeb
     * @Description: 通过登录连接更新用户信息
     * @param userInfo
     * @param url
     * @return
     */
    public String updateUserInfoFromWeb(UserInfo userInfo, String url) {
        // Returns "success" only when the reply parses, error is not "1" and it holds a user;
        // otherwise it returns null. The parsed user replaces App.userInfo but is not written to
        // the database here.
        String msg = null;
        // A null userInfo skips the request and returns null; apart from that check the argument
        // is not used.
        if (userInfo != null) {
            try {
                String result = FUNC.getByUrl(url);
                if(result != null && result.contains("{") && result.contains("}")){
                    JSONObject jObj = new JSONObject(result);
                    String error = jObj.optString("error", "0");
                    // parseUserInfo runs only when error is not "1", because && short-circuits.
                    if (!error.equals("1") && parseUserInfo(jObj) != null) {
                        msg = "success";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return msg;
    }

    /**
     *
     * @Title: parseUserInfo
     * @Description: HTTP返回更新用户信息
     * @param jObj
     * @return
     */
    public static UserInfo parseUserInfo(JSONObject jObj) {
        UserInfo info = null;
        try {
            // getJSONObject throws when info is missing, so the catch returns null and
            // App.userInfo is left unchanged.
            JSONObject userInfoJson = jObj.getJSONObject("info");
            String userId = userInfoJson.optString("userid", "0");
            String nickName = userInfoJson.optString("nickname", "");
            String username = userInfoJson.optString("username", "");
            String appUserPic = userInfoJson.optString("appuserpic", "");
            String level = userInfoJson.optString("level", "无");
            String Partnership = userInfoJson.optString("partnership", "无");
            String nullText = "null";
            // The literal text "null" is replaced by fallbacks: userid becomes 0, nickname the
            // current in-memory nickname, the picture empty, and level and partnership 无.
            if(nullText.equals(userId)  || userId.length()<=0 ){
                userId = "0";
            }
            if(nullText.equals(nickName)){
                // Reads App.userInfo, so it must already be set here or the catch returns null.
                nickName = App.userInfo.getNickname();
            }
            if(nullText.equals(appUserPic)){
                appUserPic = "";
            }
            if(nullText.equals(level)){
                level = "无";
            }
            if(nullText.equals(Partnership)){
                Partnership  = "无";
            }
            // A non-numeric userid makes parseInt throw, and null is returned.
            info = new UserInfo(Integer.parseInt(userId), username, nickName, appUserPic,
                    level, Partnership);
            App.userInfo = info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     *
     * @Title: updateUserInfoFromDb
     * @Description: 更新用户信息
     * @param userInfo
     */
    public static void updateUserInfoFromDb(UserInfo userInfo) {
        if (userInfo != null) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("appuserpic", userInfo.getAppuserpic());
                values.put("username", userInfo.getUsername());
                values.put("level", userInfo.getLevel());
                values.put("nickname", userInfo.getNickname());
                values.put("partnership", userInfo.getPartnership());
                // UpdateTime stores the text of Date.toString, not a numeric timestamp.
                values.put("UpdateTime", new Date().toString());
                // Matches the row by the user's own userid; if no row matches, nothing is written
                // and no error is raised.
                db.update("User", values, "userid=?", new String[] { userInfo.getUserid()+"" });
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

    /**
     *
     * @Title: bindingAccount
     * @Description: HTTP返回绑定用户信息
     * @param url
     * @param form 账号和密码(POST表单)
     * @return
     */
    public String bindingAccount(String url, String form) {
        String msg = null;
        try {
            // form is sent as the POST body.
            String result = FUNC.postByUrl(url, form);
            if(result != null && result.contains("{") && result.contains("}")){
                JSONObject jObj = new JSONObject(result);
                String error = jObj.optString("error", "0");
                // msg carries the server's message text on success and on error, or empty when
                // absent; it is null only for an unusable reply or an exception.
                msg = jObj.optString("msg", "");
                if (!error.equals("1")) {
                    UserInfo info = parseUserInfo(jObj);
                    // save ignores a null info, so a reply without a usable user writes nothing
                    // while msg is still returned.
                    save(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     *
     * @Title: save
     * @Description: 绑定用户信息
     * @param userInfo
     */
    protected void save(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("userid", userInfo.getUserid());
            values.put("level", userInfo.getLevel());
            values.put("username", userInfo.getUsername());
            values.put("nickname", userInfo.getNickname());
            values.put("appuserpic", userInfo.getAppuserpic());
            values.put("partnership", userInfo.getPartnership());
            // Fills the placeholder row seeded by getUserInfo and changes its userid to the
            // server's, so a later binding finds no userid 0 row and updates nothing, unless the
            // server userid was 0.
            db.update("User", values, "userid=?", new String[] { "0" });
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
