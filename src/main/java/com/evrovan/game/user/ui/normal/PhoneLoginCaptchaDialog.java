/*
 * Dialog that asks the user to type a picture captcha, used in three flows chosen by the from
 * code: phone login (which sends an SMS code), account register and account login. The factories
 * store the flow, captcha url, token and either the phone number or the username and password in
 * the arguments, and put the listener in a static field. onCreate reads the arguments back. The
 * image loads when the view is built. A tap on it, or a failed attempt, fetches a new url and
 * token and posts RELOAD_CAPTCHA to show them. The confirm button sends the typed answer with the
 * current token to the SMS request or to the register callback.
 */
package com.evrovan.game.user.ui.normal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.game.common.base.BaseDialogFragment;
import com.evrovan.game.common.bean.CaptchaBean;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.user.bean.SMSCaptchaBean;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.GetCaptchaListener;
import com.evrovan.game.user.listener.RegisterDialogCallback;
import com.evrovan.game.user.listener.RegisterListener;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;

public class PhoneLoginCaptchaDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText InputcaptchaEt;// 验证码
    private ImageView captchaIv; // 加载验证码
    private TextView errorTv; // 错误textview
    private TextView sureBtn; //发送短信按钮
    private String phoneNum;//手机号码

    /**
     * Replaced each time a new captcha arrives, so the confirm button always sends the token that
     * matches the image shown.
     */
    private String captchaToken;//验证码标识
    private String captchaUrl; // 验证码的地址
    private String mUserName;
    private String mPassword;
    private String captcha;
    /**
     * One of FROM_PHONE_LOGIN, FROM_REGISTER or NORMAL_LOGIN. With any other value, neither the
     * image nor the confirm button does anything.
     */
    private int from;
    /**
     * The listeners are static, not stored in the Bundle. Each factory call replaces the listener
     * set by any earlier instance, and onDestroy clears the one its flow used.
     */
    private static SendSMSListener smsListener;
    private static RegisterDialogCallback mRegisterDialogCallback;
    /**
     * Becomes true only on a code 0 SMS reply, and onDestroy reads it to choose the result to
     * report.
     */
    private boolean isSendSMS;
    private static final int RELOAD_CAPTCHA = 0;
    public static final int FROM_PHONE_LOGIN = 11;
    public static final int FROM_REGISTER = 12;
    public static final int NORMAL_LOGIN = 13;

    public PhoneLoginCaptchaDialog() {

    }

    /**
     * Built with the Looper of the thread that creates the dialog. Network callbacks post
     * RELOAD_CAPTCHA here, so LoadCaptcha and its view updates run on that thread rather than
     * inside the callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case RELOAD_CAPTCHA:
                    LoadCaptcha();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Factory for the phone flow. Pass FROM_PHONE_LOGIN as from: only then is the phone number
     * read back, and only then does onDestroy report to the SMS listener.
     */
    public static PhoneLoginCaptchaDialog newInstance(String captchaUrl, String captchaToken, String phone, int from, SendSMSListener listener) {
        smsListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("url", captchaUrl);
        bundle.putString("captchaToken", captchaToken);
        bundle.putString("phoneNum", phone);
        bundle.putInt("from", from);
        PhoneLoginCaptchaDialog fragment = new PhoneLoginCaptchaDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for the register and login flows. from must be FROM_REGISTER or NORMAL_LOGIN, or the
     * username and password are not read back and the callback is never used.
     */
    public static PhoneLoginCaptchaDialog getInstance(String username, String password, String captchaUrl, String captchaToken, int from, RegisterDialogCallback registerListener) {
        mRegisterDialogCallback = registerListener;
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        bundle.putString("url", captchaUrl);
        bundle.putString("captchaToken", captchaToken);
        bundle.putInt("from", from);
        PhoneLoginCaptchaDialog phoneLoginCaptchaDialog = new PhoneLoginCaptchaDialog();
        phoneLoginCaptchaDialog.setArguments(bundle);
        return phoneLoginCaptchaDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            initArguments(bundle);
        }
    }

    /**
     * Only the fields of the chosen flow are filled. The others stay null.
     */
    private void initArguments(Bundle bundle) {
        from = bundle.getInt("from");
        captchaUrl = bundle.getString("url");
        captchaToken = bundle.getString("captchaToken");
        if (from == FROM_PHONE_LOGIN) {
            phoneNum = bundle.getString("phoneNum");
        } else if (from == FROM_REGISTER || from == NORMAL_LOGIN) {
            mUserName = bundle.getString("username");
            mPassword = bundle.getString("password");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by resource name at runtime instead of through a generated R id.
        View view = inflater.inflate(ResUtils.getLayoutId(mActivity, "sogo_game_sdk_dialog_phone_login_captcha"), container, false);
        // initView goes first because initData and initListener use its views. Its LoadCaptcha
        // clears the input before the text watcher is attached.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        InputcaptchaEt = (EditText) view.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_phone_login_et"));
        if (from == FROM_PHONE_LOGIN) {
            // The phone flow expects a numeric captcha, so a number keypad is shown.
            InputcaptchaEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        captchaIv = (ImageView) view.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_chaptcha_img"));
        errorTv = (TextView) view.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_captcha_error"));
        sureBtn = (TextView) view.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_phone_login_chatpcha_btn"));
        LoadCaptcha();
    }

    private void initData() {
        captchaIv.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    /**
     * An empty url asks for a new captcha as a tap on the image does: the phone flow through the
     * SMS request, the others through the register callback. Success posts RELOAD_CAPTCHA and
     * comes back here with the url set. The input is cleared on every load, so an old answer is
     * never sent with a new token.
     */
    private void LoadCaptcha() {
        if (TextUtils.isEmpty(captchaUrl)) {
            clickCaptchaImg();
        } else {
            ImageLoader.getInstance().displayImage(captchaUrl, captchaIv);
        }
        // Clearing goes through the text watcher once it is attached, so any error message is
        // hidden as well.
        InputcaptchaEt.setText(null);
    }

    private void initListener() {
        InputcaptchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error text.
                errorTv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == ResUtils.getId(mActivity, "sogo_game_sdk_chaptcha_img")) {
            clickCaptchaImg();
        } else if (vid == ResUtils.getId(mActivity, "sogo_game_sdk_phone_login_chatpcha_btn")) {
            clickSureBtn();
        }
    }

    /**
     * The phone flow asks for the SMS with no captcha or token, and a code 6 reply supplies a new
     * image. The other flows ask the register callback.
     */
    private void clickCaptchaImg() {
        if (from == FROM_PHONE_LOGIN) {
            sendPhoneSMS(null, null);
        } else if (from == FROM_REGISTER || from == NORMAL_LOGIN) {
            registerRefreshCaptcha();
        }
    }

    /**
     * Needs the static callback set by getInstance and not yet cleared by onDestroy. A null bean
     * in the success callback changes nothing.
     */
    private void registerRefreshCaptcha() {
        mRegisterDialogCallback.refreshCaptcha(new GetCaptchaListener() {
            @Override
            public void getCaptchaSucc(CaptchaBean captchaBean) {
                if (captchaBean != null) {
                    captchaUrl = captchaBean.url;
                    captchaToken = captchaBean.captchaId;

                    mHandler.sendEmptyMessage(RELOAD_CAPTCHA);
                }
            }

            @Override
            public void getCaptchaFail(int code, String message) {
                // If the server gives no message, a local failure string is shown instead.
                ToastUtil.showShortMessage(TextUtils.isEmpty(message) ? ResourceUtil.getString(ResUtils.getStringId(mActivity, "sogo_game_sdk_cpatcha_fail")) : message);
            }
        });
    }

    private void clickSureBtn() {
        // Spaces are trimmed, so input made only of spaces counts as empty and is not sent.
        captcha = InputcaptchaEt.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(captcha)) {
            if (from == FROM_PHONE_LOGIN) {
                sendPhoneSMS(captcha, captchaToken);
            } else if (from == FROM_REGISTER) {
                register(captcha, captchaToken);
            } else if (from == NORMAL_LOGIN) {
                normalLogin(captcha, captchaToken);
            }
        } else {
            ToastUtil.showShortMessage("请输入验证码");
        }
    }

    /**
     * Success is left to the caller's own flow. Failure fetches a new captcha and shows the server
     * message, or a network error text when that message is empty.
     */
    private void normalLogin(String captcha, String captchaToken) {
        mRegisterDialogCallback.login(captcha, captchaToken, new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {

            }

            @Override
            public void loginFail(int code, String msg) {
                registerRefreshCaptcha();
                ToastUtil.showShortMessage(TextUtils.isEmpty(msg) ? ResourceUtil.getString(ResUtils.getStringId(mActivity, "sogo_game_sdk_get_network_fail")) : msg);

            }
        });
    }

    /**
     * Same pattern as normalLogin: a failed register asks for a new captcha and shows a toast.
     */
    private void register(String captcha, String captchaToken) {
        mRegisterDialogCallback.register(captcha,captchaToken, new RegisterListener() {
            @Override
            public void registerSuccess() {

            }

            @Override
            public void registerFail(int code, CaptchaBean captchaBean, String msg) {
                registerRefreshCaptcha();
                ToastUtil.showShortMessage(TextUtils.isEmpty(msg) ? ResourceUtil.getString(ResUtils.getStringId(mActivity, "sogo_game_sdk_get_network_fail")) : msg);
            }
        });
    }

    /**
     * Called with null and null from an image tap or a 1041 reply, and with the typed answer and
     * token from the confirm button.
     */
    private void sendPhoneSMS(String captchaStr, String captchaId) {
        UserServerServiceClient.getUserService().sendPhoneLoginSmsCaptcha(
                phoneNum,
                captchaStr,
                captchaId

        ).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
            @Override
            public void onResponse(JsonDataBaseResponse<Object> baseResponse) {
                if (baseResponse != null) {
                    switch (baseResponse.getCode()) {
                        case 0: {
                            // Set before dismiss, so the onDestroy that follows reports success.
                            isSendSMS = true;
                            dismiss();
                            break;
                        }
                        // Code 6 means a picture captcha is needed.
                        case 6: {
                            // 需要图形验证码，刷新后重新加载
                            if (baseResponse.getData() != null) {
                                // getData is typed Object, so it is written back to JSON and
                                // parsed as SMSCaptchaBean to reach the url and token.
                                Gson gson = new GsonBuilder().create();
                                SMSCaptchaBean smsCaptchaBean = gson.fromJson(gson.toJson(baseResponse.getData()), SMSCaptchaBean.class);
                                captchaUrl = smsCaptchaBean.url;
                                captchaToken = smsCaptchaBean.captchaToken;
                                mHandler.sendEmptyMessage(RELOAD_CAPTCHA);
                            }
                            break;
                        }
                        // After the message is shown, the SMS is requested again with no captcha,
                        // just as a tap on the image does.
                        case 1041: {
                            ToastUtil.showShortMessage(baseResponse.getMsg());
                            sendPhoneSMS(null, null);
                            break;
                        }
                        // Any other code shows the server message, and the dialog stays open for
                        // another try.
                        default:
                            ToastUtil.showShortMessage(baseResponse.getMsg());
                            break;
                    }
                } else {
                    // A null response is treated as a network failure.
                    ToastUtil.showShortMessage(ResourceUtil.getString(ResUtils.getStringId(mActivity, "sogo_game_sdk_get_network_fail")));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.showShortMessage(ResourceUtil.getString(ResUtils.getStringId(mActivity, "sogo_game_sdk_get_network_fail")));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * In the phone flow, exactly one result is reported on destroy. It is success only if a code 0
     * reply was seen; any other way of closing, such as back or cancel, reports failure.
     * smsListener must not be null in this flow. The static listener of the flow is then let go.
     */
    @Override
    public void onDestroy() {
        if (from == FROM_PHONE_LOGIN) {
            if (isSendSMS) {
                smsListener.sendSMSSuccess();
            } else {
                smsListener.sendSMSFail();
            }
            smsListener = null;
        } else if (from == FROM_REGISTER) {
            // The register and login flows report nothing here. They only drop the static callback
            // so it is not kept after the dialog.
            mRegisterDialogCallback = null;
        } else if (from == NORMAL_LOGIN) {
            mRegisterDialogCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Receives one call per phone-flow dialog, from onDestroy.
     */
    public interface SendSMSListener {
        void sendSMSSuccess();

        void sendSMSFail();

    }
}
