package com.evrovan.game.pay;

import com.evrovan.game.pay.bean.VoucherListBean;

public class Constants {

	public static class Keys {
		/**
		 * The voucher chosen for the order in the pay window, sent as its coupon; null for none.
		 */
		public static VoucherListBean.Voucher VOUCHER;
	}
}
