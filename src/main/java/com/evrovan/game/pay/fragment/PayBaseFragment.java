package com.evrovan.game.pay.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;

import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.manager.SogouPayManager;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.Collections;
import java.util.Map;

/**
 * A page of the pay window (SogouPayActivity). It takes the order in progress from SogouPayManager
 * and its channel from the argument "paytype" (0 Alipay, 1 WeChat, 2 UnionPay); the host activity
 * is its PayCallback. Amounts are in yuan.
 */
public class PayBaseFragment extends Fragment {

	public static final String PAY_TYPE = "paytype";

	protected String TAG = getClass().getSimpleName();
	protected Activity mContext;
	protected PayCallback mPayCallback;
	protected UserInfo mUserInfo;
	protected int paytype;
	protected String productName;
	protected String appData;
	protected String user;
	protected int amount;
	/**
	 * What the order charges: amount, or what the player typed.
	 */
	protected int totalAmount;
	protected boolean appModes;
	/**
	 * The hidden channel ids, separated by commas.
	 */
	protected String hideChannel;
	protected Map<String, SDKInitConfig.TipsBean> tipsMap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mPayCallback = (PayCallback) activity;
		mUserInfo = UserManager.getInstance().getUserInfo();
		paytype = getArguments().getInt(PAY_TYPE);
		PayParam payParam = SogouPayManager.getInstance().getPayParam();
		productName = payParam.product_name;
		appData = payParam.app_data;
		user = payParam.user;
		amount = payParam.amount;
		totalAmount = amount;
		appModes = payParam.appModes;
		SDKInitConfig config = SogouPayManager.getInstance().getConfig();
		hideChannel = config.hideChannel;
		tipsMap = config.tipsMap != null ? config.tipsMap : Collections.<String, SDKInitConfig.TipsBean>emptyMap();
	}

	protected boolean isLandScape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
