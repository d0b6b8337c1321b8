/*
 * Lookup over the given map, kept without copying; getString returns null for a missing key.
 */
package com.game.usdk.model;

import java.util.Map;

/**
 * 渠道参数（config_sdk.properties 读出的键值）
 */
public class GameUParams {

	private final Map<String, String> params;

	public GameUParams(Map<String, String> params) {
		this.params = params;
	}

	public String getString(String key) {
		return params.get(key);
	}
}
