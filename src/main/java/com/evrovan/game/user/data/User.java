package com.evrovan.game.user.data;

import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.bean.UserInfoBean;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * An account as the server's login answers give it. userInfo is the profile as JSON text; the
 * bean made from it is kept, so changes to it are written back with setUserInfoString.
 */
public class User implements Serializable {
	private long userId;
	private String sessionKey;
	private String sgid;
	private int userType;
	private String userInfo;
	private transient UserInfoBean userInfoBean;

	public long getUserId() {
		return userId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getSgid() {
		return sgid;
	}

	public UserInfoBean getUserInfoBean() {
		if (userInfoBean == null) {
			userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
		}
		return userInfoBean;
	}

	public void setUserInfoString(String json) {
		userInfo = json;
	}

	public UserInfo toUserInfo() {
		return new UserInfo(userId, sessionKey, sgid, userType, userInfo);
	}
}
