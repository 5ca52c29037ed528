package com.evrovan.game.common.bean;

/**
 * A banner of the home page: its picture and the page it opens.
 */
public class AdBean {

	public String img;
	public String title;
	public String url;
}
