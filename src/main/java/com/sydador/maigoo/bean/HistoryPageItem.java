/*
 * Serializable holder for one visited page: title, URL, a count and the time added, all reached
 * through getters and setters.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

/**
 * 访问历史JAVA类(HistoryPage表的一行)
 */
public class HistoryPageItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6390412270475329115L;

	private String title;
	private String url;
	private int count;
	private String addtime;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
