/*
 * Collects credentials for either account-and-password or phone-and-SMS login, checks them
 * locally, and passes login requests to the host activity through NormalLoginCallback, which is
 * looked up in onCreate. One flag, mIsPhoneLogin, decides which form is visible and which path the
 * login button takes. The account path can detour through PhoneLoginCaptchaDialog, which calls
 * login back with its captcha and its own listener and asks refreshCaptcha for new images. Sending
 * the SMS code goes straight to the user service, not through the host, and can also open the
 * dialog when the server demands a captcha.
 */
package com.evrovan.game.user.ui.normal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.MD5;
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
import com.evrovan.game.user.util.LoginHelper;
import com.google.gson.Gson;

/**
 * The login screen of SogouNormalLoginActivity: account and password (with a graphic captcha once
 * the server asks for one), or phone number and SMS code; links to the web login and to register.
 * The host does the requests and closes itself on success.
 */
public class NormalLoginFragment extends BaseFragment implements View.OnClickListener, RegisterDialogCallback,
		PhoneLoginCaptchaDialog.SendSMSListener {
	/**
	 * Request code handed to the host when the player picks the web login.
	 */
	private static final int REQUEST_CODE_H5_LOGIN = 102;
	/**
	 * Captcha type asked of the server whenever the dialog needs a new login image.
	 */
	private static final int CAPTCHA_TYPE_LOGIN = 2;
	private EditText mAccountEt;
	private EditText mPasswordEt;
	private EditText mPhoneEt;
	private EditText mCodeEt;
	private View mAccountContainer;
	private View mPhoneContainer;
	private TextView mTitleTv;
	private TextView mSwitchLoginTv;
	private TextView mErrorTv;
	private NormalLoginCallback mCallback;
	/**
	 * Seeded from the arguments, then replaced by the trimmed input on each account attempt; login
	 * reads it, so accountLogin has to run first.
	 */
	private String mUserName;
	/**
	 * Kept plain; it is hashed only when the request is built in login.
	 */
	private String mPassword;
	/**
	 * 1 when the account login must go through the captcha dialog; set once the server asks.
	 */
	private int mIsNeedCaptcha;
	/**
	 * Read from the arguments; it only controls the back control.
	 */
	private boolean mIsSwitchUser;
	/**
	 * Starts false, so the login button first takes the account path.
	 */
	private boolean mIsPhoneLogin;

	/**
	 * Values travel in the arguments Bundle so they survive the fragment being recreated; onCreate
	 * reads them back under the same keys.
	 */
	public static NormalLoginFragment newInstance(String userName, int isNeedCaptcha, boolean isSwitchUser) {
		Bundle args = new Bundle();
		args.putString("user_name", userName);
		args.putInt("is_need_captcha", isNeedCaptcha);
		args.putBoolean("is_switch_user", isSwitchUser);
		NormalLoginFragment fragment = new NormalLoginFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance; without arguments the reads below throw.
		Bundle args = getArguments();
		mUserName = args.getString("user_name");
		mIsNeedCaptcha = args.getInt("is_need_captcha");
		mIsSwitchUser = args.getBoolean("is_switch_user");
		// Every click handler calls through mCallback, so the host has to provide
		// NormalLoginCallback.
		mCallback = getActivityCallback(NormalLoginCallback.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view and mContext come from BaseFragment; the layout and each view are resolved from
		// their names through ResUtils.
		view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_normal_login"), container, false);
		TextView backTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_back_img_button"));
		// Only a switch of account may be cancelled; a first login has to end in an account.
		backTv.setVisibility(mIsSwitchUser ? View.VISIBLE : View.GONE);
		mTitleTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_logo_text"));
		mAccountContainer = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_account_container"));
		mPhoneContainer = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_phone_container"));
		mAccountEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_account_et"));
		// The name may be null, as for a first login, which leaves the field empty.
		mAccountEt.setText(mUserName);
		mPasswordEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_password_et"));
		mPhoneEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_phone_et"));
		// The watcher inserts spaces while typing; getPhone strips them again before any check or
		// request.
		mPhoneEt.addTextChangedListener(new PhoneTextWatcher(mPhoneEt));
		mCodeEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_code_et"));
		mErrorTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_error_tv"));
		mSwitchLoginTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_switch_login_tv"));
		backTv.setOnClickListener(this);
		mSwitchLoginTv.setOnClickListener(this);
		view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_send_code")).setOnClickListener(this);
		view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_login_btn")).setOnClickListener(this);
		view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_h5_login_tv")).setOnClickListener(this);
		view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_register_tv")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Names are resolved again on each click; a view matching none of them does nothing.
		int id = v.getId();
		if (id == ResUtils.getId(mContext, "sogou_game_sdk_back_img_button")) {
			mCallback.onBack();
		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_switch_login_tv")) {
			switchLoginMode();
		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_send_code")) {
			sendSmsCode();
		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_login_btn")) {
			// One button serves both forms; the flag picks which validation and request run.
			if (mIsPhoneLogin) {
				phoneLogin();
			} else {
				accountLogin();
			}
		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_h5_login_tv")) {
			mCallback.h5LoginForResult(REQUEST_CODE_H5_LOGIN);
		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_register_tv")) {
			mCallback.accountRegister();
		}
	}

	/**
	 * Toggling hides any error left by the other form; text already typed stays in its fields.
	 */
	private void switchLoginMode() {
		mIsPhoneLogin = !mIsPhoneLogin;
		mErrorTv.setVisibility(View.GONE);
		mAccountContainer.setVisibility(mIsPhoneLogin ? View.GONE : View.VISIBLE);
		mPhoneContainer.setVisibility(mIsPhoneLogin ? View.VISIBLE : View.GONE);
		// Title and link text change in pairs, so the link always names the mode not on screen.
		mTitleTv.setText(mIsPhoneLogin ? "手机号登录" : "账号登录");
		mSwitchLoginTv.setText(mIsPhoneLogin ? "账号密码登录" : "手机验证码登录");
	}

	/**
	 * A null or empty message means the request did not reach the server.
	 */
	private void showError(String msg) {
		mErrorTv.setVisibility(View.VISIBLE);
		mErrorTv.setText(TextUtils.isEmpty(msg) ? ResourceUtil.getString(ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")) : msg);
	}

	private void accountLogin() {
		// Stored in fields because the captcha dialog path and login read them later.
		mUserName = mAccountEt.getText().toString().trim();
		mPassword = mPasswordEt.getText().toString().trim();
		if (TextUtils.isEmpty(mUserName)) {
			showError("请输入账号");
		} else if (TextUtils.isEmpty(mPassword)) {
			showError(ResourceUtil.getString(ResUtils.getStringId(mContext, "sogo_game_sdk_enter_register_password")));
		} else if (mIsNeedCaptcha == 1) {
			showCaptchaDialog();
		} else {
			// Null captcha, id and listener mark a direct try, whose failures come back to this
			// fragment.
			login(null, null, null);
		}
	}

	/**
	 * Reached from accountLogin while the flag is set, and after a code 6 failure of a direct try.
	 */
	private void showCaptchaDialog() {
		PhoneLoginCaptchaDialog.getInstance(mUserName, mPassword, null, null, PhoneLoginCaptchaDialog.NORMAL_LOGIN, this)
				.show(getFragmentManager());
	}

	/**
	 * Also the captcha dialog's confirm. Failures of a try from the dialog go to the dialog, which
	 * shows them and loads a new captcha. Otherwise code 6 opens the dialog and anything else shows
	 * the server's message.
	 */
	@Override
	public void login(String captcha, String captchaId, final UserLoginListener dialogListener) {
		// Clears the error of an earlier attempt before the new one.
		mErrorTv.setVisibility(View.GONE);
		// Only the failure branch below dismisses this loading dialog.
		LoadingDialogHelper.show(getFragmentManager(), mUserName, "登录中……");
		mCallback.loginToServer(LoginHelper.addSuffix(mUserName), MD5.crypt(mPassword), captcha, captchaId, new UserLoginListener() {
			@Override
			public void loginSuccess(int code, User user) {
			}

			@Override
			public void loginFail(int code, String msg) {
				LoadingDialogHelper.dismiss();
				// A try from the dialog reports back to it, even on code 6, rather than opening
				// another dialog.
				if (dialogListener != null) {
					dialogListener.loginFail(code, msg);
				} else if (code == 6) {
					// Remembered so that the next tap of the login button goes to the dialog
					// first.
					mIsNeedCaptcha = 1;
					showCaptchaDialog();
				} else {
					showError(msg);
				}
			}
		});
	}

	private String getPhone() {
		// For example "138 0013 8000" as shown in the field becomes "13800138000".
		return mPhoneEt.getText().toString().replace(" ", "");
	}

	/**
	 * The server may want a graphic captcha first (code 6): the dialog then asks for it and sends
	 * the SMS itself.
	 */
	private void sendSmsCode() {
		final String phone = getPhone();
		if (!LoginHelper.isMobile(phone)) {
			showError(ResourceUtil.getString(ResUtils.getStringId(mContext, "sogo_game_sdk_input_valid_phone_num")));
			return;
		}
		mErrorTv.setVisibility(View.GONE);
		// This first send carries no captcha values; a code 6 reply hands the rest of the send to
		// the dialog.
		UserServerServiceClient.getUserService().sendPhoneLoginSmsCaptcha(phone, null, null).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
			@Override
			public void onResponse(JsonDataBaseResponse<Object> resp) {
				// A null body is treated like a network failure and shows the generic message.
				if (resp == null) {
					showError(null);
				} else if (resp.getCode() == 0) {
					sendSMSSuccess();
				} else if (resp.getCode() == 6 && resp.getData() != null) {
					Gson gson = new Gson();
					// The data arrives as an untyped object, so it is written back to JSON and
					// read again as SMSCaptchaBean.
					SMSCaptchaBean captcha = gson.fromJson(gson.toJson(resp.getData()), SMSCaptchaBean.class);
					// The dialog gets the captcha image address, its token and the stripped phone,
					// and reports its own send through this fragment's SendSMSListener methods.
					PhoneLoginCaptchaDialog.newInstance(captcha.url, captcha.captchaToken, phone, PhoneLoginCaptchaDialog.FROM_PHONE_LOGIN,
							NormalLoginFragment.this).show(getFragmentManager());
				} else {
					showError(resp.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable t) {
				showError(null);
			}
		});
	}

	@Override
	public void sendSMSSuccess() {
		ToastUtil.showShortMessage("验证码发送成功");
	}

	@Override
	public void sendSMSFail() {
	}

	/**
	 * Unlike the account path, this one never involves the captcha dialog.
	 */
	private void phoneLogin() {
		String phone = getPhone();
		String smsCode = mCodeEt.getText().toString().trim();
		if (!LoginHelper.isMobile(phone)) {
			showError(ResourceUtil.getString(ResUtils.getStringId(mContext, "sogo_game_sdk_input_valid_phone_num")));
		} else if (TextUtils.isEmpty(smsCode)) {
			showError(ResourceUtil.getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_captcha_enter_captcha")));
		} else {
			mErrorTv.setVisibility(View.GONE);
			LoadingDialogHelper.show(getFragmentManager(), phone, "登录中……");
			mCallback.phoneLoginToServer(phone, smsCode, new UserLoginListener() {
				@Override
				public void loginSuccess(int code, User user) {
					// Here success dismisses the loading dialog as well.
					LoadingDialogHelper.dismiss();
				}

				@Override
				public void loginFail(int code, String msg) {
					LoadingDialogHelper.dismiss();
					showError(msg);
				}
			});
		}
	}

	@Override
	public void refreshCaptcha(GetCaptchaListener callback) {
		LoginHelper.getCaptcha(CAPTCHA_TYPE_LOGIN, callback);
	}

	@Override
	public void register(String captcha, String captchaId, RegisterListener listener) {
	}

	/**
	 * The dialog's back has no effect in this fragment.
	 */
	@Override
	public void onBack() {
	}

	/**
	 * Host side of this screen: navigation and both login requests go through it, while sending
	 * the SMS code does not.
	 */
	public interface NormalLoginCallback {
		void onBack();

		void h5LoginForResult(int requestCode);

		/**
		 * Receives the suffixed name and MD5 password; captcha and id are null on a direct try.
		 */
		void loginToServer(String userName, String password, String captcha, String captchaId, UserLoginListener userLoginListener);

		/**
		 * Receives the phone without spaces and the SMS code as typed, trimmed.
		 */
		void phoneLoginToServer(String phone, String captcha, UserLoginListener userLoginListener);

		void accountRegister();
	}
}
