/*
 * Shows a titled web page in a WebView; onCreate binds the views and then calls load(), which
 * subclasses override to choose what to load. Back, from the button or the key, steps through the
 * page history before it closes the activity.
 */
package com.evrovan.game.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrovan.game.common.utils.ResUtils;

/**
 * A web page with a title bar: the pay tips' links, the customer service, "about S豆". Extras:
 * FLOAT_NAME, the title; FLOAT_URL, the page.
 */
public class FeedbackWebActivity extends Activity {

	public static final String FLOAT_NAME = "float_name";
	public static final String FLOAT_URL = "float_url";

	protected TextView mTitleTv;
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "sogou_game_sdk_activity_pay_web"));
		mTitleTv = (TextView) findViewById(ResUtils.getId(this, "sogou_game_sdk_web_title"));
		findViewById(ResUtils.getId(this, "sogou_game_sdk_web_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mWebView = (WebView) findViewById(ResUtils.getId(this, "sogou_game_sdk_web_view"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		mWebView.setWebViewClient(new WebViewClient());
		// Runs last, so an override of load() can use mTitleTv and mWebView.
		load();
	}

	protected void load() {
		mTitleTv.setText(getIntent().getStringExtra(FLOAT_NAME));
		mWebView.loadUrl(getIntent().getStringExtra(FLOAT_URL));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
