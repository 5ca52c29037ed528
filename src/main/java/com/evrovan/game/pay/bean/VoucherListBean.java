package com.evrovan.game.pay.bean;

import java.util.ArrayList;

/**
 * The vouchers the player can use for an amount. Amounts are in yuan.
 */
public class VoucherListBean {

	public ArrayList<Voucher> pageList;

	public static class Voucher {
		public String quanId;
		public String quanDes;
		/**
		 * What the voucher takes off, in yuan.
		 */
		public String amount;
		/**
		 * The least amount it can be used for, in yuan.
		 */
		public String condAmount;
		/**
		 * End of validity, in milliseconds.
		 */
		public long expireTime;
		/**
		 * Filled in by the voucher dialog for its rows.
		 */
		public String title;
		public String content;
		public boolean isOver;
	}
}
