package com.evrovan.game.pay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.game.common.utils.ToastUtil;

/**
 * The WeChat H5 pay page. Extras: "url", the pay page; "title"; "fixedTitle", false to show the
 * page's own title. The page hands over to the WeChat app by its scheme (weixin://); when the
 * player closes it, the caller (startActivityForResult) asks the server for the order's status.
 */
public class PayWebViewActivity extends FeedbackWebActivity {

	@Override
	protected void load() {
		mTitleTv.setText(getIntent().getStringExtra("title"));
		if (!getIntent().getBooleanExtra("fixedTitle", false)) {
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					mTitleTv.setText(title);
				}
			});
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					ToastUtil.showShortMessage("请先安装微信");
				}
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
