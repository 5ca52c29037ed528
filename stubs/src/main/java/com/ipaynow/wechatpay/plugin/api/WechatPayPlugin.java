package com.ipaynow.wechatpay.plugin.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

/**
 * Stand-in for the ipaynow WeChat pay plugin, a billing service that is not rebuilt here. pay
 * answers as the real one does when the player cancels: respCode "02" to the receiver's
 * onIpaynowTransResult, on the main thread. Nothing is paid.
 */
public class WechatPayPlugin {

	/**
	 * The one answer of this stand-in (respCode: "00" paid, "01" failed, "02" cancelled, "03" unknown).
	 */
	private static String sRespCode = "02";

	private static WechatPayPlugin sInstance;

	private ReceivePayResult mReceiver;

	public static synchronized WechatPayPlugin getInstance() {
		if (sInstance == null) {
			sInstance = new WechatPayPlugin();
		}
		return sInstance;
	}

	public WechatPayPlugin init(Context context) {
		return this;
	}

	public WechatPayPlugin setCustomDialog(Dialog dialog) {
		return this;
	}

	public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
		mReceiver = receiver;
		return this;
	}

	public void pay(String orderInfo) {
		final ReceivePayResult receiver = mReceiver;
		final ResponseParams resp = new ResponseParams();
		resp.respCode = sRespCode;
		resp.respMsg = "用户取消";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				receiver.onIpaynowTransResult(resp);
			}
		});
	}
}
