/*
 * Serializable holder for one hot-category row, with an id, display name, target URL and an
 * integer level.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

/**
 * 热门分类JAVA类(HotCategory表的一行)，level为0的是品牌分类，其余为大类
 */
public class HotCategoryItem implements Serializable {

	private static final long serialVersionUID = 2466231874130853622L;

	private int id;
	private String name;
	private String url;
	private int level;

	/**
	 * The no-argument form creates an empty item to fill through setters. The four-argument form
	 * sets every field at once.
	 */
	public HotCategoryItem() {
	}

	public HotCategoryItem(int id, String name, String url, int level) {
		super();
		this.id = id;
		this.name = name;
		this.url = url;
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
