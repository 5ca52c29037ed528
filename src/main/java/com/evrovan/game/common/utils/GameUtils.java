package com.evrovan.game.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.constants.NetworkConstants;
import com.evrovan.game.sdk.BuildConfig;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class GameUtils {

	/**
	 * The platform's web pages by index: 福利大厅, 客服中心, 活动大厅, 情报站, 新游力荐.
	 */
	private static final String[] PAGES = {"welfare/index.html", "service/index.html",
			"activity/index.html", "news/index.html", "newgame/index.html"};

	/**
	 * Time of the last click let through; -1 before the first.
	 */
	private static long sLastClickTime = -1;

	public static boolean existSim() {
		TelephonyManager manager = (TelephonyManager) CommonModule.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * true when this click comes within interval ms of the last one let through, so it is to be
	 * ignored.
	 */
	public static boolean isFastClick(long interval) {
		long now = SystemClock.elapsedRealtime();
		long since = now - sLastClickTime;
		if (sLastClickTime >= 0 && since >= 0 && since < interval) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	public static boolean isMobile(String number) {
		return StringUtil.isMobile(number);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Whether the download directory can be had (external storage mounted).
	 */
	public static boolean checkUpdateDirectory(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		return dir != null && (dir.isDirectory() || dir.mkdirs());
	}

	/**
	 * Where APKs are saved, ending with a separator.
	 */
	public static String getDownLoadDir() {
		return getExternalDir(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * Where camera pictures are saved, ending with a separator.
	 */
	public static String getPictureDir() {
		return getExternalDir(Environment.DIRECTORY_PICTURES);
	}

	private static String getExternalDir(String type) {
		return CommonModule.getInstance().getContext().getExternalFilesDir(type).getAbsolutePath() + File.separator;
	}

	/**
	 * The platform's detail page of a game.
	 */
	public static String getUrl(GameBean gameBean) {
		return getH5Url("game/detail.html", gameBean.appId, "zhuye");
	}

	/**
	 * The platform's web page of the given index (see PAGES), opened from the screen "from".
	 */
	public static String getUrl(int index, String from) {
		return getH5Url(PAGES[index], CommonModule.getInstance().getCpConfig().getAppId(), from);
	}

	private static String getH5Url(String page, String appId, String from) {
		return NetworkConstants.URLs.API_H5_V2 + page + "?gid=" + GameSDKConfigs.GID + "&appid=" + appId
				+ "&sdk_version=" + BuildConfig.SDK_VERSION + "&source=" + GameSDKConfigs.SOURCE_ID + "&from=" + from;
	}

	/**
	 * The value as written rounded half up to scale decimals (2.675 gives 2.68).
	 */
	public static float saveFloatScale(float value, int scale) {
		return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}

	public static void dialPhoneNumber(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sendMail(Context context, String address, String title) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the system installer for the APK, through the SDK's FileProvider from Android 7 on.
	 */
	public static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * Puts the text (a gift code) on the clipboard.
	 */
	public static void copyCode(String code) {
		ClipboardManager manager = (ClipboardManager) CommonModule.getInstance().getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(ClipData.newPlainText("code", code));
	}

	/**
	 * Shows the tip's text followed by its link; a tap on the link hands the tip's URL (may be
	 * null) to the listener.
	 */
	public static void clickLinks(Context context, TextView textView, final SDKInitConfig.TipsBean tip,
								  final ClickLinksListener listener) {
		String text = TextUtils.isEmpty(tip.text) ? "" : tip.text;
		String linkText = TextUtils.isEmpty(tip.linkText) ? "" : tip.linkText;
		SpannableString spannable = new SpannableString(text + linkText);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(tip.linkUrl);
			}
		}, text.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Shows the text as a link to the feedback page; a tap goes to the listener.
	 */
	public static void linksFeedbackPage(Context context, TextView textView, String text,
										 final FeedbackListener listener) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public interface ClickLinksListener {
		void onClick(String url);
	}

	public interface FeedbackListener {
		void onClick(View widget);
	}
}
