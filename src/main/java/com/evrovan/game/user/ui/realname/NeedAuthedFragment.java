/*
 * Shows the anti-addiction warning dialog in one of two modes chosen by the static state: 0 shows
 * the real-name reminder with locally saved text, and 1 shows a top-up amount warning whose text
 * is fetched for payAmount. newInstance must run before the fragment is created, because
 * onCreateView reads the statics it sets. onCreate fetches the RealNameCallback and
 * CallBackListener through getActivityCallback, and RealNameActivity implements both. onClick then
 * routes each button to realNameFail (-1 cancels the reminder, -2 leaves the amount warning), to
 * onAddFragment to open RealNameFragment, or to an account switch.
 */
package com.evrovan.game.user.ui.realname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.bean.GetUserCheckBean;
import com.evrovan.game.user.listener.RealNameCallback;

/**
 * 实名认证警告框界面
 */
public class NeedAuthedFragment extends BaseFragment implements
        View.OnClickListener {

    private Button realNameBtn;
    private Button realNameBtnjine;
    private TextView switch_account;
    private TextView switch_account_amount;
    private TextView backTv;
    private TextView backTvAmount;
    private Button sogou_game_sdk_btn_ok_amount;
    private TextView sogou_game_sdk_tv_title_amount;
    private TextView sogou_game_sdk_tv_context_amount;
    private TextView sogou_game_sdk_tv_title;
    private TextView sogou_game_sdk_tv_context;
    private RealNameCallback mRealNameCallback;
    private CallBackListener listener;
    /**
     * Held as statics rather than in the arguments Bundle, which newInstance leaves empty, so
     * every instance shares them and the latest newInstance call decides the mode and amount.
     */
    private static int state = 0;
    private static int payAmount;
    private static SwitchUserListener mSwitchUserListener;
    private View view;


    /**
     * stateAmount picks the layout (0 for the reminder, 1 for the amount warning). userAmount is
     * only used when state is 1, where it is passed to payAmount.
     */
    public static NeedAuthedFragment newInstance(int stateAmount, int userAmount) {
        Bundle bundle = new Bundle();
        NeedAuthedFragment fragment = new NeedAuthedFragment();
        fragment.setArguments(bundle);
        state = stateAmount;
        payAmount = userAmount;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every use below checks these for null. The RealNameCallback reference is dropped after
        // its first result, so a double tap reports only once.
        mRealNameCallback = getActivityCallback(RealNameCallback.class);
        listener = getActivityCallback(CallBackListener.class);
       getSdkConfig();
    }

    //是否显示"下次再说"按钮
    private boolean isConfig;
    /**
     * Stores the config's authOpenShow in isConfig, or false if the fetch fails. onCreateView
     * reads isConfig, so the skip link is shown only if this callback has already run with true
     * before the view is inflated.
     */
    private void getSdkConfig() {
        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(SDKInitConfig config) {
                boolean authOpenShow = config.authOpenShow;
                isConfig = authOpenShow;
            }

            @Override
            public void onGetFail(SDKInitConfig lastConfig) {
                isConfig = false;
            }
        }, false);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Any state other than 0 or 1 inflates nothing and returns a null view.
        if (state == 0)
        {
            // With authOpenShow on, the skip text is made visible. In the else branch its
            // visibility is left as the layout defines it.
            if (isConfig) {
                view = inflater
                        .inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_need_auth"),
                                container, false);
                backTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_skip"));
                backTv.setVisibility(View.VISIBLE);
                backTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the click to PVManager under the current user's host id, then
                        // sends a -1 cancel to the host.
                        PVManager.getInstance().sendPbRequest(
                                CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),
                                "shimingxinxi",
                                "shimingxinxi_xiacizaitian", "click", "");
                        if (mRealNameCallback != null) {
                            mRealNameCallback.realNameFail(-1, "退出实名认证");
                            mRealNameCallback = null;
                        }
                    }
                });
                initView(view);//防沉迷实名认证弹框界面（关闭）
                initData();
            }else {
                view = inflater
                        .inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_need_auth"),
                                container, false);
                initView(view);//防沉迷实名认证弹框界面
                initData();
            }
        }
        else if (state == 1)
        {
            view = inflater
                    .inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_pay_amount_alert"),
                            container, false);
            initViewAmount(view);//防沉迷充值金额界面
            initDataAmount();
        }
        return view;
    }


    private void initView(View view) {

        realNameBtn=(Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_ok"));
        backTv=(TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_skip"));
        switch_account=(TextView) view.findViewById(ResUtils.getId(mContext, "switch_account"));

        sogou_game_sdk_tv_title=(TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_title"));
        sogou_game_sdk_tv_context=(TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_context"));

        realNameBtn.setOnClickListener(this);
        backTv.setOnClickListener(this);
        switch_account.setOnClickListener(this);
    }

    private void initViewAmount(View view) {
        backTvAmount=(TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_skip_amount"));
        sogou_game_sdk_btn_ok_amount=(Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_ok_amount"));
        switch_account_amount=(TextView) view.findViewById(ResUtils.getId(mContext, "switch_account_amount"));

        sogou_game_sdk_tv_title_amount=(TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_title_amount"));
        sogou_game_sdk_tv_context_amount=(TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_context_amount"));

        backTvAmount.setOnClickListener(this);
        sogou_game_sdk_btn_ok_amount.setOnClickListener(this);
        switch_account_amount.setOnClickListener(this);
    }

    /**
     * Asks SogouGamePlatform for the warning text for payAmount. The title and body replace the
     * layout's text only when both are non-null, and on failure the layout text stays. The body
     * goes through Html.fromHtml, so it may carry HTML markup.
     */
    private void initDataAmount() {

        //获取充值金额提示
        SogouGamePlatform.getInstance().payAmount(payAmount,new SogouGamePlatform.SDKgetUserCheck() {
            @Override
            public void onGetSuccess(GetUserCheckBean getUserCheckBean) {
                if (getUserCheckBean.messageContent!=null && getUserCheckBean.messageTitle!=null) {
                    sogou_game_sdk_tv_title_amount.setText(getUserCheckBean.messageTitle);
                    sogou_game_sdk_tv_context_amount.setText(Html.fromHtml(getUserCheckBean.messageContent));
                }
            }

            @Override
            public void onGetFail(String msg) {
            }
        });

    }


    /**
     * Fills the reminder from the strings SPUtils holds under "messageTitle" and "messageContent",
     * so it shows whatever text was stored there earlier.
     */
    private void initData() {
        //显示本地保存的提示标题和内容
        sogou_game_sdk_tv_title.setText(SPUtils.getInstance().getString("messageTitle"));
        sogou_game_sdk_tv_context.setText(SPUtils.getInstance().getString("messageContent"));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through ResUtils on each click, so each branch compares against
        // the runtime resource id rather than a generated constant.
        int id =  v.getId();
        if (id ==  ResUtils.getId(mContext, "sogou_game_sdk_btn_ok")){//马上实名认证
            PVManager.getInstance().sendPbRequest(
                    CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),
                    "shimingxinxi",
                    "shimingxinxi_lijitianxie", "click", "");
            if (listener!=null)
            {
                // Asks the host to add RealNameFragment on top. In RealNameActivity, onAddFragment
                // calls addFragment with true.
                listener.onAddFragment(RealNameFragment.newInstance(false,0));
            }
        }else if (id == ResUtils.getId(mContext, "sogou_game_sdk_tv_skip")){//下次再提醒
            PVManager.getInstance().sendPbRequest(
                    CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),
                    "shimingxinxi",
                    "shimingxinxi_xiacizaitian", "click", "");
            // Cleared after use so the host receives at most one result from this fragment. In
            // RealNameActivity, realNameFail forwards the code to the stored caller callback and
            // finishes the activity.
            if (mRealNameCallback != null) {
                mRealNameCallback.realNameFail(-1, "退出实名认证");//-1表示实名认证取消
                mRealNameCallback = null;
            }

        }else if (id ==  ResUtils.getId(mContext, "switch_account")){
            // Closes the hosting activity and then starts the account switch. No realNameFail is
            // sent from this branch.
            getActivity().finish();
            switchUser();
        } else if (id ==  ResUtils.getId(mContext, "sogou_game_sdk_tv_skip_amount")){//充值金额警告取消 点击返回
            // -2 marks leaving the amount warning, distinct from the -1 the reminder's skip sends.
            // The close link and the OK button both send it.
            if (mRealNameCallback != null) {
                mRealNameCallback.realNameFail(-2, "退出实名认证");
                mRealNameCallback = null;
            }

        }else if (id ==  ResUtils.getId(mContext, "sogou_game_sdk_btn_ok_amount")){//充值金额警告取消 我知道啦
            if (mRealNameCallback != null) {
                mRealNameCallback.realNameFail(-2, "退出实名认证");
                mRealNameCallback = null;
            }

        }else if (id ==  ResUtils.getId(mContext, "switch_account_amount")){//立即实名认证
            // Despite its id, this link starts real-name entry, the same as sogou_game_sdk_btn_ok.
            PVManager.getInstance().sendPbRequest(
            CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),
            "shimingxinxi",
            "shimingxinxi_lijitianxie",
            "click", "");
            if (listener!=null)
            {
                listener.onAddFragment(RealNameFragment.newInstance(false, 0));
            }
        }
    }


    /**
     * Runs SogouGamePlatform's account switch and forwards success or failure to the static
     * mSwitchUserListener when it is set. The result code is logged either way.
     */
    private void switchUser(){
        SogouGamePlatform.getInstance().switchUser(mContext, new SwitchUserListener() {
            @Override
            public void switchSuccess(int code, UserInfo userInfo) {
                if (mSwitchUserListener != null) {
                    mSwitchUserListener.switchSuccess(code, userInfo);
                }
                Log.d(TAG, "switchSuccess code:"+code+ " userInfo:"+userInfo);
            }

            @Override
            public void switchFail(int code, String msg) {
                if (mSwitchUserListener != null) {
                    mSwitchUserListener.switchFail(code, msg);
                }
                Log.e(TAG, "switchFail code:"+code+" msg:"+msg);
            }
        });
    }

}
