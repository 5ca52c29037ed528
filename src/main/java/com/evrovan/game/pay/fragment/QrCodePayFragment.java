/*
 * Shows a scan-to-pay QR code for one payment and watches the order until it is paid, rejected or
 * five minutes pass. newInstance packs the PayParam and a type into arguments, and onCreate reads
 * them back. onCreateView builds the views, fills the header text and calls loadQrCode, which asks
 * the server for an order under type 71 or 72. The network callbacks store orderBean and send a
 * message to mHandler, which shows one of four containers (loading, load failed, code shown,
 * cancel confirm) and, on success, draws the code and starts polling. Polling reports the outcome
 * to the host activity through QrCodePayCallback, which also receives onBack when the user leaves.
 */
package com.evrovan.game.pay.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.pay.bean.OrderBean;
import com.evrovan.game.pay.bean.PayParam;
import com.evrovan.game.pay.listener.GetPayStatusListener;
import com.evrovan.game.pay.listener.QrCodePayCallback;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

public class QrCodePayFragment extends BaseFragment implements View.OnClickListener{
    private ImageView closeBtn,iconImg;
    private TextView appNameTv, accountTv, payNumTv, reloadBtn, cancelBtn,loadSuccContentTv;
    private RelativeLayout loadingContainer, loadFailContainer,loadSuccContainer,cancelQrCodeContainer;
    private ImageView QrCodeImg;
    private TextView SureCancelBtn,continuePayBtn;

    /**
     * Read from the arguments in onCreate, and read again by initData and both load methods, so
     * onCreate must run before the view is built.
     */
    private PayParam mPayParam;
    private UserInfo mUserInfo;
    /**
     * A value of 71 selects the Alipay-named resources and aliLoadQrCode, and 72 selects the
     * WeChat-named ones and wxLoadQrCode. Any other value leaves the icon and countdown text unset
     * and sends no request.
     */
    private int type;
    /**
     * Set by either load callback just before GET_QR_CODE_IMG_URL_SUCC is sent. The handler reads
     * its params and the polling loop reads its order id, so it stays null until the first
     * successful load.
     */
    private OrderBean orderBean;

    private QrCodePayCallback mQrCodePayCallback;
    /**
     * Wall-clock start of the current five-minute polling window, in milliseconds. It is set by
     * polling and moved back by onDestroyView.
     */
    private long pollingStartStamp;

    private String appNameFormat;
    private String accountFormat;
    private String payNumFormat;
    /**
     * Set only in initData, for type 71 or 72. getQrCodePayResult fills it with the minutes and
     * seconds left.
     */
    private String countDownFormat;

    /**
     * Message codes for mHandler. Each one makes exactly one of the four state containers visible
     * and hides the other three.
     */
    private static final int GET_QR_CODE_IMG_URL_SUCC = 2;
    private static final int GET_QR_CODE_IMG_URL_FAIL = 3;
    private static final int CANCEL_QR_CODE_PAY = 4;
    private static final int CONTINUE_QR_CODE_PAY = 5;

    /**
     * Applies the state changes requested by network callbacks and clicks. Runnables posted with
     * postDelayed also pass through dispatchMessage, but their what is 0, so they match no case
     * and are only run by super.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
                switch (msg.what){
                    case GET_QR_CODE_IMG_URL_SUCC:
                        loadingContainer.setVisibility(View.GONE);
                        loadFailContainer.setVisibility(View.GONE);
                        cancelQrCodeContainer.setVisibility(View.GONE);
                        loadSuccContainer.setVisibility(View.VISIBLE);
                        // params holds the QR image as Base64. decodeByteArray returns null for
                        // bytes it cannot read, which leaves the image view empty.
                        byte[] decode = Base64.decode(orderBean.getParams(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        QrCodeImg.setImageBitmap(bitmap);
                        // Polling starts only after the code is on screen.
                        polling();
                        break;
                    case GET_QR_CODE_IMG_URL_FAIL:
                        loadingContainer.setVisibility(View.GONE);
                        loadSuccContainer.setVisibility(View.GONE);
                        cancelQrCodeContainer.setVisibility(View.GONE);
                        loadFailContainer.setVisibility(View.VISIBLE);
                        break;
                    case CANCEL_QR_CODE_PAY:
                        loadingContainer.setVisibility(View.GONE);
                        loadSuccContainer.setVisibility(View.GONE);
                        loadFailContainer.setVisibility(View.GONE);
                        cancelQrCodeContainer.setVisibility(View.VISIBLE);
                        break;
                    case CONTINUE_QR_CODE_PAY:
                        loadSuccContainer.setVisibility(View.GONE);
                        loadFailContainer.setVisibility(View.GONE);
                        cancelQrCodeContainer.setVisibility(View.GONE);
                        loadingContainer.setVisibility(View.VISIBLE);
                        // Reload keeps the same type and user and sends a fresh server request. A
                        // new success restarts the five-minute window.
                        loadQrCode();
                        break;
                }
        }
    };

    /**
     * Resets the window on every successful load, so a reloaded code gets the full five minutes
     * again. A code that arrives after the view is destroyed starts no polling.
     */
    private void polling(){
        if (getView() == null){
            return;
        }
        pollingStartStamp = System.currentTimeMillis();
        getQrCodePayResult();
    }

    /**
     * Checks the order once. While the status stays unknown, it reschedules itself on mHandler
     * every 1000 ms; a success or error result ends the loop without rescheduling.
     */
    private void getQrCodePayResult(){
        if (System.currentTimeMillis()- pollingStartStamp <= 300000L){
            // Remaining time in milliseconds. For example, 55000 ms elapsed gives 245000, which
            // shows as 4 minutes and 05 seconds.
            long time = 300000L - (System.currentTimeMillis() - pollingStartStamp);
            // Pads seconds below 10 with a leading zero, so 5 shows as 05 while 12 stays 12.
            String outTime = String.valueOf( time/1000 %60>9 ? time/1000%60 : "0"+time/1000%60);
            loadSuccContentTv.setText(Html.fromHtml(String.format(countDownFormat,PayUtil.orangeFontString(time/1000/60),PayUtil.orangeFontString(outTime))));
            PayUtil.getPayStatus(mUserInfo, orderBean.getOrderId(), new GetPayStatusListener() {
                @Override
                public void payStatusSucc(final String orderId) {
                    ToastUtil.showShortMessage("支付成功");
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_succ");
                    if (null != mQrCodePayCallback) {
                        // Reports the order id that getPayStatus passes back, together with the
                        // caller's app_data.
                        mQrCodePayCallback.QrCodePaySuccess(orderId,mPayParam.app_data);
                    }
                }

                @Override
                public void payStatusUnknow() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getQrCodePayResult();
                        }
                    },1*1000);
                }

                @Override
                public void payStatusError(int error) {
                    ToastUtil.showShortMessage("没有这个订单");
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_error");
                    if (null != mQrCodePayCallback) {
                        // Reports the error code from the status check together with the stored
                        // order id.
                        mQrCodePayCallback.QrCodePayFail(error, orderBean.getOrderId(),mPayParam.app_data);
                    }
                }
            });
        }else {
            // Reached once more than 300000 ms have passed, or on the first retry after
            // onDestroyView has moved the start stamp back. It reports -1 as the error code.
            ToastUtil.showShortMessage("支付未完成");
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_fail");
            if (null != mQrCodePayCallback) {
                mQrCodePayCallback.QrCodePayFail(-1, orderBean.getOrderId(),mPayParam.app_data);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement QrCodePayCallback, or this cast throws
        // ClassCastException.
        mQrCodePayCallback = (QrCodePayCallback) activity;
    }

    /**
     * putSerializable boxes type, and onCreate reads it back with getInt under the same key.
     */
    public static QrCodePayFragment newInstance(PayParam payParam,int type) {
        Bundle args = new Bundle();
        args.putSerializable("payParam",payParam);
        args.putSerializable("payType",type);
        QrCodePayFragment fragment = new QrCodePayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mPayParam = (PayParam) bundle.getSerializable("payParam");
        type = bundle.getInt("payType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name at runtime through ResUtils, so a renamed
        // resource breaks the lookup without any compile error.
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_qr_code_pay"), container, false);
        initView(view);
        // initData must follow initView because it writes into the views found there. It also
        // starts the first code request.
        initData();
        initListener();

        return view;
    }

    private void initView(View view){
        closeBtn = (ImageView) view.findViewById(ResUtils.getId(mContext,"qr_code_pay_close"));
        iconImg = (ImageView) view.findViewById(ResUtils.getId(mContext,"qr_code_pay_icon"));
        appNameTv = (TextView) view.findViewById(ResUtils.getId(mContext,"qr_code_pay_game_name"));
        accountTv = (TextView) view.findViewById(ResUtils.getId(mContext,"qr_code_pay_account"));
        payNumTv = (TextView) view.findViewById(ResUtils.getId(mContext,"qr_code_pay_num"));

        //加载中
        loadingContainer = (RelativeLayout) view.findViewById(ResUtils.getId(mContext,"loading_qr_container"));
        //加载失败
        loadFailContainer = (RelativeLayout) view.findViewById(ResUtils.getId(mContext,"load_qr_fail_container"));
        reloadBtn = (TextView) loadFailContainer.findViewById(ResUtils.getId(mContext,"reload_qr_code_tv"));
        cancelBtn = (TextView) loadFailContainer.findViewById(ResUtils.getId(mContext,"cancel_load_qr_code_tv"));
        //加载成功
        loadSuccContainer = (RelativeLayout) view.findViewById(ResUtils.getId(mContext,"load_qr_code_succ_view"));
        loadSuccContentTv = (TextView) loadSuccContainer.findViewById(ResUtils.getId(mContext,"qr_code_countdown_tv"));
        QrCodeImg = (ImageView) loadSuccContainer.findViewById(ResUtils.getId(mContext,"qr_code_alipay_iv"));
        //取消支付
        cancelQrCodeContainer = (RelativeLayout) view.findViewById(ResUtils.getId(mContext,"cancel_qr_pay_container"));
        SureCancelBtn = (TextView) cancelQrCodeContainer.findViewById(ResUtils.getId(mContext,"sure_cancel_qr_code_tv"));
        continuePayBtn = (TextView) cancelQrCodeContainer.findViewById(ResUtils.getId(mContext,"continue_qr_code_pay"));
        // The loading state stays visible until the first load message arrives.
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void initData(){
        // If this is null, loadQrCode sends no request and the loading state stays on screen.
        mUserInfo = UserManager.getInstance().getUserInfo();
        //获取string.xml字符串资源
        appNameFormat = getResources().getString(ResUtils.getStringId(mContext,"sogou_game_sdk_pay_game_name"));
        accountFormat = getResources().getString(ResUtils.getStringId(mContext,"qr_code_pay_account"));
        payNumFormat = getResources().getString(ResUtils.getStringId(mContext,"qr_code_pay_number"));
        if (type == 72){
            iconImg.setImageResource(ResUtils.getDrawableId(mContext,"qr_code_wechat_pay"));
            countDownFormat = getResources().getString(ResUtils.getStringId(mContext,"qr_code_wechat_countdown"));
        }else if (type == 71){
            iconImg.setImageResource(ResUtils.getDrawableId(mContext,"qr_code_ali_pay"));
            countDownFormat = getResources().getString(ResUtils.getStringId(mContext,"qr_code_ali_countdown"));
        }
        // Each header line is filled only when its value is present: a non-empty app name, a
        // non-empty user, or an amount above zero. Otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(CommonModule.getInstance().getCpConfig().getAppName())){
            appNameTv.setText(String.format(appNameFormat,CommonModule.getInstance().getCpConfig().getAppName()));
        }
        if (mPayParam != null){
            if (!TextUtils.isEmpty(mPayParam.user)){
                accountTv.setText(String.format(accountFormat,mPayParam.user));
            }
            if (mPayParam.amount > 0 ){
                payNumTv.setText(Html.fromHtml(String.format(payNumFormat,PayUtil.redFontString(mPayParam.amount))));
            }
        }
        loadQrCode();
    }

    private void loadQrCode(){
        if (mUserInfo != null ){
            if (type == 71){
                aliLoadQrCode();
            }else if (type == 72){
                wxLoadQrCode();
            }
        }
    }

    private void wxLoadQrCode(){
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_wechat");
        // The amount sent is mPayParam.amount times 100, so 6 goes out as 600. The session key,
        // sgid, user id and the configured sid travel with it.
        SogouPayServerClient.getGameServerService().wxQrCodePay(mPayParam.amount*100,mPayParam.app_data,
                mPayParam.product_name,mUserInfo.getSessionKey(),mUserInfo.getSgid(),GameSDKConfigs.sid,mUserInfo.getUserId()).
                enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> resp) {
                if (null != resp) {
                    // Only a non-null response with code 0 and non-null data counts as success.
                    // Every other case, onFailure included, logs an info-fail event and shows the
                    // failed state.
                    if (resp.getCode() == 0 && null != resp.getData()) {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_succ");
                        // data arrives as a plain Object, so it is written back to JSON and parsed
                        // again to build an OrderBean.
                        String json = new GsonBuilder().create().toJson(resp.getData());
                        orderBean = new GsonBuilder().create().fromJson(json, OrderBean.class);
                        // orderBean is assigned before this message is sent because the handler
                        // decodes its params.
                        mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_SUCC);
                    } else {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_fail");
                        mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_FAIL);
                    }
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_fail");
                    mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_FAIL);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_fail");
                mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_FAIL);
            }
        });
    }

    /**
     * Follows the same flow as wxLoadQrCode, but calls aliQrCodePay and logs a different start
     * event.
     */
    private void aliLoadQrCode(){
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_ali");
        SogouPayServerClient.getGameServerService().aliQrCodePay(mPayParam.amount*100,mPayParam.app_data,
                mPayParam.product_name,mUserInfo.getSessionKey(),mUserInfo.getSgid(),GameSDKConfigs.sid,mUserInfo.getUserId()).
                enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> resp) {
                if (null != resp) {
                    // As on the WeChat path, a response with code 0 but no data is treated as a
                    // failure.
                    if (resp.getCode() == 0 && null != resp.getData()) {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_succ");
                        String json = new GsonBuilder().create().toJson(resp.getData());
                            orderBean = new GsonBuilder().create().fromJson(json, OrderBean.class);
                            mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_SUCC);
                    } else {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_fail");
                        mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_FAIL);
                    }
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_fail");
                    mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_FAIL);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_info_fail");
                mHandler.sendEmptyMessage(GET_QR_CODE_IMG_URL_FAIL);
            }
        });
    }

    private void initListener() {
        closeBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        SureCancelBtn.setOnClickListener(this);
        continuePayBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are matched by resolving each id name through ResUtils when the click happens.
        if (id == ResUtils.getId(mContext,"qr_code_pay_close")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_cancel", "click");
            ToastUtil.showShortMessage("支付取消");
            if (null != mQrCodePayCallback) {
                // Both close and the cancel confirmation hand control back to the host through
                // onBack.
                mQrCodePayCallback.onBack();
            }
        } else if (id == ResUtils.getId(mContext,"reload_qr_code_tv")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_loaded_fail_reload", "click");
            // Reload from the failed state and continue from the cancel confirmation both send
            // CONTINUE_QR_CODE_PAY. That message shows loading and requests a new code.
            mHandler.sendEmptyMessage(CONTINUE_QR_CODE_PAY);
        } else if (id == ResUtils.getId(mContext,"cancel_load_qr_code_tv")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_loaded_fail_cancel", "click");
            // Cancelling after a failed load only shows the confirmation. The host is told only if
            // the user then confirms.
            mHandler.sendEmptyMessage(CANCEL_QR_CODE_PAY);
        } else if (id == ResUtils.getId(mContext,"sure_cancel_qr_code_tv")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_cancel_sure", "click");
            ToastUtil.showShortMessage("支付取消");
            if (null != mQrCodePayCallback) {
                mQrCodePayCallback.onBack();
            }
        } else if (id == ResUtils.getId(mContext,"continue_qr_code_pay")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_qrcode_pay_cancel_reload", "click");
            mHandler.sendEmptyMessage(CONTINUE_QR_CODE_PAY);
        }
    }

    /**
     * This and the lifecycle overrides below it only delegate to the superclass.
     */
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
    }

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
        // Push the start back so the next poll sees the timeout and stops
        pollingStartStamp = pollingStartStamp -300000L;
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
