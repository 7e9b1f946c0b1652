/*
 * Serializable holder for one site section: a numeric id, a short English key and a Chinese
 * display name, plus the Block table and column names that BlockManage queries and rewrites.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

public class BlockItem implements Serializable {

	private static final long serialVersionUID = 1019133423286224037L;
	
	private int blockid;
	private String blockname;
	private String blockcnname;
	
	/**
	 * These names must match the Block table schema. FIELD_UPLOAD_TIME is read only by the daily
	 * freshness check in BlockManage.updateCache, and BlockManage does not use FIELD__ID.
	 */
	public static final String TABLE_BLOCK = "Block";
	public static final String FIELD__ID = "_id";
	public static final String FIELD_BLOCK_ID = "blockid";
	public static final String FIELD_BLOCK_NAME = "blockname";
	public static final String FIELD_BLOCK_C_NAME = "blockcnname";
	public static final String FIELD_UPLOAD_TIME = "Uploadtime";
	
	public BlockItem() {
		
	}

	public BlockItem(int blockid, String blockname, String blockcnname) {
		super();
		this.blockid = blockid;
		this.blockname = blockname;
		this.blockcnname = blockcnname;
	}

	public int getBlockid() {
		return blockid;
	}

	public void setBlockid(int blockid) {
		this.blockid = blockid;
	}

	public String getBlockname() {
		return blockname;
	}

	public void setBlockname(String blockname) {
		this.blockname = blockname;
	}

	public String getBlockcnname() {
		return blockcnname;
	}
 
	public void setBlockcnname(String blockcnname) {
		this.blockcnname = blockcnname;
	}
	
	@Override
	public String toString() {
		return "BlockItem [blockid=" + blockid + ", blockname=" + blockname
				+ ", blockcnname=" + blockcnname + "]";
	}
}
