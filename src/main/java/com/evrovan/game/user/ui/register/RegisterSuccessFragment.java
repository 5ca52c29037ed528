/*
 * Takes the new account's name and hashed password from its arguments and logs that account in
 * when the player taps enter. On success it replaces itself with BindPhoneFragment while staying
 * that fragment's target, so the User can come back through onActivityResult. From there the User
 * goes to the host activity's UserLoginListener, found in onCreate; a failed login only shows a
 * toast and leaves the page open for another tap.
 */
package com.evrovan.game.user.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.util.LoginHelper;

/**
 * Shown after a registration. Entering the game logs the new account in and offers to bind a
 * phone (BindPhoneFragment in the login flow); binding ends in BindPhoneSuccessFragment, going
 * back without binding comes back here and the account enters the game as it is.
 */
public class RegisterSuccessFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Matched in onActivityResult to pick out the bind page's hand-back.
	 */
	private static final int REQUEST_CODE_BIND_PHONE = 1;
	private String mUserName;
	private String mPassword;
	/**
	 * The host activity; it hears of the account only through onActivityResult, not from the login
	 * call itself.
	 */
	private UserLoginListener mLoginListener;

	/**
	 * @param password MD5 of the password, as the login request takes it
	 */
	public static RegisterSuccessFragment newInstance(String userName, String password) {
		Bundle args = new Bundle();
		args.putString("user_name", userName);
		args.putString("password", password);
		RegisterSuccessFragment fragment = new RegisterSuccessFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserName = getArguments().getString("user_name");
		mPassword = getArguments().getString("password");
		mLoginListener = getActivityCallback(UserLoginListener.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_register_success"), container, false);
		TextView contentTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_register_success"));
		// The name is shown exactly as it was passed in.
		contentTv.setText("恭喜您，账号" + mUserName + "注册成功");
		// The enter button is the only view with this listener, so onClick does not check the view
		// id.
		view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_enter_game")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		LoadingDialogHelper.show(getFragmentManager(), mUserName, "登录中……");
		// The name goes out as stored, without addSuffix, and the password as given.
		LoginHelper.loginToServer(getActivity(), mUserName, mPassword, null, null, new UserLoginListener() {
			@Override
			public void loginSuccess(int code, User user) {
				LoadingDialogHelper.dismiss();
				BindPhoneFragment fragment = BindPhoneFragment.getInstance(BindPhoneFragment.LOGIN_DEFAULT, user);
				// Makes this fragment the target, so the bind page can return the user under this
				// request code.
				fragment.setTargetFragment(RegisterSuccessFragment.this, REQUEST_CODE_BIND_PHONE);
				((SogouNormalLoginActivity) mContext).replaceFragment(fragment, true);
			}

			@Override
			public void loginFail(int code, String msg) {
				LoadingDialogHelper.dismiss();
				// An empty message stands for a request that did not reach the server.
				ToastUtil.showShortMessage(TextUtils.isEmpty(msg) ? ResourceUtil.getString(ResUtils.getStringId(mContext, "sogo_game_sdk_get_network_fail")) : msg);
			}
		});
	}

	/**
	 * BindPhoneFragment's back hands the user here before it goes back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted; data must be non-null and carry a User under "user", or
		// this line throws.
		if (requestCode == REQUEST_CODE_BIND_PHONE) {
			// Reports success with code 0, the same code a successful login request gives.
			mLoginListener.loginSuccess(0, (User) data.getSerializableExtra("user"));
		}
	}
}
