package com.evrovan.game.user;

/**
 * The logged-in account as the SDK hands it to the game and keeps it: the session, the account
 * type (1 = the platform's own account) and the profile as JSON text.
 */
public class UserInfo {
	private Long userId;
	private String sessionKey;
	private String sgid;
	private int userType;
	private String userInfo;

	public UserInfo(long userId, String sessionKey, String sgid, int userType, String userInfo) {
		this.userId = userId;
		this.sessionKey = sessionKey;
		this.sgid = sgid;
		this.userType = userType;
		this.userInfo = userInfo;
	}

	public Long getUserId() {
		return userId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getSgid() {
		return sgid;
	}

	public int getUserType() {
		return userType;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
}
