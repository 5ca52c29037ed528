/*
 * Runs an account registration form: it builds the views, checks the username and password
 * locally, checks the username with the server when its field loses focus, and submits through
 * LoginHelper.normalRegister. Checks and network callbacks do not change error views themselves.
 * They post integer codes to mHandler, which turns each code into a resource string shown in
 * errorTv. A register click runs registerNow, which stops at the first failed check in the order
 * username, password, protocol agreement. A failure with code 6 and a captcha opens a captcha
 * dialog that resubmits through registerDialogCallback. A success replaces this fragment with
 * RegisterSuccessFragment.
 */
package com.evrovan.game.user.ui.register;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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
import com.evrovan.game.common.bean.CaptchaBean;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.KeyboardUtils;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.listener.GetCaptchaListener;
import com.evrovan.game.user.listener.RegisterDialogCallback;
import com.evrovan.game.user.listener.RegisterListener;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.PhoneLoginCaptchaDialog;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.util.LoginHelper;

/**
 * The host activity must implement CallBackListener, because onAttach casts it. The success
 * handlers also cast mContext to the login activity so they can call replaceFragment.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = RegisterFragment.class.getSimpleName();

	// 错误码
	/**
	 * 添加了验证码功能
	 */
	private static final int ADD_CAPTCHA = 0;
	/**
	 * 未勾选搜狗协议
	 */
	private static final int NOT_CHECK_PROTOCOL = 1;
	/**
	 * 输入注册的账号
	 */
	private static final int ENTER_REGISTER_ACCOUNT = 2;
	/**
	 * 账号长度错误
	 */
	private static final int REGISTER_ACCOUNT_LENGTH_ERROR = 3;
	/**
	 * 注册账号错误
	 */
	private static final int REGISTER_ACCOUNT_ERROR = 4;
	/**
	 * 注册账号已经被占用
	 */
	public static final int REGISTER_ACCOUNT_EXISTED = 5;
	/**
	 * 注册的账号格式有错
	 */
	private static final int REGISTER_ACCOUNT_FORM_ERROR = 6;
	/**
	 * 注册的账号未知错误
	 */
	private static final int REGISTER_ACCOUNT_UNKNOW_ERROR = 7;
	/**
	 * 获取网络错误
	 */
	private static final int ACCOUNT_NETWORK_FAIL = 8;
	/**
	 * 输入注册的密码
	 */
	private static final int ENTER_REGISTER_PASSWORD = 9;
	/**
	 * 注册的密码长度错误
	 */
	private static final int REGISTER_PASSWORD_LENGTH_ERROR = 10;
	/**
	 * 注册的密码非法
	 */
	private static final int REGISTER_PASSWORD_ILLEGAL = 11;
	/**
	 * 输入注册的验证码
	 */
	private static final int REGISTER_CAPTCHA_ENTER_CAPTCHA = 12;
	/**
	 * 获取验证码失败
	 */
	private static final int REGISTER_GET_CAPTCHA_FAIL = 13;
	/**
	 * 注册请求失败
	 */
	private static final int NETWORK_FAIL = 14;

	// view
	private TextView backTv;
	private TextView titleTv;
	private EditText userNameEt;
	private ImageView userNameAvailableIv;
	private EditText passWordEt;
	private TextView errorTv;
	private ImageView agreeProtocolIv;
	private Button registerBtn;
	private TextView sogoProtocolTv;
	private TextView sogoProvacyTv;
	private ImageView showPwdIv;
	/**
	 * Set only when a submit fails with code 6 and a captcha is present. The captcha success path
	 * dismisses it if it is still set.
	 */
	private PhoneLoginCaptchaDialog captchaDialog;

	// data
	private String userName;
	private String passWord;
	private boolean isAgreeReg = true;
	/**
	 * Starts true, so the agreement box begins ticked. checkProtocolAgree flips it, and
	 * isCheckAgree reads it on submit.
	 */
	private boolean isCheckedAgree = true;
	/**
	 * Tracks the current password visibility so showPwd knows which input type and icon to switch
	 * to next.
	 */
	private boolean isShowPwd = false;
	/**
	 * 用户名是否合法
	 */
	private boolean userNameLegal;
	/**
	 * 正在切换密码显示状态时，不隐藏错误提示
	 */
	private boolean isTouchShowPwdBtn = false;

	/**
	 * Assigned from the activity in onAttach; a host that does not implement CallBackListener
	 * fails there with ClassCastException.
	 */
	private CallBackListener mCallBackListener;

	/**
	 * An empty Bundle is attached so getArguments() returns non-null in onCreate.
	 */
	public static RegisterFragment newInstance() {
		Bundle argument = new Bundle();
		RegisterFragment fragment = new RegisterFragment();
		fragment.setArguments(argument);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.mCallBackListener = (CallBackListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is resolved by name through ResUtils. initView must run before initListener,
		// because the listeners use the view fields it assigns.
		view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_register"), container, false);
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view) {
		// Every view id is looked up by name. onClick resolves the same names again to tell which
		// view was clicked, so the strings here and there must match.
		backTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_back_img_button"));
		backTv.setVisibility(View.VISIBLE);
		backTv.setOnClickListener(this);

		titleTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_logo_text"));
		titleTv.setText(ResUtils.getStringId(mContext, "sogo_game_sdk_register_title"));

		userNameEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_account_et"));
		userNameAvailableIv = (ImageView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_username_available_iv"));

		passWordEt = (EditText) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_password_et"));

		errorTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_error_tv"));
		// 默认隐藏报错信息
		errorTv.setVisibility(View.INVISIBLE);
		agreeProtocolIv = (ImageView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_reg_agree_btn"));
		agreeProtocolIv.setOnClickListener(this);

		sogoProtocolTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_reg_protocol_text"));
		sogoProtocolTv.setOnClickListener(this);

		sogoProvacyTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_reg_privacy_agreement"));
		sogoProvacyTv.setOnClickListener(this);

		showPwdIv = (ImageView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_reg_showpwd_iv"));
		showPwdIv.setOnClickListener(this);

		registerBtn = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_register_btn"));
		registerBtn.setOnClickListener(this);
	}

	private void initListener() {
		// On blur the username is trimmed, lowercased and written back before the server check, so
		// " Abc1 " becomes "abc1". Writing the text back fires beforeTextChanged, which hides
		// errorTv before any new result shows.
		userNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String userName = userNameEt.getEditableText().toString().trim().toLowerCase();
					userNameEt.setText(userName);
					checkUserNameToServer();
				} else {
					// Gaining focus calls PVManager.sendPbRequest with these fixed tags and does
					// not touch the form.
					PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "kszc", "kszc_yhmzc_yhm");
				}
			}
		});

		userNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit to the username hides the current error, whichever field produced it.
				errorTv.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passWordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Like the username field, only gaining focus is reported; losing focus on the
					// password does nothing.
					PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "kszc", "kszc_yhmzc_mm");
				}
			}
		});

		passWordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Skipped while showPwd is running, so an error already shown stays visible
				// through the visibility toggle.
				if (!isTouchShowPwdBtn) {
					errorTv.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * Stores the trimmed text in userName and posts at most one error code. "ab" and "1abc" give
	 * the length error. "Abcd" passes the length check, since isLetter accepts uppercase, but
	 * fails the pattern with REGISTER_ACCOUNT_ERROR. "abc_d" is legal. Unlike the blur handler, it
	 * does not lowercase.
	 */
	private boolean checkUserName() {
		boolean isLegal = false;

		userName = userNameEt.getEditableText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			mHandler.sendEmptyMessage(ENTER_REGISTER_ACCOUNT);
		} else if (userName.length() < 4 || userName.length() > 16 || !Character.isLetter(userName.charAt(0))) {
			mHandler.sendEmptyMessage(REGISTER_ACCOUNT_LENGTH_ERROR);
		} else {
			// One lowercase letter followed by 3 to 15 of a-z, 0-9, underscore, dot or hyphen,
			// which gives 4 to 16 characters and matches the length check above.
			String regUserName = "[a-z]([a-z0-9_.-]{3,15})";
			if (!userName.matches(regUserName)) {
				mHandler.sendEmptyMessage(REGISTER_ACCOUNT_ERROR);
			} else {
				isLegal = true;
			}
		}

		return isLegal;
	}

	/**
	 * The request runs only after the local check passes. The response callback then sets
	 * userNameLegal and the views. Code 0 shows the available icon, 1002 means taken, 1 means bad
	 * format, and other codes mean unknown. A null response or a failure reports a network error.
	 * The focus listener discards the return value.
	 */
	private boolean checkUserNameToServer() {
		if (checkUserName()) {
			UserServerServiceClient.getUserService().checkUserName(userName).enqueue(new SdkCallback<JsonDataBaseResponse<Object>>() {
				@Override
				public void onResponse(JsonDataBaseResponse<Object> resp) {
					if (resp != null) {
						int resCode = resp.getCode();
						if(resCode == 0){
							errorTv.setVisibility(View.INVISIBLE);   //没有错误
							userNameAvailableIv.setVisibility(View.VISIBLE);
							userNameLegal = true;
						}else{
							if (resCode == 1002) {
								mHandler.sendEmptyMessage(REGISTER_ACCOUNT_EXISTED);
							} else if (resCode == 1) {
								mHandler.sendEmptyMessage(REGISTER_ACCOUNT_FORM_ERROR);
							} else {
								mHandler.sendEmptyMessage(REGISTER_ACCOUNT_UNKNOW_ERROR);
							}
							userNameLegal = false;
						}
					} else {
						mHandler.sendEmptyMessage(ACCOUNT_NETWORK_FAIL);
						userNameLegal = false;
					}
				}

				@Override
				public void onFailure(Throwable t) {
					mHandler.sendEmptyMessage(ACCOUNT_NETWORK_FAIL);
					userNameLegal = false;
				}
			});

			return userNameLegal;
		} else {
			return false;
		}
	}

	/**
	 * Trims into passWord before checking, so edge spaces are dropped, while an inner space fails
	 * the pattern. For example, "abc12" gives the length error and "abc 123" gives
	 * REGISTER_PASSWORD_ILLEGAL.
	 */
	private boolean checkPassWord() {
		boolean isLegal = false;

		passWord = passWordEt.getEditableText().toString().trim();

		if (TextUtils.isEmpty(passWord)) {
			mHandler.sendEmptyMessage(ENTER_REGISTER_PASSWORD);
		} else if (passWord.length() < 6 || passWord.length() > 16) {
			mHandler.sendEmptyMessage(REGISTER_PASSWORD_LENGTH_ERROR);
		} else {
			// 字母数字+特殊字符（字母大小写敏感）
			String regPassword = "([a-zA-Z0-9]|[-_!@#%&*\\[\\]|?+\\{\\},.;:]){6,16}";
			if (!passWord.matches(regPassword)) {
				mHandler.sendEmptyMessage(REGISTER_PASSWORD_ILLEGAL);
			} else {
				isLegal = true;
			}
		}

		return isLegal;
	}

	/**
	 * Hides the keyboard so the message is visible, and hides the availability icon so an earlier
	 * check mark never sits next to a username error.
	 */
	private void userNameError(String msg) {
		KeyboardUtils.hideSoftInput(getActivity());
		errorTv.setVisibility(View.VISIBLE);
		errorTv.setText(msg);
		userNameAvailableIv.setVisibility(View.GONE);
	}

	/**
	 * Same as userNameError, but leaves the username availability icon as it is.
	 */
	private void passWordOrCaptchaError(String msg){
		KeyboardUtils.hideSoftInput(getActivity());
		errorTv.setVisibility(View.VISIBLE);
		errorTv.setText(msg);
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

	/**
	 * Ids are compared with names resolved at click time, so the order of the branches does not
	 * matter. The protocol links and the register button ignore repeat taps within
	 * isFastClick(500).
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResUtils.getId(mContext, "sogou_game_sdk_back_img_button")) {
			getFragmentManager().popBackStack();
			Logger.d(TAG, "onclick back");

		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_reg_agree_btn")) {
			checkProtocolAgree();

		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_reg_protocol_text")) {

			if (!GameUtils.isFastClick(500)) {
				LoginHelper.jumpToProtocolWeb(mContext, "搜狗服务使用协议", "http://protocol.example/html/protocal/index.html");
			}

		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_reg_privacy_agreement")) {

			if (!GameUtils.isFastClick(500)) {
				LoginHelper.jumpToProtocolWeb(mContext, "隐私协议", "http://privacy.example/private.html?client_id=YOUR_CLIENT_ID");
			}

		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_reg_showpwd_iv")) {
			showPwd();
		} else if (id == ResUtils.getId(mContext, "sogou_game_sdk_register_btn")) {

			if (!GameUtils.isFastClick(500)) {
				// Passes null captcha values on a first submit. The captcha dialog supplies them
				// later through registerDialogCallback.
				registerNow(null, null, new RegisterListener() {
					@Override
					public void registerSuccess() {
						((SogouNormalLoginActivity)mContext).replaceFragment(RegisterSuccessFragment.newInstance(
								userName, MD5.crypt(passWord)), true);
					}

					@Override
					public void registerFail(int code, CaptchaBean captcha, String msg) {
						// Only code 6 with a captcha object opens the dialog. It gets the plain
						// name and password, the captcha url and id, and registerDialogCallback,
						// so its submit comes back into registerNow.
						if(code == 6 && captcha != null){  //打开验证码对话框
							ToastUtil.showShortMessage("请输入验证码");
							captchaDialog = PhoneLoginCaptchaDialog.getInstance(userName, passWord, captcha.url, captcha.captchaId, PhoneLoginCaptchaDialog.FROM_REGISTER, registerDialogCallback);
							captchaDialog.show(getFragmentManager());
						}else{
							// The server message travels in the Bundle under "msg". The
							// NETWORK_FAIL case falls back to a generic string when it is empty.
							Message message = mHandler.obtainMessage();   //向主线程传递错误信息
							Bundle bundle = new Bundle();
							bundle.putString("msg", msg);
							message.setData(bundle);
							message.what = NETWORK_FAIL;
							mHandler.sendMessage(message);
						}
					}
				});
			}

		}
	}

	/**
	 * The image is set for the state after the toggle, so a ticked box shows the unchecked
	 * drawable and the flag becomes false.
	 */
	private void checkProtocolAgree() {
		if (isCheckedAgree) {
			agreeProtocolIv.setImageResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_agree_unchecked"));
		} else {
			agreeProtocolIv.setImageResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_agree_checked"));
		}

		isCheckedAgree = !isCheckedAgree;
	}

	/**
	 * Posts NOT_CHECK_PROTOCOL when unticked. The handler shows it through passWordOrCaptchaError,
	 * so the username icon is kept.
	 */
	private boolean isCheckAgree() {
		if (!isCheckedAgree) {
			mHandler.sendEmptyMessage(NOT_CHECK_PROTOCOL);
		}

		return isCheckedAgree;
	}

	// handler
	private Handler mHandler = new Handler() {
		// Every error in this fragment ends up in this switch, so one place maps each code to its
		// string and to the helper that shows it.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {

			case ENTER_REGISTER_ACCOUNT:
				userNameError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_enter_register_account")));
				break;

			case NOT_CHECK_PROTOCOL:
				passWordOrCaptchaError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_check_sogou_user_protocal")));
				break;

			case REGISTER_ACCOUNT_LENGTH_ERROR:
				userNameError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_account_length_error")));
				break;

			case REGISTER_ACCOUNT_ERROR:
				userNameError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_account_error")));
				break;

			case REGISTER_ACCOUNT_EXISTED:
				userNameError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_account_existed")));
				break;

			case REGISTER_ACCOUNT_FORM_ERROR:
				userNameError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_Account_form_error")));
				break;

			case REGISTER_ACCOUNT_UNKNOW_ERROR:
				userNameError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_Account_unknow_error")));
				break;

			case ACCOUNT_NETWORK_FAIL:
				userNameError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));
				break;

			case ENTER_REGISTER_PASSWORD:
				passWordOrCaptchaError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_enter_register_password")));
				break;

			case REGISTER_PASSWORD_LENGTH_ERROR:
				passWordOrCaptchaError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_password_length_error")));
				break;

			case REGISTER_PASSWORD_ILLEGAL:
				passWordOrCaptchaError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_password_illegal")));
				break;

			case REGISTER_CAPTCHA_ENTER_CAPTCHA:
				passWordOrCaptchaError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_register_captcha_enter_captcha")));
				break;

			case REGISTER_GET_CAPTCHA_FAIL:
				passWordOrCaptchaError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_cpatcha_fail")));
				break;
			// Used for register failures. The text comes from the message data and not a fixed
			// resource, so server wording is shown as it is.
			case NETWORK_FAIL:
				String errorMsg = msg.getData().getString("msg");
				if(TextUtils.isEmpty(errorMsg)){
					passWordOrCaptchaError(mContext.getResources().getString(ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")));
				}else{
					passWordOrCaptchaError(errorMsg);
				}
				
				break;

			default:
				break;
			}
		};
	};

	/**
	 * The flag is set for the length of the method, so the password TextWatcher does not hide
	 * errorTv while the input type changes.
	 */
	private void showPwd() {
		isTouchShowPwdBtn = true;

		if (isShowPwd) {
			showPwdIv.setImageResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_showpwd_unchecked"));
			// 隐藏
			passWordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			showPwdIv.setImageResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_showpwd_checked"));
			// 显示
			passWordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}

		// 显示之后移动光标至最后
		passWordEt.setSelection(passWordEt.getText().length());
		// Switching input types can move the cursor and change the font. Putting the selection at
		// the end and setting SANS_SERIF keeps both modes looking the same.
		passWordEt.setTypeface(Typeface.SANS_SERIF);
		isShowPwd = !isShowPwd;

		isTouchShowPwdBtn = false;
	}
	
	/**
	 * Forwards the dialog's listener to LoginHelper.getCaptcha with the argument 1 as given.
	 */
	private void getCaptchaToServer(GetCaptchaListener callback) {
		LoginHelper.getCaptcha(1, callback);
	}
	
	/**
	 * The captcha dialog's bridge back into this fragment. refreshCaptcha ignores a null listener.
	 * register resubmits the form with the typed captcha and its id.
	 */
	private RegisterDialogCallback registerDialogCallback = new RegisterDialogCallback() {
		@Override
		public void refreshCaptcha(GetCaptchaListener callback) {
			if(callback != null){
				getCaptchaToServer(callback);
			}
		}
		
		@Override
		public void register(String captcha, String captchaId, final RegisterListener listener) {
			registerNow(captcha, captchaId, new RegisterListener() {
				@Override
				public void registerSuccess() {
					// The dialog is dismissed before the fragment is replaced, so it does not stay
					// over the success screen.
					if(captchaDialog != null){
						//如果验证码窗口还存在，关闭它
						captchaDialog.dismiss();
					}
					
					((SogouNormalLoginActivity)mContext).replaceFragment(RegisterSuccessFragment.newInstance(
							userName, MD5.crypt(passWord)), true);
				}

				@Override
				public void registerFail(int code, CaptchaBean bean, String msg) {
					// Failures go back to the dialog's own listener, which may be null, so the
					// dialog handles a wrong captcha itself.
					if(listener != null){
						listener.registerFail(code, bean, msg);
					}
				}
			});
		}
		
		@Override
		public void onBack() {
			
		}
		
		@Override
		public void login(String captcha, String captchaToken, UserLoginListener listener) {
			
		}
	};
	
	/**
	 * Shared by the first submit and the captcha retry. It reads the fields again on each call and
	 * reports the result only through listener.
	 */
	private void registerNow(String captchaStr, String captchaId, final RegisterListener listener) {
		// Sent before any check, so every submit attempt is reported, including ones that fail
		// validation.
		PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dengluzhuche", "zhuce_zhuce", "click", "");
		// The checks run in order and each posts its own code. Only the first failure is shown,
		// and later fields are not checked.
		if(!checkUserName()){  //用户名验证出错
			return;
		}
		
		if(!checkPassWord()){   //密码验证出错
			return;
		}
		
		if(!isCheckAgree()){    //未同意协议
			return;
		}
		
		// Reached only after all three checks pass.
		PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "kszc", "kszc_yhmzc_zc");
		
		// Overwrites the userName field with the suffixed name, so the success fragment receives
		// the suffixed form. A retry calls checkUserName first, which reads the edit text again,
		// so the suffix is not added twice.
		userName = LoginHelper.addSuffix(userName);
		// Sends the trimmed plain password. MD5.crypt is applied only when the success handlers
		// pass it to RegisterSuccessFragment.
		LoginHelper.normalRegister(userName, passWord,captchaStr,captchaId, new RegisterListener() {
			
			@Override
			public void registerSuccess() {
				if(listener != null){
					listener.registerSuccess();
				}
				
				// Sent after the caller's success callback has already run, on success only.
				PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dengluzhuche", "zhuce_normal_register", "click",
						"register_succ");
			}
			
			@Override
			public void registerFail(int code, CaptchaBean bean, String errMsg) {
				if(listener != null){
					listener.registerFail(code, bean, errMsg);
				}
			}
		});
	}
	
}
