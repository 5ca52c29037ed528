/*
 * Lets the user choose Alipay or WeChat for a QR-code payment. newInstance puts a PayParam in the
 * arguments and onCreate reads it back. onAttach casts the host activity to QrCodePayCallback, so
 * the host must implement that interface. The view shows the app name, the account and the amount,
 * and hides one channel when qrcodePay asks for it. A click on a channel is debounced and then
 * either starts real-name verification or replaces this fragment with a QrCodePayFragment for that
 * channel. Close and channel clicks, and each resume, send PVManager events.
 */
package com.evrovan.game.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.pay.activity.SogouQrCodePayActivity;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.listener.QrCodePayCallback;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.ui.realname.RealNameActivity;

/**
 * Description: HaiMaWan支付方式选择界面
 */
public class HaiMaWanPayFragment extends BaseFragment implements View.OnClickListener {
    private ImageView closeBtn;
    private ImageView alipayBtn;
    private ImageView wechatPayBtn;
    private TextView appNameTv;
    private TextView accountTv;
    private TextView payNumTv;
    private String appNameFormat;
    private String accountFormat;
    private String payNumformat;
    /**
     * Set in onAttach; onClick uses it to go back or to swap in the QR-code page.
     */
    private QrCodePayCallback mQrCodePayCallback;
    private PayParam mPayParam;
    private UserInfo mUserInfo;

    /**
     * 获取实例
     *
     * @param payParam
     * @return HaiMaWanPayFragment
     */
    public static HaiMaWanPayFragment newInstance(PayParam payParam) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("payParam", payParam);

        HaiMaWanPayFragment haiMaWanPayFragment = new HaiMaWanPayFragment();
        haiMaWanPayFragment.setArguments(bundle);
        return haiMaWanPayFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mQrCodePayCallback = (QrCodePayCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkPayChannel reads this without checking for null, so newInstance must be given a
        // non-null PayParam.
        mPayParam = (PayParam) getArguments().getSerializable("payParam");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_haimawan_pay"), container, false);

        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        closeBtn = (ImageView) view.findViewById(ResUtils.getId(mContext, "qr_code_pay_close"));
        alipayBtn = (ImageView) view.findViewById(ResUtils.getId(mContext, "qr_code_pay_alipay"));
        wechatPayBtn = (ImageView) view.findViewById(ResUtils.getId(mContext, "qr_code_pay_wechat"));
        appNameTv = (TextView) view.findViewById(ResUtils.getId(mContext, "qr_code_pay_game_name"));
        accountTv = (TextView) view.findViewById(ResUtils.getId(mContext, "qr_code_pay_account"));
        payNumTv = (TextView) view.findViewById(ResUtils.getId(mContext, "qr_code_pay_num"));

        // This runs after the channel buttons are found, because it hides one of them.
        checkPayChannel();
    }

    private void checkPayChannel() {
        // qrcodePay must be numeric, or Integer.valueOf throws NumberFormatException. "2" hides
        // WeChat and leaves Alipay, "1" hides Alipay, and any other number or an empty value
        // leaves both buttons.
        if (!TextUtils.isEmpty(mPayParam.qrcodePay)) {
            Integer qrCodePay = Integer.valueOf(mPayParam.qrcodePay);
            if (qrCodePay == 2) {
                wechatPayBtn.setVisibility(View.GONE);
            } else if (qrCodePay == 1) {
                alipayBtn.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        // Also supplies the host id for every PVManager event sent from this fragment.
        mUserInfo = UserManager.getInstance().getUserInfo();
        appNameFormat = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_game_name"));
        accountFormat = getResources().getString(ResUtils.getStringId(mContext, "qr_code_pay_account"));
        payNumformat = getResources().getString(ResUtils.getStringId(mContext, "qr_code_pay_number"));

        // An empty app name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(CommonModule.getInstance().getCpConfig().getAppName())) {
            appNameTv.setText(String.format(appNameFormat, CommonModule.getInstance().getCpConfig().getAppName()));
        }
        if (mPayParam != null) {
            if (!TextUtils.isEmpty(mPayParam.user)) {
                accountTv.setText(String.format(accountFormat, mPayParam.user));
            }
            // An amount of 0 or less leaves the text unset. Otherwise the amount is wrapped by
            // PayUtil.redFontString, put into the format and parsed with Html.fromHtml, so the
            // result can carry markup.
            if (mPayParam.amount > 0) {
                payNumTv.setText(Html.fromHtml(String.format(payNumformat, PayUtil.redFontString(mPayParam.amount))));
            }
        }
    }

    private void initListener() {
        closeBtn.setOnClickListener(this);
        alipayBtn.setOnClickListener(this);
        wechatPayBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This fires on every resume, including a return from the real-name screen, so one visit
        // can log the show event more than once.
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_haimawan_pay_show");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are looked up by name on each click, the same way initView looks them up,
        // and compared with the clicked view's id.
        if (id == ResUtils.getId(mContext, "qr_code_pay_close")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_haimawan_pay_cancel", "click");
            mQrCodePayCallback.onBack();
        } else if (id == ResUtils.getId(mContext, "qr_code_pay_alipay")) {
            // A click that GameUtils.isFastClick(500) reports as fast is dropped.
            if (!GameUtils.isFastClick(500)) {
                // A user not marked as authed under "is_authed" goes to RealNameActivity when
                // SogouQrCodePayActivity.isAuthMoneyNeed is set. Both callbacks are empty, so no
                // event is sent, the page is not replaced, and the user has to tap again after
                // verifying.
                if (!SPUtils.getInstance().getBoolean("is_authed")) {
                    if (SogouQrCodePayActivity.isAuthMoneyNeed) {
                        RealNameActivity.realName(getActivity(), new RealNameCallback() {
                            @Override
                            public void realNameSuccess() {

                            }

                            @Override
                            public void realNameFail(int code, String msg) {

                            }
                        }, false, 0, 0);
                    } else {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_haimawan_pay_ali", "click");
                        // 71 picks the Alipay QR code; false is passed as the second argument of
                        // onReplace.
                        mQrCodePayCallback.onReplace(QrCodePayFragment.newInstance(mPayParam, 71), false);
                    }
                } else {
                    // An authed user gets the same event and replacement as an unauthed user when
                    // real-name is not required.
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_haimawan_pay_ali", "click");
                    mQrCodePayCallback.onReplace(QrCodePayFragment.newInstance(mPayParam, 71), false);
                }
            }
        } else if (id == ResUtils.getId(mContext, "qr_code_pay_wechat")) {
            // Mirrors the Alipay branch, with the WeChat event name and 72 passed to
            // QrCodePayFragment.
            if (!GameUtils.isFastClick(500)) {
                if (!SPUtils.getInstance().getBoolean("is_authed")) {
                    if (SogouQrCodePayActivity.isAuthMoneyNeed) {
                        RealNameActivity.realName(getActivity(), new RealNameCallback() {
                            @Override
                            public void realNameSuccess() {

                            }

                            @Override
                            public void realNameFail(int code, String msg) {

                            }
                        }, false, 0, 0);
                    } else {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_haimawan_pay_wechat", "click");
                        mQrCodePayCallback.onReplace(QrCodePayFragment.newInstance(mPayParam, 72), false);
                    }
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_haimawan_pay_wechat", "click");
                    mQrCodePayCallback.onReplace(QrCodePayFragment.newInstance(mPayParam, 72), false);
                }
            }
        }
    }

    /**
     * This lifecycle override and the ones below only call super.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
