/*
 * Holds one message record as it moves between a server reply, the MsgGroup SQLite table and the
 * screens that show it. The static FIELD_ constants are the column names that MsgManager uses for
 * inserts and queries, and the instance fields mirror those columns. A message carries either
 * plain text in content or, when contentid is "0", a list of MsgItem children built up through
 * appendItem. id is the local row key, filled from the insert result or from the _id column, while
 * groupId keeps the server's own id as a string.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_MSG_GROUP = "MsgGroup";

	public static final String FIELD_ID = "_id";
	/**
	 * Column for the server's message id; it is distinct from FIELD_ID, the local "_id" key, and
	 * MsgManager reads it back as an int when looking for the newest stored server id.
	 */
	public static final String FIELD_GROUP_ID = "id";
	public static final String FIELD_USER_ID = "userid";
	public static final String FIELD_ADMIN_ID = "adminid";
	public static final String FIELD_CONTENT_ID = "contentid";
	public static final String FIELD_ADD_TIME = "addtime";
	public static final String FIELD_MSG_DATA = "content";
	public static final String FIELD_STATUS = "status";
	/**
	 * MsgManager writes 0 here for every message it parses from the server, and reads back only
	 * rows with 0 when it looks for the newest server id.
	 */
	public static final String FIELD_IS_MY_MSG = "isMyMsg";

	private int id;
	private String groupId;
	private String userid;
	private String adminid;
	private String contentid;
	private String addtime;
	private String status;
	private Integer isMyMsg;

	/**
	 * Children of a message whose contentid is "0". The list is created empty and never replaced,
	 * so getJsonData hands out this same live list, and appendItem is the only method here that
	 * adds to it.
	 */
	private List<MsgItem> jsonData = new ArrayList<MsgItem>();
	private String content;

	public MsgGroup() {
		super();
	}

	/**
	 * 不带文本内容的消息，子项通过 appendItem 添加
	 */
	public MsgGroup(int id, String groupId, String userid, String adminid,
			String contentid, String addtime, String status, Integer isMyMsg) {
		// This constructor leaves content null; saveMsg still writes that null into the content
		// column.
		super();
		this.id = id;
		this.groupId = groupId;
		this.userid = userid;
		this.adminid = adminid;
		this.contentid = contentid;
		this.addtime = addtime;
		this.status = status;
		this.isMyMsg = isMyMsg;
	}

	/**
	 * 带文本内容的消息
	 */
	public MsgGroup(int id, String groupId, String userid, String adminid,
			String contentid, String addtime, String status, String content,
			Integer isMyMsg) {
		super();
		this.id = id;
		this.groupId = groupId;
		this.userid = userid;
		this.adminid = adminid;
		this.contentid = contentid;
		this.addtime = addtime;
		this.status = status;
		this.content = content;
		this.isMyMsg = isMyMsg;
	}

	public Integer getIsMyMsg() {
		return isMyMsg;
	}

	public void setIsMyMsg(Integer isMyMsg) {
		this.isMyMsg = isMyMsg;
	}

	/**
	 * A null item is dropped without notice, so appendItem never adds a null to jsonData.
	 */
	public void appendItem(MsgItem item) {
		if (item != null) {
			jsonData.add(item);
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAdminid() {
		return adminid;
	}

	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the live list rather than a copy, so changes a caller makes show up in this message
	 * and in toString.
	 */
	public List<MsgItem> getJsonData() {
		return jsonData;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		return "MsgGroup [id=" + id + ", groupId=" + groupId + ", userid="
				+ userid + ", adminid=" + adminid + ", contentid=" + contentid
				+ ", addtime=" + addtime + ", status=" + status + ", jsonData="
				+ jsonData + ", content=" + content + ", isMyMsg=" + isMyMsg
				+ "]";
	}

}
