package com.game.usdk.model;

/**
 * 登录成功的用户，由 SDK 服务端校验渠道 token 后返回
 */
public class GameUser {

	private final String uid;
	private final String uname;
	private final String token;

	public GameUser(String uid, String uname, String token) {
		this.uid = uid;
		this.uname = uname;
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getToken() {
		return token;
	}
}
