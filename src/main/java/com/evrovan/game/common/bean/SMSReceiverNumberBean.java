package com.evrovan.game.common.bean;

/**
 * The number that one-click login sends its SMS to, and the server's time stamp for it.
 */
public class SMSReceiverNumberBean {

	public String num;
	public long currentTime;
}
