/*
 * Read-only message card: the constructor sets every field once, and the fields are read back only
 * through getters, since there are no setters.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

/**
 * 消息卡片(MsgItem表的一行)，groupId是所属消息组的服务器id
 */
public class MsgItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int _id;
	private String groupId;
	/**
	 * The field and its getter are spelled descrition and getDescrition, and callers must use that
	 * spelling.
	 */
	private String descrition;
	private String title;
	private String picUrl;
	private String contentUrl;
	private int level;

	public MsgItem(int _id, String groupId, String descrition, String title,
			String picUrl, String contentUrl, int level) {
		super();
		this._id = _id;
		this.groupId = groupId;
		this.descrition = descrition;
		this.title = title;
		this.picUrl = picUrl;
		this.contentUrl = contentUrl;
		this.level = level;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getDescrition() {
		return descrition;
	}

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public int getLevel() {
		return level;
	}
}
