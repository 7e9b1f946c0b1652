/*
 * Keeps chat messages in step between a remote HTTP endpoint and the local SQLite store reached
 * through SQLHelper. getNewMsg and sendToServer both build a request that carries the device
 * installation id and a group id. They hand it to parseMsgJson, which fetches the reply with
 * FUNC.getByUrl and turns it into MsgGroup objects, and then pass the result to saveMsg, which
 * inserts groups and their MsgItem children in one transaction. getCache reads those rows back in
 * pages of ten, newest first. Errors are caught and printed, so callers get null or the list built
 * so far instead of an exception.
 */
package com.sydador.maigoo.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.maigoo.db.SQLHelper;
import com.sydador.maigoo.tools.FUNC;
import com.sydador.maigoo.version.Installation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgManager {

	private SQLHelper helper;
	private Context context;

	public MsgManager(Context context) {
		this.context = context;
		helper = SQLHelper.getInstance(this.context);
	}

	/**
	 * 从服务器读取数据
	 */
	public List<MsgGroup> getNewMsg(int recordGroupId) {
		List<MsgGroup> saveMsg = null;
		try {
			// 本地最大数值
			int localMaxGroupId = -1;
			// A recordGroupId of -1 means the caller has no id, so the newest server id already
			// stored locally is looked up; any other value skips the lookup.
			if (recordGroupId == -1) {
				localMaxGroupId = getMaxGroupIdOfLocal();
			}

			String path = "http://api.example/app/getperfect?action=getmsg";

			String installation = Installation.id(context);

			// If the lookup also finds nothing it returns -1, and the ternary then sends
			// recordGroupId, which is -1 as well. For example, getNewMsg(-1) with newest stored id
			// 57 sends id=57, and getNewMsg(12) sends id=12.
			path += "&installation=" + installation + "&id="
					+ (localMaxGroupId == -1 ? recordGroupId : localMaxGroupId);

			saveMsg = parseMsgJson(path);

			// saveMsg sets each group's id to its new row id, but its return value is ignored
			// here, so a null from parsing still reaches the caller as null.
			saveMsg(saveMsg);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveMsg;
	}

	/**
	 * 得到本地数据库最大ID号
	 */
	private int getMaxGroupIdOfLocal() {

		int retId = -1;

		Cursor cs = null;
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			// Only rows with isMyMsg 0, ordered by _id descending and limited to one row, so the
			// server id of the newest such row is read as an int. The result is -1 when there is
			// no such row or the query fails.
			cs = db.query(MsgGroup.TABLE_MSG_GROUP,
					new String[] { MsgGroup.FIELD_GROUP_ID },
					MsgGroup.FIELD_IS_MY_MSG + "= ?",
					new String[] { "0" }, null, null,
					MsgGroup.FIELD_ID + " desc", "1");
			if (cs != null) {
				while (cs.moveToNext()) {
					retId = cs.getInt(cs
							.getColumnIndex(MsgGroup.FIELD_GROUP_ID));

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				if (cs != null) {
					cs.close();
				}
			}

		}
		return retId;
	}

	/**
	 * 发送消息
	 */
	public List<MsgGroup> sendToServer(MsgGroup msg) {
		List<MsgGroup> saveMsg = null;
		try {
			String installation = Installation.id(context);

			String content = msg.getContent();

			// The text is appended directly to the query string, so it is URL-encoded as UTF-8
			// first. A null content makes encode throw, which the catch below turns into a null
			// result.
			content = URLEncoder.encode(content, "UTF-8");

			String path = "http://api.example/app/getperfect?action=sendmsg";

			// 本地最大数值
			int localMaxGroupId = getMaxGroupIdOfLocal();

			path += "&installation=" + installation + "&q=" + content + "&id="
					+ localMaxGroupId;

			List<MsgGroup> tmpSaveMsg = parseMsgJson(path);
			// A failed fetch or a reply without braces returns null at once. Otherwise saveMsg's
			// result is returned, which is also null when parsing produced an empty list.
			if (tmpSaveMsg == null) {
				return null;
			} else {
				saveMsg = saveMsg(tmpSaveMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return saveMsg;
	}

	/**
	 * 解析json
	 */
	private List<MsgGroup> parseMsgJson(String path) {
		List<MsgGroup> ls = null;
		try {
			String json = FUNC.getByUrl(path);

			if (json != null) {
				// The reply must contain both "{" and "}" to be parsed. Anything else, or a null
				// fetch, yields null rather than an empty list.
				if (!json.contains("{") || !json.contains("}")) {
					return null;
				}
			} else {
				return null;
			}

			ls = new ArrayList<MsgGroup>();

			// 解析json
			json = "[" + json + "]";
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);

				// Missing keys fall back to "0" for the ids and time and to "-1" for status.
				// contentid falls back to an empty string, so a missing contentid takes the text
				// branch.
				String id = obj.optString("id", "0");
				String userid = obj.optString("userid", "0");
				String adminid = obj.optString("adminid", "0");
				String addtime = obj.optString("addtime", "0");
				String status = obj.optString("status", "-1");
				String contentid = obj.optString("contentid");

				String error = obj.optString("error", "-1");
				// Objects with no error key, or with error "-1", are skipped. Any other error
				// value, for example "0", lets the object become a message.
				if (!"-1".equals(error)) {
					MsgGroup recoder = null;

					// contentid 为 0 时 content 是子项数组
					if ("0".equals(contentid)) {

						// Item-list messages get local id 0 and isMyMsg 0. Each content entry
						// becomes a MsgItem tied to this group by the server id string, with
						// missing strings as "" and a missing level as -1.
						recoder = new MsgGroup(0, id, userid, adminid,
								contentid, addtime, status, 0);

						// Here content must be a JSON array. If it is missing or of another type,
						// an exception ends parsing, and the catch returns only the groups already
						// added.
						JSONArray content = (JSONArray) obj.get("content");
						for (int j = 0; j < content.length(); j++) {

							JSONObject objTmp = (JSONObject) content.get(j);

							String title = objTmp.optString("title", "");
							String descrition = objTmp.optString("descrition",
									"");
							String picUrl = objTmp.optString("picUrl", "");
							String contentUrl = objTmp.optString("contentUrl",
									"");
							int level = objTmp.optInt("level", -1);

							MsgItem item = new MsgItem(0, id, descrition,
									title, picUrl, contentUrl, level);

							recoder.appendItem(item);
						}
					} else {

						String content = obj.optString("content");

						// Text messages keep content as a string, which is "" when the key is
						// absent.
						recoder = new MsgGroup(0, id, userid, adminid,
								contentid, addtime, status, content,
								0);
					}

					ls.add(recoder);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * 保存数据
	 */
	public List<MsgGroup> saveMsg(List<MsgGroup> list) {
		List<MsgGroup> retList = null;
		// Null or empty input returns null before the database is opened. Otherwise the same list
		// object is returned, with ids filled in.
		if (list != null && list.size() > 0) {
			retList = list;

		} else {
			return null;
		}

		SQLiteDatabase db = null;

		try {

			db = helper.getWritableDatabase();
			// All inserts share one transaction. setTransactionSuccessful is reached only if no
			// step throws, so endTransaction in finally commits everything or rolls all of it
			// back.
			db.beginTransaction();

			ContentValues values = new ContentValues();
			for (int i = 0; i < list.size(); i++) {
				values.clear();

				MsgGroup msg = list.get(i);

				if (msg == null) {
					continue;
				}

				String contentid = msg.getContentid();
				List<MsgItem> tmpList = msg.getJsonData();

				int size = tmpList.size();
				// A group with contentid "0" and no items is skipped, so no empty item-list row is
				// written.
				if (contentid.equals("0") && tmpList != null && size <= 0) {
					continue;
				}

				values.put(MsgGroup.FIELD_USER_ID, msg.getUserid());
				values.put(MsgGroup.FIELD_GROUP_ID, msg.getGroupId());
				values.put(MsgGroup.FIELD_ADMIN_ID, msg.getAdminid());
				values.put(MsgGroup.FIELD_CONTENT_ID, msg.getContentid());
				values.put(MsgGroup.FIELD_MSG_DATA, msg.getContent());
				values.put(MsgGroup.FIELD_ADD_TIME, msg.getAddtime());
				values.put(MsgGroup.FIELD_IS_MY_MSG, msg.getIsMyMsg());
				values.put(MsgGroup.FIELD_STATUS, msg.getStatus());

				long row = db.insert(MsgGroup.TABLE_MSG_GROUP, null, values);

				// The group's id becomes its new row id; when insert fails it returns -1, and that
				// value is stored unchanged.
				msg.setId((int) row);

				// Children go into the MsgItem table keyed by the server group id string, not by
				// the new row id, and getCache finds them again by that same key.
				if ("0".equals(msg.getContentid()))

				{

					List<MsgItem> items = msg.getJsonData();
					if (items != null && items.size() > 0) {
						for (int j = 0; j < items.size(); j++) {
							MsgItem item = items.get(j);

							values.clear();
							values.put("groupId", item.getGroupId());
							values.put("descrition",
									item.getDescrition());
							values.put("title", item.getTitle());
							values.put("picUrl", item.getPicUrl());
							values.put("contentUrl",
									item.getContentUrl());
							values.put("level", item.getLevel());

							db.insert("MsgItem", null,
									values);
						}
					}

				}

			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

		return retList;
	}

	/**
	 * 得到本地缓存的数据
	 * 
	 * @param isHistory
	 *            true : 取历史数据；false 取最新历史
	 * @param groupRecordId
	 *            当前数据库记录ID号
	 * @return
	 */
	public List<MsgGroup> getCache(boolean isHistory, Integer... groupRecordId) {
		List<MsgGroup> retList = new ArrayList<MsgGroup>();

		Cursor cs = null;
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();

			// History mode pages backwards: up to ten rows whose _id is below groupRecordId[0],
			// newest first, so the caller must pass at least one id. For example, an id of 31
			// returns rows 30 down to 21 when all of them exist.
			if (isHistory) {

				cs = db.query(MsgGroup.TABLE_MSG_GROUP, new String[] { "*" },
						MsgGroup.FIELD_ID + "< ?",
						new String[] { groupRecordId[0] + "" }, null, null,
						MsgGroup.FIELD_ID + " DESC", "10");

			} else {

				// Without history mode, the ten rows with the highest _id are returned, whatever
				// is passed in groupRecordId.
				cs = db.query(MsgGroup.TABLE_MSG_GROUP, new String[] { "*" },
						null, null, null, null, MsgGroup.FIELD_ID + " DESC",
						"10");

			}
			Cursor cs2 = null;

			while (cs != null && cs.moveToNext()) {

				int _id = cs.getInt(cs.getColumnIndex(MsgGroup.FIELD_ID));
				String userid = cs.getString(cs
						.getColumnIndex(MsgGroup.FIELD_USER_ID));
				String id = cs.getString(cs
						.getColumnIndex(MsgGroup.FIELD_GROUP_ID));
				String adminid = cs.getString(cs
						.getColumnIndex(MsgGroup.FIELD_ADMIN_ID));
				String addtime = cs.getString(cs
						.getColumnIndex(MsgGroup.FIELD_ADD_TIME));
				String status = cs.getString(cs
						.getColumnIndex(MsgGroup.FIELD_STATUS));
				Integer isMyMsg = cs.getInt(cs
						.getColumnIndex(MsgGroup.FIELD_IS_MY_MSG));
				String contentid = cs.getString(cs
						.getColumnIndex(MsgGroup.FIELD_CONTENT_ID));
				String content = cs.getString(cs
						.getColumnIndex(MsgGroup.FIELD_MSG_DATA));

				MsgGroup recoder = new MsgGroup(_id, id, userid, adminid,
						contentid, addtime, status, content, isMyMsg);

				if ("0".equals(recoder.getContentid())) {

					// Children are matched on the server id taken from the group's id column, the
					// same key saveMsg wrote; each child's own _id becomes its MsgItem id.
					cs2 = db.query("MsgItem",
							new String[] { "*" }, "groupId=?",
							new String[] { id }, null, null, null);

					while (cs2 != null && cs2.moveToNext()) {
						_id = cs2.getInt(cs2
								.getColumnIndex(MsgGroup.FIELD_ID));
						String descrition = cs2
								.getString(cs2
										.getColumnIndex("descrition"));

						String title = cs2.getString(cs2
								.getColumnIndex("title"));

						String picUrl = cs2.getString(cs2
								.getColumnIndex("picUrl"));

						String contentUrl = cs2.getString(cs2
								.getColumnIndex("contentUrl"));

						Integer level = cs2.getInt(cs2
								.getColumnIndex("level"));

						MsgItem item = new MsgItem(_id, id, descrition, title,
								picUrl, contentUrl, level);

						recoder.appendItem(item);
					}

				}

				retList.add(recoder);
				// The child cursor is closed after each group, so at most one is open at a time.
				if (cs2 != null) {
					cs2.close();
					cs2 = null;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && cs != null) {
				cs.close();
			}
		}

		// If an exception occurs, the groups read so far stay in the list; the result is never
		// null.
		return retList;

	}

}
