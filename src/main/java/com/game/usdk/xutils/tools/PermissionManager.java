/*
 * Permissions that Platform.init requests; an empty array skips the request.
 */
package com.game.usdk.xutils.tools;

import android.Manifest;

public class PermissionManager {
	/**
	 * 初始化时申请的权限，渠道可替换
	 */
	public static String[] PERMISSIONS = new String[] {Manifest.permission.READ_PHONE_STATE};
}
