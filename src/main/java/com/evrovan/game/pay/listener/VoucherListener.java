package com.evrovan.game.pay.listener;

import com.evrovan.game.pay.bean.VoucherListBean;

/**
 * Told the voucher the player chose, or null for none.
 */
public interface VoucherListener {

	void changView(VoucherListBean.Voucher voucher);
}
