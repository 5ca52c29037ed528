package com.evrovan.game.pay.manager;

import android.content.Context;
import android.content.Intent;

import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.pay.Constants;
import com.evrovan.game.pay.activity.SogouPayActivity;
import com.evrovan.game.pay.activity.SogouQrCodePayActivity;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * Opens the pay window for the game's order and keeps the order while the window is up. The pay
 * screens report the result here, and it reaches the game's PayCallback once.
 */
public class SogouPayManager implements PayCallback {

	private static SogouPayManager sInstance;

	private PayParam mPayParam;
	private SDKInitConfig mConfig;
	private PayCallback mPayCallback;

	public static synchronized SogouPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new SogouPayManager();
		}
		return sInstance;
	}

	/**
	 * @param amount  in yuan
	 * @param appmodes true lets the player type another amount
	 */
	public void pay(Context context, String productName, int amount, String appData, boolean appmodes, PayCallback payCallback) {
		open(context, productName, amount, appData, appmodes, null, payCallback);
	}

	/**
	 * Pays for the game's currency: the window shows the rate "1{rmb} = {ratio}{name}", and the
	 * player may type the amount when appmodes is true.
	 *
	 * @param rmb    the money unit of the rate (for example "元")
	 * @param ratio  how much of the game's currency one unit buys
	 * @param name   the game's currency, the order's product name
	 * @param amount in yuan
	 * @param game   the game's data of the order, handed back with the result
	 */
	public void otherPay(Context context, String rmb, float ratio, String name, int amount, String game, boolean appmodes, PayCallback payCallback) {
		String ratioTips = "1" + rmb + " = " + new DecimalFormat("#.##").format(ratio) + name;
		open(context, name, amount, game, appmodes, ratioTips, payCallback);
	}

	private void open(final Context context, String productName, int amount, String appData, boolean appModes,
					  String ratioTips, PayCallback payCallback) {
		PayParam payParam = new PayParam();
		payParam.product_name = productName;
		payParam.amount = amount;
		payParam.app_data = appData;
		payParam.appModes = appModes;
		payParam.ratioTips = ratioTips;
		payParam.user = getUserName();
		mPayParam = payParam;
		mPayCallback = payCallback;
		// a new order starts without a voucher
		Constants.Keys.VOUCHER = null;
		InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
			@Override
			public void onGetSuccess(SDKInitConfig config) {
				show(context, config);
			}

			@Override
			public void onGetFail(SDKInitConfig lastConfig) {
				show(context, lastConfig);
			}
		}, false);
	}

	/**
	 * On a cloud phone the player pays by scanning a QR code, elsewhere in the pay window.
	 */
	private void show(Context context, SDKInitConfig config) {
		mConfig = config;
		mPayParam.qrcodePay = config.qrcodePay;
		SogouPayActivity.isAuthMoneyNeed = config.authMoneyNeed;
		SogouQrCodePayActivity.isAuthMoneyNeed = config.authMoneyNeed;
		Class<?> window = CommonUtil.isInHaimaCloud() ? SogouQrCodePayActivity.class : SogouPayActivity.class;
		context.startActivity(new Intent(context, window));
	}

	private String getUserName() {
		try {
			return new JSONObject(UserManager.getInstance().getUserInfo().getUserInfo()).optString("nickName");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	public PayParam getPayParam() {
		return mPayParam;
	}

	public SDKInitConfig getConfig() {
		return mConfig;
	}

	@Override
	public void paySuccess(String orderId, String appData) {
		PayCallback payCallback = mPayCallback;
		mPayCallback = null;
		if (payCallback != null) {
			payCallback.paySuccess(orderId, appData);
		}
	}

	@Override
	public void payFail(int code, String orderId, String appData) {
		PayCallback payCallback = mPayCallback;
		mPayCallback = null;
		if (payCallback != null) {
			payCallback.payFail(code, orderId, appData);
		}
	}
}
