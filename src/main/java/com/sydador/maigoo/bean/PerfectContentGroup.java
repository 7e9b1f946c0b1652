/*
 * Holds one content group together with its PerfectContentItem children, and names the
 * PerfectContentGroup table and its columns through the FIELD_ constants. id is a nullable
 * Integer, whereas groupId is a primitive int that reads 0 when never set.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PerfectContentGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_PERFECT_CONTENT_GROUP = "PerfectContentGroup";

	public static final String FIELD_ID = "_id";
	/**
	 * Names a column "id" that is separate from FIELD_ID, which is "_id".
	 */
	public static final String FIELD_ID1 = "id";
	public static final String FIELD_GROUP_ID = "groupId";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_DESCRITION = "descrition";
	public static final String FIELD_TEMPLATE = "template";
	public static final String FIELD_PUSH_TIME = "pushTime";

	private Integer id;
	private int groupId;

	private String title;
	private String descrition;
	private String template;
	private String pushTime;

	/**
	 * 引用子数据
	 */
	private List<PerfectContentItem> items = new ArrayList<PerfectContentItem>();

	public PerfectContentGroup() {
		super();
	}

	public PerfectContentGroup(Integer id, int groupId, String title,
			String descrition, String template, String pushTime) {
		super();
		this.id = id;
		this.groupId = groupId;
		this.title = title;
		this.descrition = descrition;
		this.template = template;
		this.pushTime = pushTime;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescrition() {
		return descrition;
	}

	public void setDescrition(String descrition) {
		this.descrition = descrition;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	/**
	 * Returns the live list, so a caller's changes affect this group directly.
	 */
	public List<PerfectContentItem> getItems() {
		return items;
	}

	/**
	 * Replaces the list wholesale; after setItems(null), getItems returns null and appendItem
	 * throws a NullPointerException on its first non-null item.
	 */
	public void setItems(List<PerfectContentItem> items) {
		this.items = items;
	}

	/**
	 * Null items are ignored; non-null ones go into whatever list items currently refers to,
	 * including one passed to setItems.
	 */
	public void appendItem(PerfectContentItem item) {
		if (item != null) {
			items.add(item);
		}
	};

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		return "PerfectContentGroup [id=" + id + ", groupId=" + groupId
				+ ", title=" + title + ", descrition=" + descrition
				+ ", template=" + template + ", pushTime=" + pushTime
				+ ", items=" + items + "]";
	}

}
