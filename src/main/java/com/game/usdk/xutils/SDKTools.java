/*
 * Reads a properties file from the app's assets into a string map.
 */
package com.game.usdk.xutils;

import android.content.Context;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKTools {

	/**
	 * 读取 assets 中的 properties 文件，读取失败返回空表
	 */
	public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
		Map<String, String> configs = new HashMap<>();
		try (InputStream in = context.getAssets().open(fileName)) {
			Properties properties = new Properties();
			// Read through a UTF-8 reader, since Properties.load on a raw stream assumes
			// ISO-8859-1 and would garble Chinese values.
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String key : properties.stringPropertyNames()) {
				// Values are trimmed, so "key = v " yields "v".
				configs.put(key, properties.getProperty(key).trim());
			}
		} catch (IOException e) {
			LoggerU.e("read " + fileName + " failed: " + e.getMessage());
		}
		return configs;
	}
}
