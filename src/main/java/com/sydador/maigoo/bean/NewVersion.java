/*
 * Holds four values that describe a newer version: a numeric code, a name, content text and a
 * download URL. All four are supplied together through the only constructor and can be replaced
 * later through the setters. Unlike the other beans here, it declares no table or column names and
 * does not implement Serializable.
 */
package com.sydador.maigoo.bean;

public class NewVersion {

	private int newVersionCode;

	private String newVersionName;

	private String newContent;

	private String downloadUrl;

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public String getNewContent() {
		return newContent;
	}

	public void setNewContent(String newContent) {
		this.newContent = newContent;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getNewVersionCode() {
		return newVersionCode;
	}

	public void setNewVersionCode(int newVersionCode) {
		this.newVersionCode = newVersionCode;
	}

	public NewVersion(int newVersionCode, String newVersionName,
			String newContent, String downloadUrl) {
		super();
		this.newVersionCode = newVersionCode;
		this.newVersionName = newVersionName;
		this.newContent = newContent;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public String toString() {
		return "NewVersion [newVersionCode=" + newVersionCode
				+ ", newVersionName=" + newVersionName + ", newContent="
				+ newContent + ", downloadUrl=" + downloadUrl + "]";
	}

}
