/*
 * Hosts a WebView on the login page and watches its navigation for the result address. When it
 * appears, the token in its query string is traded for a User through LoginHelper.h5TokenLogin.
 * The caller's listener lives in a static field from loginForResult until the first success, so
 * only the latest caller is told. A failed exchange reloads the page from the start, so the player
 * can try again without the activity closing.
 */
package com.evrovan.game.user.ui.normal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.game.common.constants.NetworkConstants;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.util.LoginHelper;

/**
 * The platform's web login page. When the page has logged the player in it goes to RESULT_URL
 * with a one-time token, which is exchanged for the account; the listener gets it once.
 */
public class H5LoginActivity extends Activity {
	private static final String LOGIN_URL = NetworkConstants.URLs.API_H5_V2 + "login/index.html";
	private static final String RESULT_URL = NetworkConstants.URLs.API_H5_V2 + "login/result";
	/**
	 * Set by loginForResult and cleared after the first success; a second loginForResult before
	 * that replaces the earlier listener.
	 */
	private static UserLoginListener mLoginListener;
	private WebView mWebView;

	public static void loginForResult(Activity activity, int requestCode, UserLoginListener listener) {
		mLoginListener = listener;
		activity.startActivityForResult(new Intent(activity, H5LoginActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other address loads normally inside the WebView.
				if (!url.startsWith(RESULT_URL)) {
					return false;
				}
				// A result address without a token parameter yields null, which is passed on
				// unchanged.
				exchangeToken(Uri.parse(url).getQueryParameter("token"));
				// Returning true keeps the WebView from loading the result address itself.
				return true;
			}
		});
		setContentView(mWebView);
		mWebView.loadUrl(LOGIN_URL);
	}

	private void exchangeToken(String token) {
		LoginHelper.h5TokenLogin(token, new UserLoginListener() {
			@Override
			public void loginSuccess(int code, User user) {
				if (mLoginListener != null) {
					mLoginListener.loginSuccess(code, user);
					// Cleared so that a second success cannot notify the caller again.
					mLoginListener = null;
				}
				// Runs even when no listener was left to notify.
				finish();
			}

			@Override
			public void loginFail(int code, String msg) {
				ToastUtil.showShortMessage(TextUtils.isEmpty(msg) ? ResourceUtil.getString(ResUtils.getStringId(H5LoginActivity.this, "sogo_game_sdk_get_network_fail")) : msg);
				// The activity stays open; only the page starts over.
				mWebView.loadUrl(LOGIN_URL);
			}
		});
	}
}
