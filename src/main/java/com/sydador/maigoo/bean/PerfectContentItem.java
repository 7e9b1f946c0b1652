/*
 * Holds one content item and names the PerfectContentItem table and its columns through the FIELD_
 * constants. Besides its own id, it carries groupId, an int of the same type as
 * PerfectContentGroup's groupId, and a separate nullable groupItemId. The no-argument constructor
 * leaves every field unset, and the eight-argument constructor fills them all in one call.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

public class PerfectContentItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_PERFECT_CONTENT_ITEM = "PerfectContentItem";

	public static final String FIELD_ID = "_id";
	/**
	 * Names a column "id" that is separate from FIELD_ID, which is "_id".
	 */
	public static final String FIELD_ID1 = "id";
	public static final String FIELD_GROUP_ITEM_ID = "groupItemId";
	public static final String FIELD_GROUP_ID = "groupId";
	public static final String FIELD_DESCRITION = "descrition";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_PIC_URL = "picUrl";
	public static final String FIELD_CONTENT_URL = "contentUrl";
	public static final String FIELD_LEVEL = "level";

	/**
	 * id, groupItemId and level are Integer rather than int, so they are null until set, and their
	 * getters can return null.
	 */
	private Integer id;
	private Integer groupItemId;

	/**
	 * Primitive, so an item built with the no-argument constructor reports groupId 0 rather than
	 * null.
	 */
	private int groupId;
	private String descrition;
	private String title;
	private String picUrl;
	private String contentUrl;
	private Integer level;

	public PerfectContentItem() {
		super();
	}

	public Integer getId() {
		return id;
	}

	public Integer getGroupItemId() {
		return groupItemId;
	}

	public void setGroupItemId(Integer groupItemId) {
		this.groupItemId = groupItemId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getDescrition() {
		return descrition;
	}

	public void setDescrition(String descrition) {
		this.descrition = descrition;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Arguments follow the field order: id, groupItemId, groupId, then descrition, title, picUrl
	 * and contentUrl, and level last. The two Integer ids sit side by side, so swapping them still
	 * compiles.
	 */
	public PerfectContentItem(Integer id, Integer groupItemId, int groupId,
			String descrition, String title, String picUrl, String contentUrl,
			Integer level) {
		super();
		this.id = id;
		this.groupItemId = groupItemId;
		this.groupId = groupId;
		this.descrition = descrition;
		this.title = title;
		this.picUrl = picUrl;
		this.contentUrl = contentUrl;
		this.level = level;
	}

	@Override
	public String toString() {
		return "PerfectContentItem [id=" + id + ", groupItemId=" + groupItemId
				+ ", groupId=" + groupId + ", descrition=" + descrition
				+ ", title=" + title + ", picUrl=" + picUrl + ", contentUrl="
				+ contentUrl + ", level=" + level + "]";
	}

}
