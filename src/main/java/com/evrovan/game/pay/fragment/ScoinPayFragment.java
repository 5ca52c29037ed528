/*
 * Runs the pay screen that spends the user's scoin balance, and on first use also sets a pay
 * password. onCreateView inflates a layout for the current orientation, binds the views, loads the
 * format strings and starts a balance request. getScoinInfo's reply shows one of two containers:
 * the first-pay container (amount entry plus setting a password) or the pay container (entering
 * the password). isPassSet, messBean and the inherited totalAmount carry state between the server
 * callbacks and the click and IME handlers. scoinPay checks the amount and password locally, then
 * reports the server's answer to the host activity through PayCallback.
 */
package com.evrovan.game.pay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.constants.NetworkConstants;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.pay.activity.FeedbackWebActivity;
import com.evrovan.game.pay.activity.SogouPayActivity;
import com.evrovan.game.pay.bean.OrderBean;
import com.evrovan.game.pay.bean.ScoinMessBean;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.sdk.BuildConfig;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.ui.realname.RealNameActivity;

/**
 * Extends PayBaseFragment, whose fields (mContext, mUserInfo, amount, totalAmount, appData,
 * appModes, tipsMap) this class reads and writes throughout.
 */
public class ScoinPayFragment extends PayBaseFragment implements View.OnClickListener {



    private TextView appNameTv;
    private TextView scoinBalanceTv;
    private TextView payMoneytv;
    private Button refreshBtn;

    /**
     * Shown when the server reports that no pay password exists; getScoinInfo and setScoinPass
     * keep it and payContainer so that at most one of them is made visible.
     */
    private RelativeLayout firstPayContainer;
    //首次支付  没有设置密码 (包含充值金额 支付密码设置)
    private EditText firstInputPayNumEt;
    private TextView firstTipsTv;
    private EditText firstInputPwdEt;
    private EditText firstInputPwdAgainEt;
    private TextView firstPwderrorTv;
    private Button firstSurePayBtn;

    private RelativeLayout payContainer;
        //已设置密码了，确认支付。
    private EditText inputPwdEt;
    private Button surepayBtn;

    private TextView resolveScoinBtn;
    private TextView tipsTv;
    private TextView linksTv;

    /**
     * Host activity cast in onAttach; every payment outcome in scoinPay is delivered here.
     */
    private PayCallback mPayCallback;

    /**
     * Format strings loaded once in initData and reused by setRedAmount and getScoinInfo; each is
     * passed through Html.fromHtml so the value can be shown in red.
     */
    private String amountFormat;
    private String appNameFormat;
    private String balanceFormat;

    /**
     * Stays null until a successful getScoinInfo reply, and scoinPay refuses to pay while it is
     * null.
     */
    private ScoinMessBean messBean;

    //支付密码未设置
    private boolean isPassSet;


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PayCallback, or this cast throws ClassCastException
        // when the fragment is attached.
        mPayCallback = (PayCallback) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view ;
        // Both layouts must define the same view ids, because initView looks up one fixed set of
        // names for either orientation.
        if(isLandScape()){
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "fragment_scoin_pay"),container,false);
        }else{
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "fragment_scoin_pay_portrait"),container,false);
        }
        // Order matters: initData writes into the views that initView binds, and initListener
        // attaches handlers to the same views.
        initView(view);
        initData();
        initListener();
        return view;
    }


    /**
     * Views are found by name through ResUtils at runtime rather than through generated R
     * constants, so a renamed layout id yields null here and fails later when it is used.
     */
    private void initView(View view){
        appNameTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_appName"));
        scoinBalanceTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_scoin_balance"));
        payMoneytv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_money"));
        refreshBtn = (Button) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_refresh"));

        firstPayContainer = (RelativeLayout) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_first"));
        firstInputPayNumEt = (EditText) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_input_other_amount"));
        firstTipsTv = (TextView) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_pw_tips"));
        firstInputPwdEt = (EditText) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_input_pwd"));
        firstInputPwdAgainEt = (EditText) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_input_pwd_confirm"));
        firstPwderrorTv = (TextView) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_input_pay_pwd_error_tips"));
        firstSurePayBtn = (Button) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_ok"));

        payContainer = (RelativeLayout) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_not_first_rl"));
        inputPwdEt = (EditText) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_not_first_input_pwd"));
        surepayBtn = (Button) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_ok"));

        resolveScoinBtn = (TextView) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_about"));
        tipsTv = (TextView) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_tips"));
        linksTv = (TextView) view.findViewById(ResUtils.getId(mContext,"sogou_game_sdk_pay_links_feedback"));
    }
    private void initData(){
        appNameFormat = ResourceUtil.getString(ResUtils.getStringId(mContext,"sogou_game_sdk_pay_game_name"));
        balanceFormat = ResourceUtil.getString(ResUtils.getStringId(mContext,"sogou_game_sdk_pay_scoin_balance"));
        amountFormat = ResourceUtil.getString(ResUtils.getStringId(mContext,"sogou_game_sdk_pay_money"));
        appNameTv.setText(Html.fromHtml(String.format(appNameFormat, CommonModule.getInstance().getCpConfig().getAppName())));
        // The balance shows 0 until getScoinInfo returns and writes the real count.
        scoinBalanceTv.setText(Html.fromHtml(String.format(balanceFormat, PayUtil.redFontString(0))));
        payMoneytv.setText(Html.fromHtml(String.format(amountFormat, PayUtil.redFontString(amount))));
        // The payable total starts at the preset amount and changes only if appModes lets the user
        // type another amount.
        totalAmount = amount;
        //获取S豆概要信息
        getScoinInfo(false);

        // Tips for this pay method come from tipsMap under key "s"; with no entry the tips view is
        // hidden.
        SDKInitConfig.TipsBean tip = tipsMap.get("s");
        if(tip != null) {
            GameUtils.clickLinks(mContext, tipsTv,tip, new GameUtils.ClickLinksListener() {
                @Override
                public void onClick(String url) {
                    // A link with a null URL shows a toast instead of opening the web page.
                    if(url != null) {
                        Intent intent = new Intent(mContext, FeedbackWebActivity.class);
                        intent.putExtra(FeedbackWebActivity.FLOAT_NAME, "示例游戏");
                        intent.putExtra(FeedbackWebActivity.FLOAT_URL, url);
                        mContext.startActivity(intent);
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "czzx_ptb_dkhdlj");
                    }else{
                        Toast.makeText(mContext,"URL地址为空，无法打开",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            tipsTv.setVisibility(View.VISIBLE);
        }else{
            tipsTv.setVisibility(View.GONE);
        }
        GameUtils.linksFeedbackPage(mContext, linksTv, getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_feedback")), new GameUtils.FeedbackListener() {
            @Override
            public void onClick(View widget) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "zhifu", "zhifu_wentifankui", "click", "");
                int gid = CommonModule.getInstance().getCpConfig().getGid();
                String appid = CommonModule.getInstance().getCpConfig().getAppId();
                String sdk_version = BuildConfig.SDK_VERSION;
                String source = GameSDKConfigs.SOURCE_ID;
                Intent intent = new Intent(mContext, FeedbackWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(FeedbackWebActivity.FLOAT_NAME, "客服中心");
                // The help page URL is built from the app's gid, appid, SDK version and source id,
                // so the page can identify the calling game.
                String url = NetworkConstants.URLs.API_H5_V2 + "service/index.html?gid=" + gid + "&appid=" + appid + "&sdk_version=" + sdk_version + "&source=" + source + "&from=zhifuzhongxin";
                intent.putExtra(FeedbackWebActivity.FLOAT_URL, url);
                mContext.startActivity(intent);
            }
        });

    }




    private void initListener(){

        // Only when appModes is set may the user type a custom amount; otherwise the field is
        // hidden and totalAmount keeps the preset amount.
        if(appModes) {
            firstInputPayNumEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: typing "50" sets totalAmount to 50, and clearing the field resets
                    // it to amount. Non-numeric or too-large text shows a format hint and keeps
                    // the previous totalAmount, which is then redrawn.
                    String content = s.toString();
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            totalAmount = Integer.parseInt(content);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ToastUtil.showShortMessage(ResourceUtil.getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_amount_format_err_hint")));
                        }
                    } else {
                        totalAmount = amount;
                    }
                    setRedAmount(totalAmount);
                }
            });
        }else{
            firstInputPayNumEt.setVisibility(View.GONE);
        }

        firstInputPwdAgainEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME "Go" action submits the password, debounced to one call per 500 ms. It
                // returns true even when debounced so the keyboard does not handle the action as
                // well.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!GameUtils.isFastClick(500)) {
                        passSet();
                    }
                    return true;
                }

                // Other IME actions return false so the default editor handling still runs.
                return false;
            }
        });

        // Same debounced "Go" handling as above, but for the field where an existing password is
        // entered, so it pays instead of setting a password.
        inputPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!GameUtils.isFastClick(500)) {
                        scoinPay();
                    }
                    return true;
                }

                return false;
            }
        });


        refreshBtn.setOnClickListener(this);
        resolveScoinBtn.setOnClickListener(this);
        firstSurePayBtn.setOnClickListener(this);
        surepayBtn.setOnClickListener(this);
    }

    /**
     * The parameter hides the inherited amount field; only the text is redrawn, and totalAmount is
     * not touched.
     */
    protected void setRedAmount(int amount) {
        payMoneytv.setText(Html.fromHtml(String.format(amountFormat, PayUtil.redFontString(amount))));
    }

    /**
     * 第一次支付，对支付密码设置。
     * */
    private void passSet(){

        // isPassSet is true only after the server reports no password. Before the first reply, or
        // once a password exists, this refetches the info and asks the user to wait.
        if(isPassSet){
            setScoinPass();
        }else{
            getScoinInfo(false);
            ToastUtil.showShortMessage("请稍等，正在获取S豆信息");

        }
    }



    /**
     * 获取S豆概要信息
     * */
    private void getScoinInfo(final boolean showUpdated){
        // Each reply replaces messBean and switches containers. Callers run this at creation, on
        // refresh and from passSet before the password state is known.
        SogouPayServerClient.getGameServerService().getScoinMessage(mUserInfo.getSessionKey(),mUserInfo.getSgid(),mUserInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> bean) {
                if(bean != null) {
                    if (bean.getCode() == 0 && bean.getData() != null) {
                        if(showUpdated) {
                            ToastUtil.showShortMessage("已更新");
                        }
                        // The generic data object is written to JSON and read back to turn it into
                        // a ScoinMessBean.
                        String message = new GsonBuilder().create().toJson(bean.getData());
                        messBean = new GsonBuilder().create().fromJson(message, ScoinMessBean.class);
                        // The pwd flag decides the mode; no password puts the fragment into
                        // first-pay mode with isPassSet true.
                        if (!messBean.pwd) {//未设置
                            if (firstPayContainer != null && firstPayContainer.getVisibility()!= View.VISIBLE){
                                firstPayContainer.setVisibility(View.VISIBLE);
                            }
                            if (payContainer != null && payContainer.getVisibility() == View.VISIBLE){
                                payContainer.setVisibility(View.GONE);
                            }
                            isPassSet = true;
                        } else {//已设置
                            if (firstPayContainer != null && firstPayContainer.getVisibility() == View.VISIBLE){
                                firstPayContainer.setVisibility(View.GONE);
                            }
                            if (payContainer != null && payContainer.getVisibility() !=View.VISIBLE ){
                                payContainer.setVisibility(View.VISIBLE);
                            }
                            isPassSet = false;
                            // The balance text is only rewritten in the branch where a password
                            // exists.
                            if (scoinBalanceTv != null){
                                scoinBalanceTv.setText(Html.fromHtml(String.format(balanceFormat, PayUtil.redFontString(messBean.scoinCount))));
                            }
                        }
                    }else{
                        // Error code 2002 is left without a toast; other failures show the server
                        // message or a generic network-failure string.
                        if(bean.getCode() != 2002){
                            ToastUtil.showShortMessage(TextUtils.isEmpty(bean.getMsg())?ResourceUtil.getString(ResUtils.getStringId(mContext,"sogo_game_sdk_get_network_fail")):bean.getMsg());
                        }
                    }
                }else{
                    ToastUtil.showShortMessage(ResourceUtil.getString(ResUtils.getStringId(mContext,"sogo_game_sdk_get_network_fail")));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.showShortMessage(ResourceUtil.getString(ResUtils.getStringId(mContext,"sogo_game_sdk_get_network_fail")));
            }
        });
    }

    /**
     * Writes into the error line under the password fields; an empty string clears it.
     */
    private void setPwdError(String tips){
        if(firstPwderrorTv!=null){
            firstPwderrorTv.setText(tips);
        }
    }

    /**
     * 设置支付密码
     * */
    private void setScoinPass(){
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "czzx_ptb_szmm");
        // Clears any previous error first, so each attempt shows only its own result.
        setPwdError("");
        String pwd = firstInputPwdEt.getEditableText().toString().trim();
        String pwdTwo = firstInputPwdAgainEt.getEditableText().toString().trim();
        // Both entries are length-checked before they are compared, so "abc" and "abd" report the
        // 6–16 length rule, not a mismatch.
        if(checkPass(pwd) && checkPass(pwdTwo)){
            if(TextUtils.equals(pwd,pwdTwo)){
                // Only the MD5 of the password is sent, together with the session key, sgid and
                // user id.
                SogouPayServerClient.getGameServerService().setScoinPayPwd(MD5.crypt(pwdTwo),mUserInfo.getSessionKey(), mUserInfo.getSgid(),mUserInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                    @Override
                    public void onResponse(JsonDataBaseResponse<Object> bean) {
                        if(bean != null && bean.getCode() == 0) {
                                ToastUtil.showShortMessage("支付密码设置成功");
                                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_ptbszmmcg");

                                // On success the screen switches to pay mode, and isPassSet
                                // becomes false so a repeated submit refetches instead of setting
                                // the password again.
                                if (firstPayContainer != null && firstPayContainer.getVisibility() == View.VISIBLE){
                                    firstPayContainer.setVisibility(View.GONE);
                                }
                                if (payContainer != null && payContainer.getVisibility() !=View.VISIBLE){
                                    payContainer.setVisibility(View.VISIBLE);
                                }
                                isPassSet = false;
                        } else {
                            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_ptbszmmsb");
                            // The server's message is shown when present; otherwise, and on
                            // transport failure, a generic "setting failed" text is shown.
                            if (bean != null && !TextUtils.isEmpty(bean.getMsg())) {
                                setPwdError(bean.getMsg());
                            } else {
                                setPwdError("密码设置失败");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_ptbszmmsb");
                        setPwdError("密码设置失败");
                    }
                });

            }else{
                setPwdError(ResourceUtil.getString(ResUtils.getStringId(mContext,"sogou_game_sdk_pay_input_pay_pwd_error_tips")));
            }
        } else{
            setPwdError("注意：密码6-16个字符，区分大小写");
        }

    }

    /**
     * Accepts non-null, non-empty strings of 6 to 16 characters inclusive; callers trim first. For
     * example "12345" fails and "123456" passes.
     */
    private boolean checkPass(String pass){
        return (pass !=null) && !"".equals(pass) && (6 <= pass.length() && pass.length() <= 16);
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
    }


    @Override
    public void onClick(View v) {
        // The ids are resolved by name at runtime and are not compile-time constants, so an
        // if-else chain is used instead of a switch.
        int id = v.getId();
        if(id == ResUtils.getId(mContext,"sogou_game_sdk_pay_refresh")){//刷新
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "czzx_ptb_sxcs");
            // true makes a successful reply toast "updated" so the user sees the refresh worked.
            getScoinInfo(true);
        } else if(id == ResUtils.getId(mContext,"sogou_game_sdk_pay_scoin_about")){//关于S豆
            // Debounced to one launch per 500 ms so repeated taps do not open several web pages.
            if (!GameUtils.isFastClick(500)) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "czzx_ptb_aboutscoid");
                Intent intent = new Intent(mContext, FeedbackWebActivity.class);
                    intent.putExtra(FeedbackWebActivity.FLOAT_NAME, "S豆");
                    intent.putExtra(FeedbackWebActivity.FLOAT_URL, "http://g.example/static/scoin/about.html");
                    mContext.startActivity(intent);
            }
          }else if(id == ResUtils.getId(mContext,"sogou_game_sdk_ok")){//第一次 设置密码
            passSet();
          }else if(id == ResUtils.getId(mContext,"sogou_game_sdk_pay_ok")){//支付
            // A stored "is_authed" flag skips real-name checks. Before paying, pay channel 3 is
            // saved as the default.
            if(SPUtils.getInstance().getBoolean("is_authed")){
                SPUtils.getInstance().put("default_pay_chanel", 3);
                if (!GameUtils.isFastClick(500)) {
                    scoinPay();
                }
            }else{
                // When verification is required, only the real-name flow starts and its callbacks
                // do nothing, so this click does not start a payment.
                if(SogouPayActivity.isAuthMoneyNeed){
                        RealNameActivity.realName(getActivity(),new RealNameCallback(){
                            @Override
                            public void realNameSuccess() {
                            }

                            @Override
                            public void realNameFail(int code, String msg) {

                            }
                        },false,0,0);
                }else{//不需要认证
                    SPUtils.getInstance().put("default_pay_chanel", 3);
                    if (!GameUtils.isFastClick(500)) {
                        scoinPay();
                    }
                }
            }


          }
    }

    /**
     * S豆支付
     * */
    private void scoinPay(){
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "zhifu", "zhifu_querenchongzhi","click","sdou");
        // Checks run in order and the first failure stops the payment: amount at most 0, no scoin
        // info loaded, amount above balance, bad password length. Example: balance 30 with amount
        // 50 stops at the balance check.
        if(totalAmount <= 0){//判断支付金额
            ToastUtil.showShortMessage("请输入1-100000内的金额！");
            return;
        } else if(messBean ==null){
            ToastUtil.showShortMessage("请点击刷新，获取S豆信息");
            return;
        }else if(totalAmount > messBean.scoinCount){
            ToastUtil.showShortMessage("对不起，金额不足\n请选择其他充值方式");
            return;
        }
        String pwd = inputPwdEt.getEditableText().toString().trim();
        if(!checkPass(pwd)){
            ToastUtil.showShortMessage("注意：密码6-16个字符，区分大小写");
            return;
        }

        // The loading dialog is shown only after all local checks pass; both callbacks dismiss it.
        LoadingDialogHelper.show(getFragmentManager(),"S豆",ResourceUtil.getString(ResUtils.getStringId(mContext,"sogou_game_sdk_pay_statue_unknow")));
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_ptbjytg");
        // The amount is sent as totalAmount times 100 in string form, so 12 becomes "1200". The
        // password is sent as its MD5.
        SogouPayServerClient.getGameServerService().scoinPay(String.valueOf(totalAmount *100),appData,MD5.crypt(pwd),mUserInfo.getSessionKey(),mUserInfo.getSgid(),GameSDKConfigs.sid,mUserInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> resp) {
                LoadingDialogHelper.dismiss();
                if(resp != null){
                    if(resp.getCode() == 0 && resp.getData() != null){
                        String message = new GsonBuilder().create().toJson(resp.getData());
                        // The response data is converted to OrderBean the same way as in
                        // getScoinInfo, and its order id is passed to the host with appData.
                        OrderBean orderBean = new GsonBuilder().create().fromJson(message, OrderBean.class);
                        mPayCallback.paySuccess(orderBean.getOrderId(),appData);
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "gnx", "gnx_ptbcg");
                        ToastUtil.showShortMessage("恭喜您，充值成功！");
                    }else{
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_ptbzjse");
                        // Code 2002 gets no toast, and code 3013 gets no payFail callback; every
                        // other failure code does both.
                        if(resp.getCode() != 2002){
                            ToastUtil.showShortMessage(TextUtils.isEmpty(resp.getMsg())?"支付失败":resp.getMsg());
                        }
                        if(resp.getCode() !=3013){
                            mPayCallback.payFail(resp.getCode(),"-1",appData);
                        }
                    }
                }else{
                    // A null response is treated as a failure with code -1.
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_ptbzjse");
                    ToastUtil.showShortMessage("支付失败");
                    mPayCallback.payFail(-1, "-1", appData);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "czzx", "gnx_ptbzjse");
                // Only a throwable whose message is exactly "timeout" gets the "check the result
                // manually" hint; others show their message or a generic failure.
                if(!TextUtils.isEmpty(t.getMessage()) && TextUtils.equals(t.getMessage(), "timeout")){
                    ToastUtil.showShortMessage("支付返回超时 请手动查看支付结果");
                }else {
                    ToastUtil.showShortMessage(TextUtils.isEmpty(t.getMessage()) ? "支付失败" : t.getMessage());
                }
                // The host is told of the failure before the dialog is dismissed.
                mPayCallback.payFail(-1, "-1", appData);
                LoadingDialogHelper.dismiss();
            }
        });

    }

    /**
     * The remaining lifecycle overrides only delegate to the base fragment and add no state
     * handling.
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
