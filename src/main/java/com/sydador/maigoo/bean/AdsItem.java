/*
 * Serializable value holder for one advertisement (numeric id, picture URL, target URL), together
 * with the Ads table and column names that AdsManage uses to read and rewrite the stored ads.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

public class AdsItem implements Serializable {

	private static final long serialVersionUID = 8089629501917469612L;
	
	private Integer id;
	private String pic;
	private String url;
	
	/**
	 * These names must match the Ads table schema; FIELD_UPLOAD_TIME is only read, by the
	 * once-a-day freshness check in AdsManage.updateCache.
	 */
	public static final String TABLE_ADS_ITEM = "Ads";
	public static final String FIELD__ID = "_id";
	public static final String FIELD_ID = "id";
	public static final String FIELD_PIC = "pic";
	public static final String FIELD_URL = "url";
	public static final String FIELD_UPLOAD_TIME = "Uploadtime";

	
	public AdsItem(){
		
	}
	
	public AdsItem(int id, String pic, String url) {
		super();
		this.id = id;
		this.pic = pic;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString() {
		return "AdsItem [id=" + id + ", pic=" + pic + ", url=" + url + "]";
	}
}
