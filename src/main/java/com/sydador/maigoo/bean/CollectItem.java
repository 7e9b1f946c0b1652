/*
 * Serializable holder for one saved bookmark: row id, title, URL and time added.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

/**
 * 网址收藏JAVA类(Collection表的一行)
 */
public class CollectItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3052817736261541911L;

	private int _id;
	private String title;
	private String url;
	private String addtime;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
