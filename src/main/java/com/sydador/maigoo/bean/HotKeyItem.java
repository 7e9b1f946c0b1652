/*
 * Serializable id-and-name pair, together with the HotKey table and column names that HotKeyManage
 * queries.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

public class HotKeyItem implements Serializable {

	private static final long serialVersionUID = 8089629501917469612L;

	public static final String TABLE_HOT_KEY_ITEM = "HotKey";
	
	public static final String FIELD__ID = "_id";
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_UPDATE_TIME = "UpdateTime";

	/**
	 * Boxed, so it stays null until set; getId unboxes it and throws NullPointerException if
	 * called before any id is set.
	 */
	private Integer id;
	private String name;

	public HotKeyItem() {
		super();
	}
	public HotKeyItem(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
