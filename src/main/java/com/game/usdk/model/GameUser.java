/*
 * Immutable result of a passed login check; token is empty when the server reply omits it.
 */
package com.game.usdk.model;

/**
 * 登录成功的用户，由 SDK 服务端校验渠道 token 后返回
 */
public class GameUser {

	private final String uid;
	private final String token;

	public GameUser(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
