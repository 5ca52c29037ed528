/*
 * Drives a phone-binding screen: the user types a mobile number, asks for an SMS code, then sends
 * the number and code to the user service. The position argument decides several things: where the
 * session credentials come from, whether the close icon shows, which analytics events fire, and
 * what happens after a successful bind. A java.util.Timer runs on a background thread and posts a
 * message to mHandler once a second; the handler updates the send button, so view changes stay on
 * the handler's thread. checkPhoneNum and checkCaptcha each check the input and store the cleaned
 * values in fields, and the network calls then read those fields.
 */
package com.evrovan.game.user.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.PhoneTextWatcher;
import com.evrovan.game.user.util.LoginHelper;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message code used only for countdown ticks; onDestroy removes any pending ones by this code.
     */
    private static final int MSG_WHAT_WAITING = 0x1301;
    /**
     * Values for position: LOGIN_DEFAULT is the login/register flow, with a User passed in the
     * arguments; PERSON_CENTER uses the logged-in user from UserManager and shows the close icon.
     */
    public static final int LOGIN_DEFAULT = 0;
    public static final int PERSON_CENTER = 1;
    private TextView backTv;
    private ImageView mIvClosed;
    private TextView titleTv;
    private EditText phoneNumEt;
    private EditText smsCaptchaEt;
    private Button sendSmsBtn;
    private TextView errorTv;
    private Button bindPhoneBtn;
    private User mUser;
    private CallBackListener listener;
    private String sessionKey;
    private String sgid;
    /**
     * Session credentials sent with both requests; initData fills them from the cached UserInfo or
     * from mUser, and they stay null when that source is null.
     */
    private Long userId;
    /**
     * Set by checkPhoneNum with spaces removed; sendSms, bindPhone, onBindSuccess and the success
     * screen read it from here.
     */
    private String phoneNum;
    private String smsCaptcha;
    /**
     * Countdown seconds; -1 means no countdown has started yet, startTimer resets it to 60, and
     * each handler tick decrements it.
     */
    private int second = -1;
    private Timer timer;
    private TimerTask timerTask;
    private int position;
    private UserInfo mUserInfo;
    /**
     * Built without a Looper argument, so it handles messages on the thread that constructs the
     * fragment; the timer thread posts here instead of touching the button itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_WAITING: {
                    // Trace after startTimer: second 60 shows 60, and 5 shows 05 through the 00
                    // pattern, down to 01; the next tick sees 0, re-enables the button, restores
                    // its label and cancels the timer, and the decrement then leaves second at -1.
                    if (second > 0) {
                        sendSmsBtn.setEnabled(false);
                        sendSmsBtn.setText("重新发送" + new DecimalFormat("00").format(second));
                    } else {
                        sendSmsBtn.setEnabled(true);
                        sendSmsBtn.setText("发送验证码");
                        stopTimer();
                    }
                    second--;
                }
                break;
            }
        }
    };

    /**
     * Factory without a User, so mUser stays null; outside PERSON_CENTER initData then leaves the
     * credentials null, and sendResult returns at once.
     */
    public static BindPhoneFragment newInstance(int position) {
        Bundle args = new Bundle();
        BindPhoneFragment fragment = new BindPhoneFragment();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory that also carries the User; outside PERSON_CENTER its session is used, and it is
     * handed back through sendResult and on to the success screen.
     */
    public static BindPhoneFragment getInstance(int position, User user) {
        Bundle args = new Bundle();
        BindPhoneFragment fragment = new BindPhoneFragment();
        args.putInt("position", position);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            mUser = (User) bundle.getSerializable("user");
        }
        // Every later use of listener checks it for null, so back, close and post-bind navigation
        // do nothing when it is null.
        listener = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_bind_phone"),
                container, false);
        initView(view);
        // initView must run before initListener and initData, because they use the views it looks
        // up; initData also needs position, which onCreate has already set.
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        titleTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_logo_text"));
        backTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_back_img_button"));
        mIvClosed = (ImageView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_iv_close"));
        backTv.setVisibility(View.VISIBLE);
        phoneNumEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_phone_et"));
        smsCaptchaEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_code_et"));
        sendSmsBtn = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_send_code"));
        errorTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_error_tv"));
        bindPhoneBtn = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_bind"));
        // Only the personal-center entry gets a close icon; the back control is shown in both
        // cases.
        if (position == PERSON_CENTER) {
            mIvClosed.setVisibility(View.VISIBLE);
        } else {
            mIvClosed.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        backTv.setOnClickListener(this);
        sendSmsBtn.setOnClickListener(this);
        bindPhoneBtn.setOnClickListener(this);
        mIvClosed.setOnClickListener(this);

        phoneNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // PhoneTextWatcher's own handling runs first through the super calls, before the checks
        // added here.
        phoneNumEt.addTextChangedListener(new PhoneTextWatcher(phoneNumEt) {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // This only ever enables the send button; an invalid number leaves it as it is.
                // Any error text that checkPhoneNum writes is hidden by the next line, so typing
                // never leaves a message showing.
                if (checkPhoneNum()) {
                    sendSmsBtn.setEnabled(true);
                }
                errorTv.setVisibility(View.GONE);
            }
        });

        smsCaptchaEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validates the code when the field loses focus, showing an error if it is empty.
                if (!hasFocus) {
                    checkCaptcha();
                }
            }
        });

        smsCaptchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears any earlier error as soon as the code text changes.
                errorTv.setVisibility(View.GONE);
            }
        });

    }

    private boolean checkCaptcha() {
        boolean isCaptcha = true;
        // Stores the trimmed code in smsCaptcha for bindPhone; only emptiness is checked, not
        // length or format.
        smsCaptcha = smsCaptchaEt.getEditableText().toString().trim();
        if (TextUtils.isEmpty(smsCaptcha)) {
            isCaptcha = false;
            errorTvShow(mContext.getResources().getString(
                    ResUtils.getStringId(mContext, "sogo_game_sdk_register_captcha_enter_captcha")));
        }
        return isCaptcha;
    }

    private boolean checkPhoneNum() {
        boolean isMobile = false;
        phoneNum = phoneNumEt.getEditableText().toString().trim();
        // Inner spaces are removed as well, so '123 4567' becomes 1234567 before validation.
        phoneNum = phoneNum.replace(" ", "");
        // Empty and malformed input get different messages; both return false, and phoneNum still
        // holds the cleaned text.
        if (TextUtils.isEmpty(phoneNum)) {
            errorTvShow(mContext.getResources().getString(
                    ResUtils.getStringId(mContext, "sogo_game_sdk_input_phone_num_please")));
        } else if (!LoginHelper.isMobile(phoneNum)) {
            errorTvShow(mContext.getResources().getString(
                    ResUtils.getStringId(mContext, "sogo_game_sdk_input_valid_phone_num")));
        } else {
            isMobile = true;
        }
        return isMobile;
    }

    private void errorTvShow(String msg) {
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(msg);
    }

    private void initData() {
        titleTv.setText(ResUtils.getStringId(mContext, "sogo_game_sdk_bind_phone_title"));
        mUserInfo = UserManager.getInstance().getUserInfo();
        if (position == PERSON_CENTER) {
            if (mUserInfo != null) {
                sessionKey = mUserInfo.getSessionKey();
                sgid = mUserInfo.getSgid();
                userId = mUserInfo.getUserId();
            }
        } else {
            if (mUser != null) {
                sessionKey = mUser.getSessionKey();
                sgid = mUser.getSgid();
                userId = mUser.getUserId();
            }
        }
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
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        stopTimer();
        // A tick that the timer thread queued before the cancel would still run and touch
        // sendSmsBtn, so pending messages are dropped too.
        mHandler.removeMessages(MSG_WHAT_WAITING);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // View ids are resolved by resource name at runtime through ResUtils, so the handler uses
        // a chain of comparisons rather than a switch.
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_back_img_button")) {
            if (null != listener) {
                // Back hands the user to the target fragment before navigating; when there is no
                // listener, neither step happens.
                sendResult(Activity.RESULT_OK);
                listener.onBackPress();
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_send_code")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "bangdingshoujihao",
                    "bangdingshoujihao_yanzhengma", "click", "");
            sendSms();
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_bind")) {
            // Only the analytics event depends on position here; bindPhone chooses the path taken
            // after success.
            if (position == LOGIN_DEFAULT) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "dlzc_register_account",
                        "dlzc_bind_mobile", "click",
                        "btn_bind_mobile");
            } else if (position == PERSON_CENTER) {
                PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo), "bangdingshoujihao",
                        "bangdingshoujihao_bangding", "click", "");
            }
            bindPhone();
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_iv_close")) {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    private void sendResult(int resultCode) {
        // Nothing is delivered without a target fragment or a User, and PERSON_CENTER never
        // delivers; the target's onActivityResult is called directly with the given result code.
        if (getTargetFragment() == null || mUser == null) {
            return;
        }
        if (position != PERSON_CENTER) {
            Intent intent = new Intent();
            intent.putExtra("user", mUser);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }

    }

    private void startTimer() {
        // Reset before stopTimer, so a restart in the middle of a countdown begins again at 60;
        // stopTimer cancels any old timer so two never tick at once.
        second = 60;
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_WHAT_WAITING);
            }
        };
        // The first tick runs at once and then every 1000 ms, so the button shows 60 right after a
        // successful send.
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTimer() {
        // The null checks let this run when no timer exists, as happens from onDestroy, or from a
        // handler tick after the timer was already cancelled.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void sendSms() {
        // No request is made for an empty or malformed number; the error from checkPhoneNum stays
        // visible.
        if (checkPhoneNum()) {
            UserServerServiceClient.getUserService().sendBindPhoneSMS(phoneNum, sessionKey, sgid, userId)
                    .enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                        @Override
                        public void onResponse(JsonDataBaseResponse<Object> resp) {
                            if (resp != null) {
                                int status = resp.getCode();
                                // Code 0 means success and starts the countdown; any other code
                                // shows the server's message, and a null response or a transport
                                // failure shows the network error string.
                                if (status == 0) {
                                    startTimer();
                                    ToastUtil.showShortMessage("验证码发送成功");
                                } else {
                                    errorTvShow(resp.getMsg());
                                }
                            } else {
                                errorTvShow(mContext.getResources().getString(
                                        ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            errorTvShow(mContext.getResources().getString(
                                    ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));
                        }
                    });
        }
    }

    private void bindPhone() {
        // Short-circuit: with a bad number the captcha is never read, so only the phone error
        // shows.
        if (checkPhoneNum() && checkCaptcha()) {
            UserServerServiceClient.getUserService().bindPhone(smsCaptcha, phoneNum, sessionKey, sgid, userId)
                    .enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                        @Override
                        public void onResponse(JsonDataBaseResponse<Object> resp) {
                            if (resp != null) {
                                int status = resp.getCode();
                                if (status == 0) {
                                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserInfo),
                                            "bangdingshoujihao",
                                            "bangdingshoujihao_succ");
                                    // PERSON_CENTER updates the cached profile and goes back; the
                                    // login flow instead replaces this screen with the success
                                    // fragment, passing the number and mUser.
                                    if (position == PERSON_CENTER) {
                                        ToastUtil.showShortMessage("绑定成功");
                                        onBindSuccess();
                                        if (listener != null) {
                                            listener.onBackPress();
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onReplaceFragment(BindPhoneSuccessFragment.newInstance(phoneNum, mUser, LOGIN_DEFAULT));
                                        }
                                    }
                                } else {
                                    errorTvShow(resp.getMsg());
                                }
                            } else {
                                errorTvShow(mContext.getResources().getString(
                                        ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            errorTvShow(mContext.getResources().getString(
                                    ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));
                        }
                    });
        }

    }

    private void onBindSuccess() {
        // Expects a logged-in UserInfo; its JSON profile string gets secMobile set to the bound
        // number and is stored back.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String userInfoString = userInfo.getUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(userInfoString);
            jsonObject.put("secMobile", phoneNum);
            userInfo.setUserInfo(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
