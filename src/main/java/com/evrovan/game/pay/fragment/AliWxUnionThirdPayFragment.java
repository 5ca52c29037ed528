/*
 * Runs one payment attempt for the channel held in paytype, where 0 shows the Alipay icon, 1 the
 * WeChat Pay icon and 2 the UnionPay icon. A pay-button click goes through getAmountType, which
 * may require a real-name check, then getAmount, which shows a loading dialog and calls aliPay,
 * wxPay or unionPay. Each of those posts the order fields to the pay server and hands the returned
 * order to the matching SDK or web page. Results from the Alipay worker thread, the
 * WechatPayPlugin receiver, activity results and WeChat H5 status polling all end in
 * mPayCallback.paySuccess or payFail. The amount in totalAmount, the latest order id in mOrderId
 * and the voucher in the static Constants.Keys.VOUCHER are shared by all these paths.
 */
package com.evrovan.game.pay.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.GsonBuilder;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.constants.NetworkConstants;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.pay.Constants;
import com.evrovan.game.pay.OnMultiClickListener;
import com.evrovan.game.pay.activity.FeedbackWebActivity;
import com.evrovan.game.pay.activity.PayWebViewActivity;
import com.evrovan.game.pay.bean.OrderBean;
import com.evrovan.game.pay.bean.PayResult;
import com.evrovan.game.pay.bean.UnionPayBean;
import com.evrovan.game.pay.bean.VoucherListBean;
import com.evrovan.game.pay.bean.WxApiPayBean;
import com.evrovan.game.pay.dialog.VoucherDialog;
import com.evrovan.game.pay.dialog.WxH5PayStatusDialog;
import com.evrovan.game.pay.listener.GetPayStatusListener;
import com.evrovan.game.pay.listener.GetVoucherAmountCallback;
import com.evrovan.game.pay.listener.VoucherListener;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.sdk.BuildConfig;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.bean.GetUserCheckBean;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支付宝、微信、银联支付入口
 */

public class AliWxUnionThirdPayFragment extends PayBaseFragment implements DialogInterface.OnDismissListener, ReceivePayResult, VoucherListener {
    /**
     * Request code used when the WeChat H5 pay web page is opened; onActivityResult matches it to
     * start status polling instead of reading SDK result extras.
     */
    public static final int START_ACTIVITY_RLT_WECHAT_PAY_WEBVIEW_CLOSED_CODE = 110;
    /**
     * Message codes for mHandler. The four WX_H5PAY_* codes carry H5 polling outcomes, and
     * ALI_PAY_RESULT carries the result string produced on the Alipay worker thread.
     */
    private static final int WX_H5PAY_SUCC = 0;
    private static final int WX_H5PAY_FAIL = 1;
    private static final int WX_H5PAY_NO_ORDER = 2;
    private static final int WX_H5PAY_SHOW_DIALOG = 3;
    private static final int ALI_PAY_RESULT = 4;
    private static final int WX_H5_PAY_STATUS = 20;
    /**
     * This is set when the status dialog is shown, and cleared when it is dismissed.
     */
    private boolean isShowing;
    private static final String WX_H5_PAY_TITLE = "微信支付";
    private TextView tvAppName; //游戏名称
    private TextView tvUser; // 用户名
    private TextView tvAmount; //金额显示
    private TextView tvVoucher; // 代金券
    private TextView tvTips; //提示信息
    private Button btPay; // 支付
    private ImageView payTypeImgIv; // 支付类型
    private EditText etInputAmount; //输入金额
    private TextView tvLinks; // 客服或反馈
    private String appNameFormat; // 游戏名称
    private String userFormat; // 用户名
    private String amountFormat; // 金额
    private String voucherFormat; // 使用代金券
    private String voucherDefault; // 无可用代金券
    /**
     * Parsed from hideChannel in initData. When it contains 6, the voucher row is hidden and no
     * order request includes a coupon. A null list keeps the row visible, but it also sends no
     * coupon and skips voucher lookups.
     */
    private ArrayList channelList; // 隐藏支付渠道
    private SDKInitConfig.TipsBean tip; //提示信息
    /**
     * Created on the first wxApipay call and reused by later ones.
     */
    private WechatPayPlugin wechatPayPlugin;
    /**
     * Order id from the latest create-order response, or from the status query during H5 polling;
     * most later success and failure callbacks report it. Nothing here clears it, so it keeps the
     * previous value until a new response sets it.
     */
    private String mOrderId;
    /**
     * Set false when polling starts and when a failure message is handled, and true when
     * WX_H5PAY_SUCC is handled. getWxH5PayStatus stops polling once it is true, and onDismiss
     * picks success or failure from it.
     */
    private boolean payStatus;//支付后查询状态的标记
    private WxH5PayStatusDialog wxH5PayStatusDialog;
    /**
     * Set once a polling run has lasted 5 s; from then on an unknown status waits 3 s before the
     * next query instead of 1 s.
     */
    private boolean checkHz;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. The Alipay thread and the polling code post here so that toasts,
     * dialogs and callbacks run on that thread; pollDelay also schedules its retries on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Payment confirmed by polling. With no status dialog up, success is reported at
                // once. With the dialog up, the dialog is told instead, and because payStatus is
                // now true, onDismiss reports success when the dialog closes.
                case WX_H5PAY_SUCC:
                    ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_succ"));
                    payStatus = true;
                    if (!isShowing) {
                        if (mOrderId != null && mPayCallback != null) {
                            mPayCallback.paySuccess(mOrderId, appData);
                        }
                    } else {
                        if (wxH5PayStatusDialog != null) {
                            wxH5PayStatusDialog.paySucc();
                        }
                    }
                    break;
                // Sent when a polling run ends without success. Dismissing a visible dialog runs
                // onDismiss, which reports failure because payStatus is false; with no dialog up,
                // nothing is reported here.
                case WX_H5PAY_FAIL:
                    payStatus = false;
                    if (isShowing) {
                        if (wxH5PayStatusDialog != null) {
                            wxH5PayStatusDialog.dismiss();
                        }
                    }
                    break;
                // The status query returned an error. The failure is reported here only when no
                // dialog is showing; with the dialog up, reporting is left to onDismiss.
                case WX_H5PAY_NO_ORDER:
                    ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_wx_h5pay_no_orderid"));
                    payStatus = false;
                    if (!isShowing) {
                        if (mOrderId != null && mPayCallback != null) {
                            mPayCallback.payFail(-1, mOrderId, appData);
                        }
                    }
                    break;
                // Sent by getWxH5PayStatus after 2 s without a result. isShowing keeps later polls
                // from sending this again, and this fragment, which implements OnDismissListener,
                // is passed to the dialog.
                case WX_H5PAY_SHOW_DIALOG:
                    wxH5PayStatusDialog = WxH5PayStatusDialog.getInstance(AliWxUnionThirdPayFragment.this);
                    wxH5PayStatusDialog.show(getFragmentManager(), null);
                    isShowing = true;
                    break;
                // Wraps the raw string from PayTask.pay in PayResult; aliPayStatusCheck maps its
                // status code to a toast and a callback.
                case ALI_PAY_RESULT:
                    PayResult payResult = new PayResult((String) msg.obj);
                    aliPayStatusCheck(payResult);
                    break;
                default:
                    break;
            }
        }
    };

    public static AliWxUnionThirdPayFragment newInstance() {
        return new AliWxUnionThirdPayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // 横竖屏加载不同布局文件
        if (isLandScape()) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "fragment_ali_wx_union_pay"), container, false);
        } else {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "fragment_ali_wx_union_pay_portrait"), container, false);
        }
        // initView must run first, because it finds the views and loads the format strings that
        // initData fills in.
        initView(view);
        initData();
        return view;
    }


    /**
     * Binds the views of the chosen layout and wires the pay button, the tips link and the
     * feedback link. The paytype switches pick the icon and the tipsMap key. Any value other than
     * 0, 1 or 2 leaves the icon unset, tip null and the pay button doing nothing.
     */
    private void initView(View view) {
        payTypeImgIv = (ImageView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_alipay_icon"));
        switch (paytype) {
            case 0:
                payTypeImgIv.setBackgroundResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_pay_alipay"));
                break;
            case 1:
                payTypeImgIv.setBackgroundResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_pay_wxpay"));
                break;
            case 2:
                payTypeImgIv.setBackgroundResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_pay_unionpay_icon"));
                break;
        }
        tvAppName = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_appName"));
        tvUser = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_user"));
        tvAmount = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_money"));
        tvVoucher = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_get_voucher_tv"));
        etInputAmount = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_input_other_amount"));
        btPay = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_ok"));
        // Clicks are filtered twice, by OnMultiClickListener and by GameUtils.isFastClick(500),
        // before getAmountType starts a payment with the same type number as paytype.
        btPay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_pay_ok")
                    && !GameUtils.isFastClick(500)) {
                    switch (paytype) {
                        case 0:
                            getAmountType(0);
                            break;
                        case 1:
                            getAmountType(1);
                            break;
                        case 2:
                            getAmountType(2);
                            break;

                    }

                }

            }
        });
        tvTips = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_tips"));
        switch (paytype) {
            case 0:
                tip = tipsMap.get("alipay");
                break;
            case 1:
                tip = tipsMap.get("weixin_xd");
                break;
            case 2:
                tip = tipsMap.get("unionpay");
                break;
        }

        // Without a tip for this channel, tvTips keeps whatever visibility the layout gives it. A
        // link tap that carries a URL opens it in FeedbackWebActivity; a null URL only shows a
        // toast.
        if (tip != null) {
            tvTips.setVisibility(View.VISIBLE);
            GameUtils.clickLinks(mContext, tvTips, tip, new GameUtils.ClickLinksListener() {
                @Override
                public void onClick(String url) {
                    if (url != null) {
                        Intent intent = new Intent(mContext, FeedbackWebActivity.class);
                        intent.putExtra(FeedbackWebActivity.FLOAT_NAME, "搜狗游戏");
                        intent.putExtra(FeedbackWebActivity.FLOAT_URL, url);
                        mContext.startActivity(intent);
                    } else {
                        ToastUtil.showShortMessage("URL地址为空，无法打开");
                    }
                }
            });
        }
        tvLinks = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_links_feedback"));
        // Tapping the feedback text logs a PVManager click event and opens the help page in
        // FeedbackWebActivity.
        GameUtils.linksFeedbackPage(mContext, tvLinks, getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_feedback")), new GameUtils.FeedbackListener() {
            @Override
            public void onClick(View widget) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "zhifu", "zhifu_wentifankui", "click", "");
                int gid = CommonModule.getInstance().getCpConfig().getGid();
                String appid = CommonModule.getInstance().getCpConfig().getAppId();
                String sdk_version = BuildConfig.SDK_VERSION;
                String source = GameSDKConfigs.SOURCE_ID;
                Intent intent_zhifufankui = new Intent(mContext, FeedbackWebActivity.class);
                // NEW_TASK lets startActivity succeed even when mContext is not an Activity
                // context.
                intent_zhifufankui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_zhifufankui.putExtra(FeedbackWebActivity.FLOAT_NAME, "客服中心");
                // The page URL carries the configured gid and appid, the SDK version and the
                // source id, with from fixed to zhifuzhongxin.
                String url = NetworkConstants.URLs.API_H5_V2 + "service/index.html?gid=" + gid + "&appid=" + appid + "&sdk_version=" + sdk_version + "&source=" + source + "&from=zhifuzhongxin";
                intent_zhifufankui.putExtra(FeedbackWebActivity.FLOAT_URL, url);
                mContext.startActivity(intent_zhifufankui);
            }
        });


        // These format strings are used by initData and setRedAmount; each amount is first wrapped
        // by PayUtil.redFontString and then rendered with Html.fromHtml.
        appNameFormat = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_game_name"));
        userFormat = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_user"));
        amountFormat = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_money"));
        voucherFormat = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_use_voucher"));
        voucherDefault = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_use_voucher_default"));

    }

    /**
     * Fills the labels and sets the starting amount, the voucher row and, in appModes, the
     * editable amount field.
     */
    private void initData() {
        tvAppName.setText(String.format(appNameFormat, CommonModule.getInstance().getCpConfig().getAppName()));
        tvUser.setText(String.format(userFormat, user));
        // totalAmount starts as the game's amount and is what every order request sends; only
        // edits to the amount field in appModes change it afterwards.
        totalAmount = amount;
        tvAmount.setText(Html.fromHtml(String.format(amountFormat, PayUtil.redFontString(amount))));
        channelList = PayUtil.getPayHideChannelList(hideChannel);

        // The voucher text shows the static Constants.Keys.VOUCHER, which may still hold a voucher
        // chosen before this fragment was created, since nothing here clears it.
        if (channelList != null && channelList.contains(6)) {
            tvVoucher.setVisibility(View.INVISIBLE);
        } else {
            tvVoucher.setVisibility(View.VISIBLE);
            if (Constants.Keys.VOUCHER == null) {
                tvVoucher.setText(voucherDefault);
            } else {
                tvVoucher.setText(Html.fromHtml(String.format(voucherFormat, PayUtil.redFontString(Constants.Keys.VOUCHER.amount))));
            }
        }

        tvVoucher.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // VoucherDialog is created with the current totalAmount and with this fragment as its
        // VoucherListener, so a chosen voucher comes back through changView.
        tvVoucher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "zhifu", "zhifu_daijinquan", "click", "");
                VoucherDialog voucherDialog = VoucherDialog.newInstance(AliWxUnionThirdPayFragment.this, totalAmount);
                voucherDialog.show(getFragmentManager(), null);
            }
        });

        // When appModes is false, the amount field is hidden and totalAmount stays at amount.
        // Worked case for appModes: typing 30 sets totalAmount to 30 and calls setRedAmount(30);
        // clearing the field restores amount.
        if (appModes) {
            if (etInputAmount != null) {
                etInputAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String strAmount = s.toString();
                        if (!TextUtils.isEmpty(strAmount)) {
                            totalAmount = Integer.valueOf(strAmount);
                        } else {
                            totalAmount = amount;
                        }
                        setRedAmount(totalAmount, AliWxUnionThirdPayFragment.this);
                    }
                });
            }
        } else {
            // 不允许输入金额, 隐藏EditView
            etInputAmount.setVisibility(View.GONE);
        }

    }

    /**
     * Updates the amount label and, when channelList is non-null and lacks 6, asks the server for
     * vouchers usable with this amount. The parameter shadows the field and is captured by the
     * callback, so each reply is checked against the amount that triggered it.
     */
    private void setRedAmount(final int totalAmount, final VoucherListener listener) {
        // The entered value is kept apart from the game's amount, which an emptied field falls
        // back to; a VoucherDialog opened afterwards is created with the entered value.
        this.totalAmount = totalAmount;
        if (channelList != null && !channelList.contains(6)) {
            PayUtil.checkVoucherAmount(totalAmount, mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId(), new GetVoucherAmountCallback() {
                @Override
                public void getVoucherAmountSuccess(VoucherListBean bean) {
                    List<VoucherListBean.Voucher> list = bean.pageList;
                    // Only the first returned voucher is considered. If its condAmount is 50, an
                    // amount of 60 selects it, while 30 leaves the current voucher and label
                    // unchanged. An empty or missing list clears the selection through
                    // changView(null). condAmount must parse as an int.
                    if (list != null && list.size() > 0) {
                        VoucherListBean.Voucher voucher = list.get(0);
                        if (totalAmount >= Integer.parseInt(voucher.condAmount)) {
                            Constants.Keys.VOUCHER = voucher;
                            listener.changView(voucher);
                        }
                    } else {
                        listener.changView(null);
                    }

                }

                @Override
                public void getVoucherAmountFail(int code, String msg) {
                    // Failures are only logged, with separate text for 3005, and the current
                    // voucher stays selected.
                    if (code == 3005) {
                        Logger.e(TAG, "onFailure---->code：错误的优惠券码");
                    } else {
                        Logger.e(TAG, "onFailure---->code：" + code + " msg: " + msg);
                    }
                }
            });
        }
        // The label changes right away, before the voucher reply arrives.
        tvAmount.setText(Html.fromHtml(String.format(amountFormat, PayUtil.redFontString(totalAmount))));
    }


    /**
     * Creates a UnionPay order for totalAmount and starts the UnionPay plugin with the returned
     * order info; the plugin's outcome comes back later through onActivityResult with paytype 2,
     * not through this callback. A zero or negative amount stops with a toast and closes the
     * loading dialog.
     */
    private void unionPay() {
        if (totalAmount <= 0) {
            ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_amount_check"));
            LoadingDialogHelper.dismiss();
        } else {
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("sid", String.valueOf(GameSDKConfigs.sid));
            dataMap.put("userId", String.valueOf(mUserInfo.getUserId()));
            dataMap.put("sessionKey", mUserInfo.getSessionKey());
            dataMap.put("productName", productName);
            // A coupon is sent only when channelList exists, does not contain 6 and a voucher is
            // selected; every order request in this class uses the same rule.
            if (channelList != null && !channelList.contains(6) && Constants.Keys.VOUCHER != null)
                dataMap.put("coupon", Constants.Keys.VOUCHER.quanId);
            // The server gets totalAmount times 100 as a string; for example, 6 is sent as "600".
            dataMap.put("amount", String.valueOf(totalAmount * 100));
            dataMap.put("appData", appData);
            dataMap.put("sgid", mUserInfo.getSgid());
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_union_pay");
            SogouPayServerClient.getGameServerService().unionPay(dataMap).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                @Override
                public void onResponse(JsonDataBaseResponse<Object> resp) {
                    if (resp != null) {
                        int code = resp.getCode();
                        if (code == 0) {
                            LoadingDialogHelper.dismiss();
                            String json = new GsonBuilder().create().toJson(resp.getData());
                            UnionPayBean orderBean = new GsonBuilder().create().fromJson(json, UnionPayBean.class);
                            mOrderId = orderBean.orderId;
                            // With code 0 but no params, failure is reported with code 0 and the
                            // new order id.
                            if (orderBean.params != null) {
                                String unionPayTN = orderBean.params.orderInfo;
                                UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, unionPayTN, "00");
                                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_union_plugin");
                            } else {
                                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_wxzjse");
                                if (mPayCallback != null) {
                                    mPayCallback.payFail(code, mOrderId, appData);
                                }
                            }

                        } else {
                            // Non-zero codes report failure with order id "-1". Code 3005 shows
                            // the server message or the voucher-used text, 2002 shows no toast,
                            // and every other code shows the generic error.
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_wxzjse");
                            if (mPayCallback != null) {
                                mPayCallback.payFail(code, "-1", appData);
                            }
                            if (code == 3005) {
                                ToastUtil.showShortMessage(TextUtils.isEmpty(resp.getMsg()) ? getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_voucher_used")) : resp.getMsg());
                            } else if (code != 2002) {
                                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_pay_error"));
                            }
                        }
                    }
                    // Closes the loading dialog after every reply, including a null reply, which
                    // reports nothing to mPayCallback.
                    LoadingDialogHelper.dismiss();
                }

                @Override
                public void onFailure(Throwable t) {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_wxzjse");
                    ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_net_error"));
                    if (mPayCallback != null) {
                        mPayCallback.payFail(-1, "-1", appData);
                    }
                    LoadingDialogHelper.dismiss();
                }
            });
        }
    }


    /**
     * 创建支付宝支付订单
     */
    private void aliPay() {
        //充值确认
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "zhifu", "zhifu_querenchongzhi", "click", "zhifubao");
        // The confirm event above is logged before this amount check, so it is sent even when the
        // amount is rejected.
        if (totalAmount <= 0) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "czzx_zfb_jexye");
            ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_amount_check"));
            LoadingDialogHelper.dismiss();
        } else {
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("sid", String.valueOf(GameSDKConfigs.sid));
            dataMap.put("userId", String.valueOf(mUserInfo.getUserId()));
            dataMap.put("sessionKey", mUserInfo.getSessionKey());
            dataMap.put("productName", productName);
            if (channelList != null && !channelList.contains(6) && Constants.Keys.VOUCHER != null)
                dataMap.put("coupon", Constants.Keys.VOUCHER.quanId);
            dataMap.put("amount", String.valueOf(totalAmount * 100));
            dataMap.put("appData", appData);
            dataMap.put("sgid", mUserInfo.getSgid());

            // Code 0 yields an order whose params string is handed to PayTask. Code 2002 fails
            // without a toast, 3005 shows the server message or the voucher-used text, and other
            // codes show a generic error. Every non-zero code reports failure with order id "-1".
            SogouPayServerClient.getGameServerService().aliPay(dataMap).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                @Override
                public void onResponse(JsonDataBaseResponse<Object> resp) {
                    if (resp != null) {
                        int code = resp.getCode();
                        String msg = resp.getMsg();
                        switch (code) {
                            case 0:
                                try {
                                    String json = new GsonBuilder().create().toJson(resp.getData());
                                    OrderBean orderbean = new GsonBuilder().create().fromJson(json, OrderBean.class);
                                    mOrderId = orderbean.getOrderId();
                                    final String payInfo = orderbean.getParams();
                                    // The loading dialog is closed before the worker thread starts
                                    // PayTask.
                                    LoadingDialogHelper.dismiss();
                                    // PayTask.pay blocks until the Alipay flow ends, so it runs on
                                    // its own thread. The result string comes back through
                                    // mHandler as ALI_PAY_RESULT.
                                    Runnable payRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            // 构造PayTask 对象
                                            PayTask alipay = new PayTask(mContext);
                                            // 调用支付接口，获取支付结果
                                            String result = alipay.pay(payInfo, true);

                                            Message msg = new Message();
                                            msg.what = ALI_PAY_RESULT;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };

                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } catch (Exception e) {
                                    // Any exception while parsing the order or starting the thread
                                    // reports failure code 2 with mOrderId as it stands at that
                                    // point.
                                    e.printStackTrace();
                                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_zfbcjwge",
                                        e != null ? e.getMessage() : "");
                                    if (mPayCallback != null) {
                                        mPayCallback.payFail(2, mOrderId, appData);
                                    }
                                }
                                break;
                            case 2002:
                                if (mPayCallback != null) {
                                    mPayCallback.payFail(code, "-1", appData);
                                }
                                break;
                            case 3005:
                                if (TextUtils.isEmpty(msg)) {
                                    ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_voucher_used"));
                                } else {
                                    ToastUtil.showShortMessage(msg);
                                }
                                if (mPayCallback != null) {
                                    mPayCallback.payFail(code, "-1", appData);
                                }
                                break;
                            default:
                                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_pay_error"));
                                if (mPayCallback != null) {
                                    mPayCallback.payFail(code, "-1", appData);
                                }
                                break;
                        }

                    } else {
                        // A null reply is handled like a network failure: a generic error toast
                        // and code -1.
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_zfbzjse");
                        ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_pay_error"));
                        if (mPayCallback != null) {
                            mPayCallback.payFail(-1, "-1", appData);
                        }
                    }
                    LoadingDialogHelper.dismiss();
                }

                @Override
                public void onFailure(Throwable t) {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_zfbzjse");
                    ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_pay_error"));
                    if (mPayCallback != null) {
                        mPayCallback.payFail(-1, "-1", appData);
                    }
                    LoadingDialogHelper.dismiss();
                }

            });
            // Logged right after the request is queued, before any reply arrives.
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_zfbjytg");
        }
    }

    /**
     * Maps the Alipay resultStatus to a toast and a callback. Only 9000 reports success. 8000
     * shows the unknown-status text, 6001 the cancel text, 6002 the network-error text, and any
     * other code the failure text; all of these report payFail(-1) with the current order id.
     */
    private void aliPayStatusCheck(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        // resultStatus must be a numeric string, because Integer.valueOf throws on null or on any
        // other text.
        int intResult = Integer.valueOf(resultStatus);
        switch (intResult) {
            case 9000:
                // 9000 表示支付成功
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_zfbcg", "resultStatus:" + resultStatus);
                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_succ"));
                if (mPayCallback != null) {
                    mPayCallback.paySuccess(mOrderId, appData);
                }
                break;
            case 8000:
                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_statue_unknow"));
                if (mPayCallback != null) {
                    mPayCallback.payFail(-1, mOrderId, appData);
                }
                break;
            case 6001:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_zfbcjwghde", "resultStatus:" + resultStatus);
                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_cancel"));
                if (mPayCallback != null) {
                    mPayCallback.payFail(-1, mOrderId, appData);
                }
                break;
            case 6002:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_zfbcjwghde", "resultStatus:" + resultStatus);
                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_net_error"));
                if (mPayCallback != null) {
                    mPayCallback.payFail(-1, mOrderId, appData);
                }
                break;
            default:
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_zfbcjwghde", "resultStatus:" + resultStatus);
                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_fail"));
                if (mPayCallback != null) {
                    mPayCallback.payFail(-1, mOrderId, appData);
                }
                break;
        }
    }

    /**
     * @param hideChannel 隐藏的支付渠道
     */
    private void wxPay(final String hideChannel) {
        // 10 _wxapp 15_wxh5
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "zhifu", "zhifu_querenchongzhi", "click", "weixin");
        // PayUtil.checkTotalAmount decides whether the amount may be charged; when it refuses,
        // this method only closes the loading dialog.
        if (PayUtil.checkTotalAmount(totalAmount)) { //起充金额校验
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_wxjytg");

            // The parameter is parsed into a local list that shadows the field. The app flow is
            // used unless 10 is listed; the H5 flow is used only when 10 is listed and 15 is not;
            // when both are listed, neither flow starts. An empty hideChannel always uses the app
            // flow.
            if (!TextUtils.isEmpty(hideChannel)) {
                ArrayList<Integer> channelList = PayUtil.getPayHideChannelList(hideChannel);
                if (!channelList.contains(10)) {
                    wxApipay();
                } else if (!channelList.contains(15)) {
                    wxH5pay();
                }
            } else {
                wxApipay();
            }

        } else {
            LoadingDialogHelper.dismiss();
        }

    }


    /**
     * Creates a WeChat order on the pay server and passes its order info to WechatPayPlugin, which
     * reports back through onIpaynowTransResult. Unlike the other order requests, this one sends
     * gid rather than sid.
     */
    private void wxApipay() {
        if (wechatPayPlugin == null) {
            wechatPayPlugin = WechatPayPlugin.getInstance().init(mContext);
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("gid", String.valueOf(CommonModule.getInstance().getCpConfig().getGid()));
        dataMap.put("userId", String.valueOf(mUserInfo.getUserId()));
        dataMap.put("sessionKey", mUserInfo.getSessionKey());
        dataMap.put("productName", productName);
        if (channelList != null && !channelList.contains(6) && Constants.Keys.VOUCHER != null)
            dataMap.put("coupon", Constants.Keys.VOUCHER.quanId);
        dataMap.put("amount", String.valueOf(totalAmount * 100));
        dataMap.put("appData", appData);
        dataMap.put("sgid", mUserInfo.getSgid());
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_wxapi_pay");
        SogouPayServerClient.getGameServerService().apiPay(dataMap).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> resp) {
                if (resp != null) {
                    int code = resp.getCode();
                    if (code == 0) {
                        try {
                            String json = new GsonBuilder().create().toJson(resp.getData());
                            WxApiPayBean order = new GsonBuilder().create().fromJson(json, WxApiPayBean.class);
                            mOrderId = order.orderId;
                            String orderInfo = order.params.orderInfo;
                            // The custom dialog and the result receiver are set on every call,
                            // just before pay; the receiver is this fragment.
                            wechatPayPlugin.setCustomDialog(null).setCallResultReceiver(AliWxUnionThirdPayFragment.this).pay(orderInfo);

                        } catch (Exception e) {
                            // A missing params object or a parse error lands here, and failure is
                            // reported with code 0.
                            e.printStackTrace();
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_wxcjwge");
                            if (mPayCallback != null) {
                                mPayCallback.payFail(code, mOrderId, appData);
                            }
                        }

                    } else {
                        // Failure is reported before the toast. Code 3005 shows the server message
                        // or a fixed voucher-used text, 2002 shows no toast, and other codes show
                        // a fixed retry text.
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_wxzjse");
                        if (mPayCallback != null) {
                            mPayCallback.payFail(code, mOrderId, appData);
                        }
                        if (code == 3005) {
                            if (TextUtils.isEmpty(resp.getMsg())) {
                                ToastUtil.showShortMessage("代金券已使用");
                            } else {
                                ToastUtil.showShortMessage(resp.getMsg());
                            }
                        } else if (code != 2002) {
                            ToastUtil.showShortMessage("支付出错了，请重试!");
                        }
                    }
                } else {
                    // A null reply, like a network failure below, reports code 2 and shows the
                    // retry text.
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_wxzjse");
                    if (mPayCallback != null) {
                        mPayCallback.payFail(2, mOrderId, appData);
                    }
                    ToastUtil.showShortMessage("支付出错了，请重试!");
                }
                LoadingDialogHelper.dismiss();
            }

            @Override
            public void onFailure(Throwable t) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_wxzjse");
                if (mPayCallback != null) {
                    mPayCallback.payFail(2, mOrderId, appData);
                }
                ToastUtil.showShortMessage("支付出错了，请重试!");
                LoadingDialogHelper.dismiss();
            }

        });
    }

    /**
     * Receives the WechatPayPlugin outcome. Codes 00 to 03 map to paySuccess or to payFail with
     * codes 400, 1 and -1. Any other respCode only shows a toast with the raw code and message,
     * and no callback runs. A null response does nothing.
     */
    @Override
    public void onIpaynowTransResult(ResponseParams resp) {
        if (resp != null) {
            String respCode = resp.respCode; //响应码
            String errorCode = resp.errorCode; //错误码

            String respMsg = resp.respMsg; //响应消息
            StringBuilder temp = new StringBuilder();
            // A switch on a String needs respCode to be non-null.
            switch (respCode) {
                case "00": //支付成功
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_wxapi_paysucc");
                    temp.append("支付成功");
                    if (mPayCallback != null) {
                        mPayCallback.paySuccess(mOrderId, appData);
                    }
                    break;
                case "01": //支付失败
                    temp.append("支付失败。").append("\n")
                        .append("错误码：").append(errorCode).append("原因：").append(respMsg);
                    if (mPayCallback != null) {
                        mPayCallback.payFail(400, mOrderId, appData);
                    }
                    break;
                case "02":
                    temp.append("您取消了支付");
                    if (mPayCallback != null) {
                        mPayCallback.payFail(1, mOrderId, appData);
                    }
                    break;

                case "03": //未知情况
                    temp.append("交易状态：未知").append("\n")
                        .append("原因：").append(respMsg);
                    if (mPayCallback != null) {
                        mPayCallback.payFail(-1, mOrderId, appData);
                    }
                    break;

                default:
                    temp.append("respCode=").append(respCode).append("\n")
                        .append("respMsg").append(respMsg);
                    break;

            }
            ToastUtil.showShortMessage(temp.toString());
        }
    }


    /**
     * Creates a WeChat H5 order. On success the returned URL is opened in PayWebViewActivity, and
     * closing that page starts status polling from onActivityResult.
     */
    private void wxH5pay() {
        HashMap<String, String> data = new HashMap<>();
        // This request uses the keys app_data and sid, where wxApipay uses appData and gid.
        data.put("amount", String.valueOf(totalAmount * 100));
        data.put("app_data", appData);
        if (channelList != null && !channelList.contains(6) && Constants.Keys.VOUCHER != null)
            data.put("coupon", Constants.Keys.VOUCHER.quanId);
        data.put("productName", productName);
        data.put("sessionKey", mUserInfo.getSessionKey());
        data.put("sgid", mUserInfo.getSgid());
        data.put("sid", String.valueOf(GameSDKConfigs.sid));
        data.put("userId", String.valueOf(mUserInfo.getUserId()));

        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_wxh5_pay");
        SogouPayServerClient.getGameServerService().wxH5Pay(data).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> resp) {
                if (resp != null) {
                    int code = resp.getCode();
                    // On the success path the loading dialog stays up; getWxH5PayStatus dismisses
                    // it after 2 s or when polling ends. Every failure dismisses it here.
                    if (code == 0) {
                        String json = new GsonBuilder().create().toJson(resp.getData());
                        OrderBean orderBean = new GsonBuilder().create().fromJson(json, OrderBean.class);
                        // In this response params holds the H5 page URL. An empty URL or a null
                        // order reports failure with code 0 and order id "-1".
                        if (orderBean != null) {
                            String h5url = orderBean.params;
                            mOrderId = orderBean.getOrderId();
                            if (!TextUtils.isEmpty(h5url)) {
                                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),
                                    "zhifu", "weixin_h5pay_url", "click", "succ_get_url");
                                startWxH5PayActivityWithRlt(h5url);
                            } else {
                                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),
                                    "zhifu", "weixin_h5pay_url", "click", "get_url_net_error");
                                ToastUtil.showShortMessage("服务器异常");
                                if (mPayCallback != null) {
                                    mPayCallback.payFail(code, "-1", appData);
                                }
                                LoadingDialogHelper.dismiss();
                            }
                        } else {
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),
                                    "zhifu", "weixin_h5pay_url", "click", "get_url_net_error");
                            ToastUtil.showShortMessage("服务器异常");
                            if (mPayCallback != null) {
                                mPayCallback.payFail(code, "-1", appData);
                            }
                            LoadingDialogHelper.dismiss();
                        }
                    } else {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),
                                "zhifu", "weixin_h5pay_url", "click", "get_url_net_error");
                        // Code 2002 reports failure without a toast; other codes show a fixed text
                        // first. Both report order id "-1".
                        if (code == 2002) {
                            if (mPayCallback != null) {
                                mPayCallback.payFail(code, "-1", appData);
                            }
                        } else {
                            ToastUtil.showShortMessage("获取支付信息异常");
                            if (mPayCallback != null) {
                                mPayCallback.payFail(code, "-1", appData);
                            }
                        }
                        LoadingDialogHelper.dismiss();
                    }
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),
                            "zhifu", "weixin_h5pay_url", "click", "get_url_net_error");
                    ToastUtil.showShortMessage("获取支付信息异常");
                    if (mPayCallback != null) {
                        mPayCallback.payFail(2, "-1", appData);
                    }
                    LoadingDialogHelper.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),
                        "zhifu", "weixin_h5pay_url", "click", "fail_get_url");
                ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_pay_error"));
                if (mPayCallback != null) {
                    mPayCallback.payFail(-1, "-1", appData);
                }
                LoadingDialogHelper.dismiss();
            }

        });

    }

    /**
     * Opens the H5 pay URL with a fixed title. setFlags(0) clears any intent flags. The request is
     * started on the host activity, so its result goes to the activity's onActivityResult and
     * reaches this fragment only if the activity passes it on.
     */
    private void startWxH5PayActivityWithRlt(String url) {
        Intent intent = new Intent(mContext, PayWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", WX_H5_PAY_TITLE);
        intent.putExtra("fixedTitle", true);
        intent.setFlags(0);
        getActivity().startActivityForResult(intent, START_ACTIVITY_RLT_WECHAT_PAY_WEBVIEW_CLOSED_CODE);

    }


    /**
     * Request code 110 means the H5 page has closed; any other request code is read as a plugin
     * result and parsed according to paytype.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_ACTIVITY_RLT_WECHAT_PAY_WEBVIEW_CLOSED_CODE) {
            // Polling needs an order id from wxH5pay; without one nothing happens.
            if (!TextUtils.isEmpty(mOrderId)) {
                polling();
            }
        } else {//银联,微信支付的通信
            //微信支付, 反馈相关消息.
            if (paytype == 1) {
                // For paytype 1, only a resultCode of success, in any letter case, counts as paid.
                // Anything else, including an empty code, shows the cancel toast and reports -1.
                // With no extras, nothing is reported.
                if (data != null && data.getExtras() != null) {
                    String respCode = data.getExtras().getString("resultCode");
                    if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                        //成功
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_wxwft_paysucc");
                        ToastUtil.showShortMessage("支付成功");
                        if (mPayCallback != null) {
                            mPayCallback.paySuccess(mOrderId, appData);
                        }
                    } else {
                        //失败
                        ToastUtil.showShortMessage("您取消了支付");
                        if (mPayCallback != null) {
                            mPayCallback.payFail(-1, mOrderId, appData);
                        }
                    }
                }
                // 银联, 反馈相关消息
            } else if (paytype == 2) {
                // For paytype 2, the pay_result extra decides: success, fail and cancel map to the
                // matching callback and event, and any other non-empty value calls neither
                // callback.
                if (data != null && data.getExtras() != null) {
                    String payResult = data.getExtras().getString("pay_result");
                    String msg = "";
                    if (!TextUtils.isEmpty(payResult)) {
                        if (payResult.equalsIgnoreCase("success")) {
                            msg = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_succ"));
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_union_paysucc");
                            if (mPayCallback != null) {
                                mPayCallback.paySuccess(mOrderId, appData);
                            }
                        } else if (payResult.equalsIgnoreCase("fail")) {
                            msg = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_fail"));
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_union_payfail");
                            if (mPayCallback != null) {
                                mPayCallback.payFail(-1, mOrderId, appData);
                            }
                        } else if (payResult.equalsIgnoreCase("cancel")) {
                            msg = getResources().getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_cancel"));
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_union_paycancel");
                            if (mPayCallback != null) {
                                mPayCallback.payFail(-1, mOrderId, appData);
                            }
                        }
                        ToastUtil.showShortMessage(msg);
                    }
                }
            }
        }
    }


    /**
     * Start time of the current polling run. onDismiss moves it back 30 s so that the next check
     * finds the time limit already passed.
     */
    private long pollingStartStamp;

    /**
     * Starts a polling run: it resets the clock and payStatus, then queries at once.
     */
    private void polling() {
        pollingStartStamp = System.currentTimeMillis();
        payStatus = false;
        getWxH5PayStatus();
    }

    /**
     * Schedules the next query inter seconds later on mHandler; for example, 3 gives 3000 ms.
     */
    private void pollDelay(int inter) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWxH5PayStatus();
            }
        }, inter * 1000);
    }

    /**
     * One polling step. Ignoring request time, a run that never settles queries at about 0, 1, 2,
     * 3, 4 and 5 s, shows the status dialog at the 2 s check and switches to 3 s waits at the 5 s
     * check. It then queries at 8, 11 and so on up to 29 s, and stops at the 32 s check.
     */
    private void getWxH5PayStatus() {
        // Ends the run once 30 s have passed or payment is already confirmed; WX_H5PAY_FAIL then
        // closes the dialog if it is showing.
        if (System.currentTimeMillis() - pollingStartStamp > 30 * 1000 || payStatus) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "wxh5_pay_timeout");
            mHandler.sendEmptyMessage(WX_H5PAY_FAIL);
            LoadingDialogHelper.dismiss();
            return;
        }

        if (System.currentTimeMillis() - pollingStartStamp >= 2000 && !isShowing) { //超过2秒仍未到账, 显示提示弹窗
            LoadingDialogHelper.dismiss();
            mHandler.sendEmptyMessage(WX_H5PAY_SHOW_DIALOG);
        }

        if (System.currentTimeMillis() - pollingStartStamp >= 5000 && !checkHz) { //超过5秒, 轮询间隔改为3秒
            checkHz = true;
        }

        // Each reply leads to one outcome: success and error end the run without another query,
        // and unknown schedules the next step.
        PayUtil.getPayStatus(mUserInfo, mOrderId, new GetPayStatusListener() {
            @Override
            public void payStatusSucc(String orderid) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "wxh5_paysucc");
                // The order id returned by the status query replaces mOrderId before success is
                // handled.
                mOrderId = orderid;
                LoadingDialogHelper.dismiss();
                mHandler.sendEmptyMessage(WX_H5PAY_SUCC);
            }

            @Override
            public void payStatusUnknow() {
                if (checkHz) {
                    pollDelay(3);
                } else {
                    pollDelay(1);
                }
            }

            @Override
            public void payStatusError(int code) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "wxh5_order_error");
                mHandler.sendEmptyMessage(WX_H5PAY_NO_ORDER);
                LoadingDialogHelper.dismiss();
            }
        });

    }


    /**
     * VoucherListener callback from setRedAmount and VoucherDialog. A voucher with an empty amount
     * shows the default text but leaves Constants.Keys.VOUCHER as it was; null clears the
     * selection, so no coupon is sent with the next order.
     */
    @Override
    public void changView(VoucherListBean.Voucher voucher) {
        if (voucher != null) {
            if (TextUtils.isEmpty(voucher.amount)) {
                tvVoucher.setText(voucherDefault);
            } else {
                Constants.Keys.VOUCHER = voucher;
                tvVoucher.setText(Html.fromHtml(String.format(voucherFormat, PayUtil.redFontString(voucher.amount))));
            }
        } else {
            Constants.Keys.VOUCHER = null;
            tvVoucher.setText(voucherDefault);
        }
    }

    /**
     * Runs when the WeChat H5 status dialog closes. It reports the polled outcome from payStatus,
     * and only when an order id exists.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (payStatus) {
            if (mOrderId != null && mPayCallback != null) {
                mPayCallback.paySuccess(mOrderId, appData);
            }
        } else {
            if (mOrderId != null && mPayCallback != null) {
                mPayCallback.payFail(-1, mOrderId, appData);
            }
        }
        // Moving the start time back 30 s makes any poll still pending stop at its next check
        // instead of continuing after the dialog is gone.
        pollingStartStamp -= 30 * 1000;
        // With isShowing false, WX_H5PAY_SUCC and WX_H5PAY_NO_ORDER messages handled later call
        // mPayCallback directly.
        isShowing = false;
    }

    /**
     * Checks the SDK init config before any order is created. A limitYoungPay of "0" pays at once,
     * while "1" and "2" first ask payAmount about totalAmount times 100. Any other value, or a
     * failed config read, starts nothing. limitYoungPay must be non-null for the equals checks.
     */
    private void getAmountType(final int type) {
        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(final SDKInitConfig sdkInitConfig) {
                if (sdkInitConfig.limitYoungPay.equals("1") || sdkInitConfig.limitYoungPay.equals("2")) {
                    SogouGamePlatform.getInstance().payAmount(totalAmount * 100, new SogouGamePlatform.SDKgetUserCheck() {
                        @Override
                        public void onGetSuccess(GetUserCheckBean getUserCheckBean) {
                            if (getUserCheckBean != null) {
                                // When the check returns both a title and a content,
                                // RealNameActivity is opened; otherwise, or with a null result,
                                // payment continues. messageContent and messageTitle must be
                                // non-null here.
                                if (getUserCheckBean.messageContent.length() > 0 && getUserCheckBean.messageTitle.length() > 0) {
                                    RealNameActivity.realName(getActivity(), new RealNameCallback() {
                                        @Override
                                        public void realNameSuccess() {

                                        }

                                        @Override
                                        public void realNameFail(int code, String msg) {
                                            // realNameSuccess does nothing, so after the real-name
                                            // screen, payment continues only from realNameFail
                                            // with code -2 when limitYoungPay is "2".
                                            if (code == -2) {
                                                if (sdkInitConfig.limitYoungPay.equals("2")) {
                                                    getAmount(type);
                                                }

                                            }

                                        }

                                    }, true, 1, totalAmount * 100);
                                } else {
                                    getAmount(type);
                                }
                            } else {
                                getAmount(type);
                            }

                        }

                        @Override
                        public void onGetFail(String msg) {
                            // A failed check only shows its message; no payment starts.
                            ToastUtil.showLongMessage(msg);
                        }
                    });
                } else if (sdkInitConfig.limitYoungPay.equals("0")) {
                    getAmount(type);
                }
            }

            @Override
            public void onGetFail(SDKInitConfig sdkInitConfig) {
            }
        }, true);
    }

    /**
     * Shows a loading dialog titled with the channel name, stores the channel number under
     * default_pay_chanel and starts that channel's flow. The loading dialog stays up until that
     * flow closes it.
     */
    private void getAmount(int type) {
        if (type == 0) {
            LoadingDialogHelper.show(getFragmentManager(), "支付宝", ResourceUtil.getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_loading_show")));
            SPUtils.getInstance().put("default_pay_chanel", 0);
            aliPay();

        } else if (type == 1) {
            LoadingDialogHelper.show(getFragmentManager(), "微信", ResourceUtil.getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_loading_show")));
            SPUtils.getInstance().put("default_pay_chanel", 1);
            wxPay(hideChannel);
        } else if (type == 2) {
            LoadingDialogHelper.show(getFragmentManager(), "银联", ResourceUtil.getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_loading_show")));
            SPUtils.getInstance().put("default_pay_chanel", 2);
            unionPay();
        }
    }

}
