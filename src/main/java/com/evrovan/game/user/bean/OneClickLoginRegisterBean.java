package com.evrovan.game.user.bean;

/**
 * The account made for the phone by one-click login; password is sent to login as it is.
 */
public class OneClickLoginRegisterBean {
	public String email;
	public String password;
}
