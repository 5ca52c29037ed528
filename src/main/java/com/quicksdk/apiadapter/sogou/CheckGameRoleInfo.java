/*
 * Keeps the last role info the game reported, replacing any earlier one.
 */
package com.quicksdk.apiadapter.sogou;

import com.quicksdk.entity.GameRoleInfo;

/**
 * 保存游戏上报的角色信息
 */
public class CheckGameRoleInfo {

	private static GameRoleInfo gameRoleInfo;

	public static void setGameRoleInfo(GameRoleInfo info) {
		gameRoleInfo = info;
	}

}
