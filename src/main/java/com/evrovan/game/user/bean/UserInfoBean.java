package com.evrovan.game.user.bean;

/**
 * The profile of an account, the JSON that User and UserInfo keep as text. Every key the screens
 * read is here, so writing the bean back keeps them all.
 */
public class UserInfoBean {
	public String nickName;
	public String portrait;
	public String email;
	public String secMobile;
	public boolean authed;
}
