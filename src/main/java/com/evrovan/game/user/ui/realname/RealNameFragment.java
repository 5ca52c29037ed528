/*
 * Shows a real-name verification form (name, document number, phone number, agreement checkbox)
 * and submits it to the user service. onCreate reads the launch arguments and the activity
 * callbacks, then onCreateView inflates the layout and wires the views, click handlers and field
 * listeners in that order. Each field is checked when it loses focus, and any edit hides the
 * shared error line. On submit, the four checks run in sequence and the request is sent only if
 * all pass. A successful reply stores a verified flag, may start an under-age service, and then
 * either returns to the personal center or reports success through RealNameCallback.
 */
package com.evrovan.game.user.ui.realname;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.AgeUtils;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.StringUtil;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.listener.RealNameCallback;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.PhoneTextWatcher;
import com.evrovan.game.user.ui.normal.PreventAddictionService;
import com.evrovan.game.user.util.LoginHelper;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view registered in initData, telling them apart by comparing
 * the view id with ids looked up by resource name.
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values for position, which decide what happens on close and after a successful submit. Only
     * PERSONAL_CENTER and REALNAME_PAY are compared, so 0 or any other value takes the default
     * path.
     */
    public static final int POSITION_DEFAULT = 0;
    public static final int PERSONAL_CENTER = 1;
    public static final int REALNAME_PAY = 2;
    /**
     * Read from the arguments in onCreate; when true, initView shows the close button and the tip
     * and hides the back button.
     */
    private boolean mIsAuthForce;//实名认证是否必须
    private TextView backtv;
    private TextView titleTv;
    private ImageView closeBtn;
    private EditText realNameEt, documentNumberEt, phoneNumEt;
    private TextView errorTv;
    private Button realNameBtn;
    private TextView protocolText;
    private TextView privacyAgreement;
    private TextView noRealNameTip;
    private CheckBox sogou_game_sdk_agree_btn;
    /**
     * Filled by the check methods from the trimmed field text. The submit request sends these
     * cached values, so each check must run before the request is built.
     */
    private String realName, phoneNum, documentNumber;
    /**
     * Stays 0 (the default path) when the fragment has no arguments.
     */
    private int position = 0;
    /**
     * Set asynchronously from the init config, and falls back to true when the config cannot be
     * fetched.
     */
    private boolean isAuthMoneyNeed;
    private CommitAuthListener commitAuthListener;

    private CallBackListener listener;

    /**
     * Cleared after the first report, so the activity hears success or failure at most once per
     * fragment.
     */
    private RealNameCallback mRealNameCallback;

    /**
     * Stores both values in the arguments Bundle rather than in fields, so Android can restore
     * them when it recreates the fragment.
     */
    public static RealNameFragment newInstance(boolean isAuthForce, int position) {
        Bundle bundle = new Bundle();
        RealNameFragment fragment = new RealNameFragment();
        bundle.putBoolean("isAuthForce", isAuthForce);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either callback may be null; every use below checks for null first.
        mRealNameCallback = getActivityCallback(RealNameCallback.class);
        listener = getActivityCallback(CallBackListener.class);
        Bundle argument = getArguments();
        if (argument != null) {
            position = argument.getInt("position");
            // Defaults to false when the key is missing.
            mIsAuthForce = argument.getBoolean("isAuthForce", false);
        }

        // Started before any view exists; the result only updates isAuthMoneyNeed.
        getAuthMoneyNeed();
    }

    private void getAuthMoneyNeed() {
        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(SDKInitConfig config) {
                boolean authMoneyNeed = config.authMoneyNeed;
                isAuthMoneyNeed = authMoneyNeed;
            }

            @Override
            public void onGetFail(SDKInitConfig lastConfig) {
                // lastConfig is ignored here, and the flag is forced to true.
                isAuthMoneyNeed = true;
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by name at run time through ResUtils, not through a generated
        // R constant.
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_real_name"), container, false);
        // initView must run first, because initData and initListener use the view fields it
        // assigns.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(final View view) {
        backtv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_back_img_button"));
        titleTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_logo_text"));
        closeBtn = (ImageView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_iv_close"));
        realNameEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_real_name_et"));
        documentNumberEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_document_number_et"));
        phoneNumEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_phone_number_et"));
        errorTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_real_name_error_info_tv"));
        realNameBtn = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_real_name_submit_btn"));
        protocolText = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_real_name_protocol_text"));
        privacyAgreement = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_real_name_privacy_agreement"));
        noRealNameTip = (TextView) view.findViewById(ResUtils.getId(mContext, "no_real_name_tip"));
        sogou_game_sdk_agree_btn = (CheckBox) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_agree_btn"));
        if (mIsAuthForce) {
            closeBtn.setVisibility(View.VISIBLE);
            backtv.setVisibility(View.GONE);
            noRealNameTip.setVisibility(View.VISIBLE);
        } else {
            backtv.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.GONE);
            noRealNameTip.setVisibility(View.GONE);
        }
    }

    private void initData() {
        backtv.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        realNameBtn.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        privacyAgreement.setOnClickListener(this);
        // The title is set in code, overriding whatever the layout holds.
        titleTv.setText("实名信息");
    }

    private void initListener() {
        realNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus validates the field and may show an error. Gaining focus only sends
                // a click analytics event.
                if (!hasFocus) {
                    checkRealName();
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "shimingxinxi", "shimingxinxi_realname_edittext", "click", "");
                }
            }
        });
        realNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // errorTv is shared by all fields, so typing in any field also hides an error
                // raised by another field or by the agreement check.
                errorTv.setVisibility(View.INVISIBLE);
            }
        });
        documentNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // checkDocumentNumber declares ParseException, so the listener has to catch it
                    // and just prints the trace.
                    try {
                        checkDocumentNumber();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "shimingxinxi", "shimingxinxi_document_number_edittext", "click", "");
                }
            }
        });
        documentNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                errorTv.setVisibility(View.INVISIBLE);
            }
        });
        phoneNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    checkPhoneNum();
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "shimingxinxi", "shimingxinxi_phone_munber_edittext", "click", "");
                }
            }
        });
        // The overrides call super first, so PhoneTextWatcher keeps its own handling before the
        // error line is hidden.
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
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                errorTv.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A single error line serves the whole form, so each new message replaces the previous one.
     */
    private void showErrorText(String error) {
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(error);
    }

    private boolean checkPhoneNum() {
        // Spaces are removed both at the ends and inside the text. For example, " 123 4567 8901 "
        // becomes "12345678901" before the empty and StringUtil.isMobile checks.
        phoneNum = phoneNumEt.getEditableText().toString().trim();
        phoneNum = phoneNum.replace(" ", "");
        if (TextUtils.isEmpty(phoneNum)) {
            showErrorText("请输入您的手机号!");
            return false;
        } else if (!StringUtil.isMobile(phoneNum)) {
            showErrorText("手机号格式非法!");
            return false;
        }
        return true;
    }

    private boolean checkDocumentNumber() throws ParseException {
        documentNumber = documentNumberEt.getEditableText().toString().trim();
        // Any non-empty trimmed text passes; no length or format check happens here.
        if (documentNumber != null && documentNumber.length() != 0) {
            return true;
        } else {
            showErrorText("请输入证件号");
            return false;
        }
    }

    private boolean checkRealName() {
        realName = realNameEt.getEditableText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            showErrorText("请输入您的名字!");
            return false;
        }
        return true;
    }

    /**
     * Runs last in the submit chain, so its message appears only when the three field checks
     * passed.
     */
    private boolean checkAgreement() {
        boolean is_checked = sogou_game_sdk_agree_btn.isChecked();
        if (!is_checked) {
            showErrorText("请阅读用户协议并勾选!");
            return false;
        }
        return true;
    }

    /**
     * Does nothing once a result has already been reported, because the callback is nulled after
     * the first call.
     */
    private void realNameFail(int code, String cause) {
        if (mRealNameCallback != null) {
            mRealNameCallback.realNameFail(code, cause);
            mRealNameCallback = null;
        }

    }

    private void realNameSucc() {
        if (mRealNameCallback != null) {
            mRealNameCallback.realNameSuccess();
            mRealNameCallback = null;
        }
    }

    /**
     * Compared with 1 after a successful submit; only then is a birth date read from the document
     * number.
     */
    private int documentType = 1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_back_img_button")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "shimingxinxi", "shimingxinxi_back", "click", "");
            if (listener != null) {
                listener.onBackPress();
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_iv_close")) {
            // The toast and analytics event fire on every close. From the personal center the
            // screen just finishes; from any other entry the callback gets code -1.
            ToastUtil.showLongMessage("取消实名认证");
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "shimingxinxi", "shimingxinxi_back", "click", "");
            if (position == PERSONAL_CENTER) {
                //个人中心入口，直接关闭
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                realNameFail(-1, "退出实名认证");
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_real_name_submit_btn")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "shimingxinxi", "shimingxinxi_tijiao", "click", "");
            try {
                // && short-circuits in the order name, document, phone, agreement. The first
                // failing check shows its message and the later checks neither run nor refresh
                // their cached values.
                if (checkRealName() && checkDocumentNumber() && checkPhoneNum() && checkAgreement()) {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    // The request uses the values cached by the checks just above, together with
                    // the session key, sgid and user id of the current UserInfo.
                    UserServerServiceClient.getUserService().realName(this.documentNumber, 1, this.phoneNum, this.realName,
                            userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
                        @Override
                        public void onResponse(JsonDataBaseResponse<Object> resp) {
                            if (resp != null) {
                                // Only code 0 counts as success; any other code shows the server's
                                // message in the error line.
                                if (resp.getCode() == 0) {
                                    if (commitAuthListener != null) {
                                        commitAuthListener.finishAuth(true);
                                    }
                                    // This persisted flag is what setCommitAuthListener reads, so
                                    // a listener set later still learns that the account is
                                    // verified.
                                    SPUtils.getInstance().remove("is_authed");
                                    SPUtils.getInstance().put("is_authed", true);
                                    if (documentNumber != null && documentType == 1) {
                                        // Characters at index 6 through 13 (eight characters) are
                                        // passed to AgeUtils as the birth date. For example, an
                                        // 18-character number carrying "20100315" at that place
                                        // yields that string, and an age below 18 starts
                                        // PreventAddictionService.
                                        String dateBirth = documentNumber.substring(6, 14);
                                        int ageFromBirthTime = AgeUtils.getAgeFromBirthTime(dateBirth);
                                        if (ageFromBirthTime < 18) {
                                            Intent intent = new Intent(getActivity(), PreventAddictionService.class);
                                            getActivity().startService(intent);
                                        }
                                    }
                                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "shimingxinxi", "shimingxinxi_succ");
                                    // From the personal center, the cached user info is updated
                                    // and the screen goes back. The pay entry adds a toast before
                                    // reporting success, and the default entry only reports
                                    // success.
                                    if (position == PERSONAL_CENTER) {
                                        onRealSuccess();
                                        if (listener != null) {
                                            listener.onBackPress();
                                        }
                                        ToastUtil.showShortMessage("实名认证成功");
                                    } else if (position == REALNAME_PAY) {
                                        ToastUtil.showShortMessage("实名认证成功");
                                        realNameSucc();
                                    } else {
                                        realNameSucc();
                                    }
                                } else {
                                    showErrorText(resp.getMsg());
                                }
                            } else {
                                // A null response is treated like a network failure and shows the
                                // same localized message as onFailure.
                                showErrorText(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            showErrorText(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));
                        }
                    });
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_real_name_protocol_text")) {
            // Opens the service terms in a web page through LoginHelper. The next branch does the
            // same for the privacy terms.
            LoginHelper.jumpToProtocolWeb(mContext, "搜狗游戏服务协议", "http://games.sdk.example/html/protocal/index.html");
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_real_name_privacy_agreement")) {
            LoginHelper.jumpToProtocolWeb(mContext, "隐私协议", "http://corp.sdk.example/private.html?client_id=CLIENT_ID");
        }
    }

    /**
     * Parses the stored user-info JSON string, sets "authed" to true and writes it back. If
     * parsing fails, the user info is left unchanged and only the trace is printed.
     */
    private void onRealSuccess() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String userInfoStr = userInfo.getUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(userInfoStr);
            jsonObject.put("authed", true);
            userInfo.setUserInfo(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Told finishAuth(true) after a successful submit, and also on registration when the verified
     * flag is already stored.
     */
    public interface CommitAuthListener {
        void finishAuth(boolean isFinish);
    }

    /**
     * The new listener is told finishAuth(true) as soon as it is set only if the account is
     * already verified. It is told after each successful submit.
     */
    public void setCommitAuthListener(CommitAuthListener commitAuthListener) {
        // Replaces any earlier listener; passing null stops further notifications.
        this.commitAuthListener = commitAuthListener;
        if (commitAuthListener != null && SPUtils.getInstance().getBoolean("is_authed")) {
            commitAuthListener.finishAuth(true);
        }
    }
}
