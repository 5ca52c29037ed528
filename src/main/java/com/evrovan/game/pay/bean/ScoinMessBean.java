package com.evrovan.game.pay.bean;

/**
 * The player's S-coin account: whether a pay password is set, and the balance.
 */
public class ScoinMessBean {

	public boolean pwd;
	public int scoinCount;
}
