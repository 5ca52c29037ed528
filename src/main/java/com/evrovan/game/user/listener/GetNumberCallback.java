package com.evrovan.game.user.listener;

import com.evrovan.game.common.bean.SMSReceiverNumberBean;

/**
 * Answer to LoginHelper.getResNumber: the number the one-click SMS goes to.
 */
public interface GetNumberCallback {
	void getNumberSuccess(SMSReceiverNumberBean bean);

	void getNumberFail(int code, String msg);
}
