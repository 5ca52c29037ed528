package com.evrovan.game.pay.payUtils;

import android.text.TextUtils;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.DateUtil;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.pay.bean.OrderBean;
import com.evrovan.game.pay.bean.VoucherListBean;
import com.evrovan.game.pay.listener.GetPayStatusListener;
import com.evrovan.game.pay.listener.GetVoucherAmountCallback;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.user.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PayUtil {

	private static final int MIN_AMOUNT = 1;
	private static final int MAX_AMOUNT = 100000;
	/**
	 * OrderBean.status of a paid order.
	 */
	private static final int ORDER_PAID = 1;

	/**
	 * The vouchers the player can use for amount (yuan).
	 */
	public static void checkVoucherAmount(int amount, String sessionKey, String sgid, long userId, final GetVoucherAmountCallback callback) {
		SogouPayServerClient.getGameServerService().getVoucherAmount(amount, sessionKey, sgid, userId)
				.enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<Object> resp) {
						if (resp == null) {
							callback.getVoucherAmountFail(-1, "");
						} else if (resp.getCode() == 0 && resp.getData() != null) {
							Gson gson = new Gson();
							callback.getVoucherAmountSuccess(gson.fromJson(gson.toJson(resp.getData()), VoucherListBean.class));
						} else {
							callback.getVoucherAmountFail(resp.getCode(), resp.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable t) {
						callback.getVoucherAmountFail(-1, t.getMessage());
					}
				});
	}

	/**
	 * Asks the server whether the order is paid. An answer that does not come, or an order not paid
	 * yet, is "unknown", so that the caller asks again; a refused query (no such order) is an error.
	 */
	public static void getPayStatus(UserInfo userInfo, final String orderId, final GetPayStatusListener listener) {
		SogouPayServerClient.getGameServerService().getPayStatus(orderId, userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId())
				.enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<Object> resp) {
						if (resp == null) {
							listener.payStatusUnknow();
						} else if (resp.getCode() != 0) {
							listener.payStatusError(resp.getCode());
						} else {
							Gson gson = new Gson();
							OrderBean order = gson.fromJson(gson.toJson(resp.getData()), OrderBean.class);
							if (order != null && order.status == ORDER_PAID) {
								listener.payStatusSucc(orderId);
							} else {
								listener.payStatusUnknow();
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						listener.payStatusUnknow();
					}
				});
	}

	/**
	 * 起充金额校验: the amount (yuan) must lie within 1-100000; otherwise a toast says so.
	 */
	public static boolean checkTotalAmount(int totalAmount) {
		if (totalAmount < MIN_AMOUNT || totalAmount > MAX_AMOUNT) {
			ToastUtil.showShortMessage("请输入1-100000内的金额！");
			return false;
		}
		return true;
	}

	public static String getValidTime(long time) {
		return DateUtil.format4y2m2dToString(time);
	}

	public static boolean isExpireTime(long expireTime) {
		return expireTime < System.currentTimeMillis();
	}

	public static String redFontString(Object text) {
		return "<font color='#ff3b30'>" + text + "</font>";
	}

	public static String orangeFontString(Object text) {
		return "<font color='#ff8a00'>" + text + "</font>";
	}

	/**
	 * The hidden channel ids of a comma-separated list ("6,15"); an empty list for none.
	 */
	public static ArrayList<Integer> getPayHideChannelList(String hideChannel) {
		ArrayList<Integer> list = new ArrayList<>();
		if (!TextUtils.isEmpty(hideChannel)) {
			for (String id : hideChannel.split(",")) {
				if (!TextUtils.isEmpty(id.trim())) {
					list.add(Integer.valueOf(id.trim()));
				}
			}
		}
		return list;
	}
}
