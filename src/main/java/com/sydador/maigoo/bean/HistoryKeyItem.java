/*
 * Serializable holder for one search-history keyword, with the names of the HistoryKey table and
 * its columns; only the keyword has a field, so AddTime exists only as a column name.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

/**
 * 历史记录关键字JAVA类
 * 
 */
public class HistoryKeyItem implements Serializable {

	private static final long serialVersionUID = 5264950150951990391L;
	
	private String name;
	
	
	public static final String TABLE_HISTORY_KEY_ITEM = "HistoryKey";
	public static final String FIELD__ID = "_id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ADD_TIME = "AddTime";
	public HistoryKeyItem(){
		
	}
	public HistoryKeyItem(String name) {
		super();
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
