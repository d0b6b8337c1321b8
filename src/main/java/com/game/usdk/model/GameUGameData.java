/*
 * Plain holder for the role data a game passes to Platform.reportData, whose base version does
 * nothing with it; subclasses decide what to send. Every field starts at 0 or null until set, and
 * the setters accept any value without checks.
 */
package com.game.usdk.model;

/**
 * 游戏上报的角色数据，dataType 1003 为角色信息
 */
public class GameUGameData {

	private int dataType;
	private String roleId;
	private int roleLevel;
	private String roleName;
	private String zoneId;
	private String zoneName;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	/**
	 * Lists all six fields for logging; null strings print as the word null.
	 */
	@Override
	public String toString() {
		return "GameUGameData{dataType=" + dataType + ", roleId=" + roleId + ", roleLevel=" + roleLevel
				+ ", roleName=" + roleName + ", zoneId=" + zoneId + ", zoneName=" + zoneName + "}";
	}
}
