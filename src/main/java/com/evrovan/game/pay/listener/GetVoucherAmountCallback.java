/*
 * Gets checkVoucherAmount's vouchers, or its failure code (-1 with no server answer) and message.
 */
package com.evrovan.game.pay.listener;

import com.evrovan.game.pay.bean.VoucherListBean;

public interface GetVoucherAmountCallback {

	void getVoucherAmountSuccess(VoucherListBean bean);

	void getVoucherAmountFail(int code, String msg);
}
