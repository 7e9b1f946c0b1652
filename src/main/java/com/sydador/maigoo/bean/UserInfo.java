/*
 * Mutable profile of the app user. App.onCreate loads it into App.userInfo through UserManage, and
 * it is changed later through setters. userid is an int, while level and partnership are kept as
 * strings.
 */
package com.sydador.maigoo.bean;

import java.io.Serializable;

/**
 * 用户信息(User表的一行)，userid为0表示还没绑定账号
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userid;
	private String username;
	private String nickname;
	private String appuserpic;
	private String level;
	private String partnership;

	/**
	 * The default constructor leaves userid at 0 and every string null, which by the class rule
	 * means no account is bound yet.
	 */
	public UserInfo() {
	}

	public UserInfo(int userid, String username, String nickname,
			String appuserpic, String level, String partnership) {
		super();
		this.userid = userid;
		this.username = username;
		this.nickname = nickname;
		this.appuserpic = appuserpic;
		this.level = level;
		this.partnership = partnership;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAppuserpic() {
		return appuserpic;
	}

	public void setAppuserpic(String appuserpic) {
		this.appuserpic = appuserpic;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPartnership() {
		return partnership;
	}

	public void setPartnership(String partnership) {
		this.partnership = partnership;
	}
}
