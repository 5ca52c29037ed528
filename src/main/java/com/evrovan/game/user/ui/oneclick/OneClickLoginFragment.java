/*
 * Runs a one-click, SMS-based login inside the hosting activity. A click first asks for the
 * SEND_SMS permission; phoneLogin then checks the protocol checkbox and the SIM, fetches a
 * receiver number and sends an SMS, with a 15000 ms timeout queued on mHandler. When the send
 * succeeds, pollingPhoneLogin asks the server about the same message text about once a second for
 * up to 15000 ms. Returned credentials go to login(), and its success is passed to the activity's
 * UserLoginListener. Some failures end with a toast; others hand control to the activity's normal
 * login through OneClickActivityCallback.
 */
package com.evrovan.game.user.ui.oneclick;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.bean.SMSReceiverNumberBean;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.sdk.dialog.AppSettingsDialog;
import com.evrovan.game.sdk.rxpermission.RxPermissions;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.bean.OneClickLoginRegisterBean;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.GetNumberCallback;
import com.evrovan.game.user.listener.OneClickLoginRegisterCallback;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.util.LoginHelper;

import io.reactivex.functions.Consumer;

public class OneClickLoginFragment extends BaseFragment implements View.OnClickListener {

    private Button mOneClickButtton;
    private CheckBox mProtoclCheckbox;
    private TextView mServiceProtocol;
    private TextView mPrivacyProtocol;
    private TextView mNormalLoginButton;
    /**
     * Starts true to match setChecked(true) in initView. The checkbox listener keeps it in sync,
     * and phoneLogin refuses to go on while it is false.
     */
    private boolean mIsProtocolChecked = true;
    private UserLoginListener mUserLoginListener;
    /**
     * Created lazily on the first checkSmsPermission call, then reused for later clicks.
     */
    private RxPermissions rxPermissions;
    /**
     * Built once on the first phoneLogin and reused for every later attempt. It receives the
     * sent-SMS result broadcast that LoginHelper.sendSMS is given.
     */
    private BroadcastReceiver mSMSReceiver;

    private String[] mPermissions = new String[]{
            android.Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
    };
    public static final int CODE = 1;
    /**
     * Set just after sendSMS. It lets unRegisterReceiver skip receivers that were never
     * registered, because Android's unregisterReceiver throws IllegalArgumentException for those.
     */
    private boolean isReceiverRegistered;// 验证该广播接收器是否被注销
    /**
     * Start of the 15000 ms window that pollingPhoneLogin checks on each round.
     */
    private long pollingStartStamp;
    private static final int MESSAGE_CHECK_RESULT = 100;
    /**
     * The send timeout, posted 15000 ms after sendSMS. The receiver removes it when the send
     * result arrives; if it fires first, the attempt ends through failedByPhoneLogin.
     */
    private static final int MESSAGE_HIDE_LOGIN = 4113;
    private String smsNum = null;// 短信发送号码
    private String smsMessage;// 短信内容


    public static OneClickLoginFragment newInstance() {
        return new OneClickLoginFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement UserLoginListener, or this cast throws
        // ClassCastException. The final login success is forwarded to it.
        mUserLoginListener = (UserLoginListener) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_oneclick_login_fragment"), container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mOneClickButtton = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_one_click_login"));
        mProtoclCheckbox = (CheckBox) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_reg_mobile_agree_btn_main"));
        mServiceProtocol = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_reg_mobile_protocol_text"));
        mPrivacyProtocol = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_reg_privacy_agreement"));
        mNormalLoginButton = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_other_login"));
        mOneClickButtton.setOnClickListener(this);
        mServiceProtocol.setOnClickListener(this);
        mPrivacyProtocol.setOnClickListener(this);
        mNormalLoginButton.setOnClickListener(this);
        mProtoclCheckbox.setChecked(true);
        mProtoclCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.d(TAG, "onCheckedChanged:" + (isChecked ? "is Checked" : "not Checked"));
                mIsProtocolChecked = isChecked;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dengluzhuche", "denglu_yijiandenglu", "framelayout_show", "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters while stopped. A send result that arrives later is not delivered, so the
        // pending MESSAGE_HIDE_LOGIN ends the attempt as failed.
        unRegisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending send timeout or poll would otherwise run on the gone fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only starts the permission request; phoneLogin runs from the permission callback.
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_one_click_login")) {// 一键登录按钮
            checkSmsPermission();
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_reg_mobile_protocol_text")) {// 协议
            LoginHelper.jumpToProtocolWeb(mContext, "星辰服务使用协议", "http://mobile-games.example/html/protocal/index.html");
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_reg_privacy_agreement")) {   //隐私权协议
            LoginHelper.jumpToProtocolWeb(mContext, "隐私协议", "http://corp.example/private.html?client_id=YOUR_CLIENT_ID");
        }
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_other_login")) {// 切换到常规登录按钮
            showNormalLogin(null);
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dengluzhuche", "yijiandenglu_qitadenglu", "click", "");
        }
    }

    private void phoneLogin() {
        Logger.d(TAG, "on phoneLogin");
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dengluzhuche", "yijiandenglu_yijiandenglu", "click", "");
        // Both checks come before the loading dialog is shown, so these early returns leave no
        // dialog to dismiss.
        if (!mIsProtocolChecked) {// 未勾选协议
            ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogo_game_sdk_check_sogou_user_protocal"));
            return;
        }
        if (!GameUtils.existSim()) {
            // 没有检测到sim
            ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogou_game_sdk_no_sim"));
            return;
        }

        LoadingDialogHelper.show(getFragmentManager(), ResourceUtil.getString(ResUtils.getStringId(mContext, "sogou_game_sdk_account_creating")), "");
        if (mSMSReceiver == null) {
            mSMSReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A result arrived, so the 15 s send timeout must not also report failure.
                    mHandler.removeMessages(MESSAGE_HIDE_LOGIN);
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // 短信发送成功
                            polling();
                            break;
                        default:
                            // 短信发送失败
                            failedByPhoneLogin();
                            break;
                    }
                    // Unregisters after either outcome, so the next attempt's sendSMS can register
                    // the same receiver again.
                    unRegisterReceiver();
                }
            };
        }
        LoginHelper.getResNumber(new GetNumberCallback() {
            @Override
            public void getNumberSuccess(SMSReceiverNumberBean bean) {
                // An empty number from the server falls back to a fixed receiver number.
                if (TextUtils.isEmpty(bean.num)) {
                    smsNum = "1069000000000000";
                } else {
                    smsNum = bean.num;
                }
                if (!TextUtils.isEmpty(String.valueOf(bean.currentTime))) {
                    // The message text is kept in smsMessage because pollingPhoneLogin sends that
                    // same text to ask the server for the result.
                    smsMessage = LoginHelper.getIMSI(mContext, bean.currentTime);
                    LoginHelper.sendSMS(mContext, smsNum, smsMessage, mSMSReceiver);
                    isReceiverRegistered = true;
                    mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_LOGIN, 15000);
                }
            }

            @Override
            public void getNumberFail(int code, String msg) {
                failedByPhoneLogin();
            }
        });


    }

    private void failedByPhoneLogin() {
        LoadingDialogHelper.dismiss();
        ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogo_game_sdk_one_click_login_fail"));
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * dispatchMessage is overridden, so every posted message is routed through this switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CHECK_RESULT:
                    pollingPhoneLogin();
                    break;
                case MESSAGE_HIDE_LOGIN:
                    failedByPhoneLogin();
                    break;
            }
        }
    };

    /**
     * Resets the window each time a send succeeds, so each attempt gets its own 15000 ms of
     * polling.
     */
    private void polling() {
        pollingStartStamp = System.currentTimeMillis();
        pollingPhoneLogin();
    }

    private void pollingPhoneLogin() {
        // With polling starting at t=0, a check due at about 14.8 s still calls the server. One
        // due at about 15.2 s fails instead. Rounds are 1000 ms apart plus each request's own
        // time.
        if (System.currentTimeMillis() - pollingStartStamp <= 15000) {
            LoginHelper.checkOneClickLoginRegisterResult(smsMessage, new OneClickLoginRegisterCallback() {
                @Override
                public void registerSucc(OneClickLoginRegisterBean bean) {
                    login(bean.email, bean.password);
                }

                @Override
                public void registerFail(int code, String msg) {
                    switch (code) {
                        // The result is not ready yet. Another check is queued after 1000 ms, and
                        // the window test above decides whether it still runs.
                        case 99999://轮询
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_RESULT, 1000);
                            break;
                        // For these codes, a toast is shown and the normal login opens with the
                        // server's msg as the user name. Any other code opens it with no name.
                        case 1004: //手机号已被绑定
                        case 1005:
                        case 1012:
                            ToastUtil.showShortMessage(ResUtils.getStringId(mContext, "sogo_game_sdk_bind_phone_existed"));
                            showNormalLogin(msg);
                            break;
                        default:
                            showNormalLogin(null);
                            break;
                    }
                }
            });
        } else {
            failedByPhoneLogin();
        }
    }

    private void login(String email, String password) {
        // Replaces the account-creating dialog text. It is dismissed after a success here, or
        // through failedByPhoneLogin on failure.
        LoadingDialogHelper.show(getFragmentManager(), email, "登录中……");
        LoginHelper.loginToServer(getActivity(), email, password, null, null, new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dengluzhuche", "denglu_yijiandenglu", "click", "login_succ");
                // Hands the logged-in user to the host activity, which reports it and finishes.
                mUserLoginListener.loginSuccess(code, user);
                LoadingDialogHelper.dismiss();
            }

            @Override
            public void loginFail(int code, String msg) {
                failedByPhoneLogin();
            }
        });
    }

    /**
     * Dismisses any loading dialog before handing over. If no OneClickActivityCallback is found,
     * the flow simply stops here.
     */
    private void showNormalLogin(String userName) {
        Logger.d(TAG, "showNormalLogin");
        LoadingDialogHelper.dismiss();
        OneClickActivityCallback callback = getActivityCallback(OneClickActivityCallback.class);
        if (callback != null) {
            callback.showNormalLogin(userName);
        }
    }


    /**
     * The flag is cleared even when nothing was registered, so repeated calls from the receiver
     * and from onStop do no harm.
     */
    private void unRegisterReceiver() {
        if (isReceiverRegistered) {
            mContext.unregisterReceiver(mSMSReceiver);
        }

        isReceiverRegistered = false;
    }

    /**
     * Must be implemented by the hosting activity, which opens the regular login screen, prefilled
     * with userName when it is not null.
     */
    public interface OneClickActivityCallback {
        void showNormalLogin(String userName);
    }


    /**
     * Gate for the whole flow. It asks only for SEND_SMS. When granted, phoneLogin runs unless the
     * click repeats too quickly; when denied, the settings dialog is shown and no login is tried.
     */
    public void checkSmsPermission() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(getActivity());
        }
        rxPermissions.request(Manifest.permission.SEND_SMS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            if (!GameUtils.isFastClick(500)) { // 500ms内不能重复点
                                // 权限已授予，继续后面的方法
                                phoneLogin();
                            }
                        } else {
                            // Points the user to the app settings to grant the permission by hand;
                            // this click ends here.
                            new AppSettingsDialog.Builder(getActivity())
                                    .build()
                                    .show();
                        }
                    }
                });
    }
}
