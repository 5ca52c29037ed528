package com.evrovan.game.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.fragment.AliWxUnionThirdPayFragment;
import com.evrovan.game.pay.fragment.PayBaseFragment;
import com.evrovan.game.pay.fragment.ScoinPayFragment;
import com.evrovan.game.pay.manager.SogouPayManager;
import com.evrovan.game.pay.payUtils.PayUtil;

import java.util.ArrayList;

/**
 * The pay window of the order in progress (SogouPayManager): the channels that the config does not
 * hide, and the page of the chosen one. The pages report the result here; it goes on to the game
 * and the window closes. Closing the window cancels the payment.
 */
public class SogouPayActivity extends FragmentActivity implements PayCallback, View.OnClickListener {

	/**
	 * Whether paying needs a verified real name (the config's authMoneyNeed).
	 */
	public static boolean isAuthMoneyNeed;

	/**
	 * Channel ids of the config's hideChannel; 6 (vouchers) is read by the pages.
	 */
	private static final int HIDE_ALIPAY = 1;
	private static final int HIDE_UNIONPAY = 3;
	private static final int HIDE_SCOIN = 4;
	private static final int HIDE_WX_APP = 10;
	private static final int HIDE_WX_H5 = 15;
	/**
	 * The pay types, as the pages and default_pay_chanel know them: 0 Alipay, 1 WeChat, 2 UnionPay, 3 S-coin.
	 */
	private static final int PAY_TYPE_SCOIN = 3;

	private View[] mChannelViews;
	private PayBaseFragment mFragment;
	private PayParam mPayParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "sogou_game_sdk_activity_pay"));
		mPayParam = SogouPayManager.getInstance().getPayParam();
		mChannelViews = new View[]{
				findViewById(ResUtils.getId(this, "sogou_game_sdk_pay_channel_alipay")),
				findViewById(ResUtils.getId(this, "sogou_game_sdk_pay_channel_wechat")),
				findViewById(ResUtils.getId(this, "sogou_game_sdk_pay_channel_unionpay")),
				findViewById(ResUtils.getId(this, "sogou_game_sdk_pay_channel_scoin"))};
		ArrayList<Integer> hidden = PayUtil.getPayHideChannelList(SogouPayManager.getInstance().getConfig().hideChannel);
		boolean[] shown = {!hidden.contains(HIDE_ALIPAY),
				!(hidden.contains(HIDE_WX_APP) && hidden.contains(HIDE_WX_H5)),
				!hidden.contains(HIDE_UNIONPAY),
				!hidden.contains(HIDE_SCOIN)};
		int payType = -1;
		for (int i = 0; i < mChannelViews.length; i++) {
			mChannelViews[i].setVisibility(shown[i] ? View.VISIBLE : View.GONE);
			mChannelViews[i].setOnClickListener(this);
			if (shown[i] && payType == -1) {
				payType = i;
			}
		}
		// the channel paid with last time comes first
		int lastPayType = SPUtils.getInstance().getInt("default_pay_chanel");
		if (shown[lastPayType]) {
			payType = lastPayType;
		}
		if (payType != -1) {
			selectChannel(payType);
		}

		if (mPayParam.ratioTips != null) {
			TextView ratioTv = (TextView) findViewById(ResUtils.getId(this, "sogou_game_sdk_pay_ratio"));
			ratioTv.setText(getString(ResUtils.getStringId(this, "sogou_game_sdk_pay_ratio"), mPayParam.ratioTips));
			ratioTv.setVisibility(View.VISIBLE);
		}
		findViewById(ResUtils.getId(this, "sogou_game_sdk_pay_close")).setOnClickListener(this);
	}

	private void selectChannel(int payType) {
		for (int i = 0; i < mChannelViews.length; i++) {
			mChannelViews[i].setSelected(i == payType);
		}
		mFragment = payType == PAY_TYPE_SCOIN ? new ScoinPayFragment() : AliWxUnionThirdPayFragment.newInstance();
		Bundle args = new Bundle();
		args.putInt(PayBaseFragment.PAY_TYPE, payType);
		mFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(ResUtils.getId(this, "sogou_game_sdk_pay_container"), mFragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtils.getId(this, "sogou_game_sdk_pay_close")) {
			onBackPressed();
			return;
		}
		for (int i = 0; i < mChannelViews.length; i++) {
			if (v == mChannelViews[i]) {
				selectChannel(i);
			}
		}
	}

	@Override
	public void onBackPressed() {
		payFail(-1, "-1", mPayParam.app_data);
	}

	/**
	 * The UnionPay plugin and the WeChat H5 pay page are started from this activity; their results
	 * belong to the page on show.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mFragment != null) {
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void paySuccess(String orderId, String appData) {
		SogouPayManager.getInstance().paySuccess(orderId, appData);
		finish();
	}

	@Override
	public void payFail(int code, String orderId, String appData) {
		SogouPayManager.getInstance().payFail(code, orderId, appData);
		finish();
	}
}
