package com.evrovan.game.user.bean;

/**
 * The server's anti-addiction notice for a pay amount; both fields empty when no notice applies.
 * messageContent is HTML.
 */
public class GetUserCheckBean {
	public String messageTitle;
	public String messageContent;
}
