/*
 * Hosts an in-SDK web page in a WebView and connects it to native features. newInstance puts the
 * title and url in the arguments and stores a switch-user listener statically. onCreate reads the
 * arguments. onCreateView then inflates the layout, starts the loading animation, sets up the
 * WebView, writes login and device cookies and loads the page. Page scripts call the H5 object,
 * registered as "android", to start or query game downloads, pick photos, read ids and start or
 * stop the anti-addiction service. Download updates flow back from DownloadManager callbacks
 * through mHandler into JavaScript functions on the page.
 */
package com.evrovan.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.constants.NetworkConstants;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.ui.PhotoDialog;
import com.evrovan.game.common.utils.AgeUtils;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.common.utils.URIUtil;
import com.evrovan.game.common.utils.UploadUtils;
import com.evrovan.game.sdk.BuildConfig;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.UserSurveyManager;
import com.evrovan.game.user.bean.SurveyBean;
import com.evrovan.game.user.listener.LogoutCallback;
import com.evrovan.game.user.ui.normal.PreventAddictionService;

import java.io.File;
import java.util.Date;

public class WebFragment extends BaseFragment implements View.OnClickListener, PhotoDialog.PhotoDialogCallback, DownloadManager.DownloadProgressListener {
    /**
     * Cookie name under which synCookies writes the device id, or an empty value in the
     * environment that CommonUtil flags.
     */
    public static final String COOKIE_KEY_DEVICE_ID = "SGSY_DEVICE_ID";
    public static final String COOKIE_KEY_SGID = "sgid";

    /**
     * shouldOverrideUrlLoading matches this string with equals, so only this exact text counts as
     * the end of a successful password change.
     */
    private static final String CLOSE_WEBVIEW_URL_CHANGE_PASSWORD = "http://g.evrovan.com/";//修改密码成功后 关闭URL

    private String title;
    /**
     * Page to load first; isOwnHost also uses its host to decide which links stay inside this
     * WebView.
     */
    private String url;
    /**
     * Host activity callback, resolved in onCreate; it may be null, so every use is guarded.
     */
    private CallBackListener listener;
    /**
     * Target file of the latest camera capture, set in openCameraListener and read in
     * onActivityResult.
     */
    private File cameraFile;
    private AnimationDrawable animationDrawable;
    private ImageButton mBtnBack;
    private ImageButton mBtnClose;
    private WebView mWebView;
    private RelativeLayout mRlWebLoading;
    private ImageView mIvLoading;
    private TextView mTvLoading;

    /**
     * Static, so every instance shares the listener from the most recent newInstance call;
     * changePwdSuccess calls it after re-login with no null check.
     */
    private static SwitchUserListener mSwitchUserListener;

    /**
     * Request codes that let onActivityResult tell gallery results from camera results.
     */
    private final static int REQUEST_PICTURE = 1;
    private final static int REQUEST_CAMERA = 2;

    private TextView mTvTitle;

    /**
     * Title and url travel in the arguments Bundle and are restored with the fragment; the
     * listener is kept in a static field instead.
     */
    public static WebFragment newInstance(String title, String url, SwitchUserListener switchUserListener) {
        mSwitchUserListener = switchUserListener;
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The callback is resolved before the null check, so listener is set even without
        // arguments, in which case title and url stay null.
        listener = getActivityCallback(CallBackListener.class);
        if (bundle != null) {
            title = bundle.getString("title");
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at runtime through ResUtils, not through
        // generated R constants.
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_web"), container, false);
        initView(view);
        // Order matters: initView finds the views, initData needs mIvLoading and mTvTitle, and
        // setData needs mWebView and the url read in onCreate.
        initData();
        setData();

        return view;
    }

    private void initView(View view) {
        mBtnBack = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back"));
        mTvTitle = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_content"));
        mBtnClose = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close"));

        mWebView = (WebView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_fragment_webview"));
        mRlWebLoading = (RelativeLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_web_loading"));
        mIvLoading = (ImageView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_fragment_iv_web"));
        mTvLoading = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_fragment_tv_web"));

        mBtnBack.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);

        // Registered here and removed in onDestroy; between those two points statusChanged and
        // setProgress post updates to mHandler.
        DownloadManager.getInstance().addDownloadProgressListener(this);
    }

    private void initData() {
        // Casts the loading ImageView's drawable, which must be an AnimationDrawable or the cast
        // throws.
        animationDrawable = (AnimationDrawable) mIvLoading.getDrawable();
        animationDrawable.start();
        mTvTitle.setText(title);
    }

    /**
     * Created while the fragment is constructed, so it runs on that thread's looper, and WebView
     * calls happen there whatever thread posted the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Every message must carry a DownloadTask. what 1 reports a status change and what 2 a
            // progress change. For example, progress 45 and appId "a1" with status s become
            // updateDlProgress('45','a1','s') on the page.
            DownloadTask downloadTask = (DownloadTask) msg.obj;
            switch (msg.what) {
                case 1:
                    mWebView.loadUrl("javascript:updateDlStatus('" + downloadTask.status + "','" + downloadTask.mGameBean.appId + "')");
                    break;
                case 2:
                    mWebView.loadUrl("javascript:updateDlProgress('" + downloadTask.progress + "','" + downloadTask.mGameBean.appId + "','" + downloadTask.status + "')");
                    break;
            }
        }
    };

    @SuppressLint("JavascriptInterface")
    private void setData() {

        android.webkit.WebSettings setting = mWebView.getSettings();
        setting.setSupportZoom(false);

        setting.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.MEDIUM);
        setting.setSaveFormData(true);
        // JavaScript must be enabled for both the H5 bridge and the javascript: calls made by
        // mHandler and uploadPicture.
        setting.setJavaScriptEnabled(true);
        setting.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        setting.setSavePassword(true);

        //扩大比例的缩放
        setting.setUseWideViewPort(true);

        //自适应屏幕
        setting.setLoadWithOverviewMode(true);

        // Exposes H5 to page scripts as window.android; only its @JavascriptInterface methods can
        // be reached.
        mWebView.addJavascriptInterface(new H5(), "android");
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Page-triggered downloads are not fetched here; the url goes to whatever app
                // handles ACTION_VIEW.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true on every branch, so the WebView never navigates by itself: the
                // close URL ends the flow, same-host links are loaded explicitly, and any other
                // link goes to an external app.
                if (CLOSE_WEBVIEW_URL_CHANGE_PASSWORD.equals(url)) {
                    changePwdSuccess();
                } else if (isOwnHost(url)) {
                    view.loadUrl(url);
                } else {
                    //其他站点的页面不在这里打开（这里的页面可用js接口），交给浏览器等应用
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the link, the error is only logged and the
                        // current page stays.
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page does not display.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both onPageFinished and onReceivedError hide the overlay, so a failed load does
                // not leave the spinner running.
                mRlWebLoading.setVisibility(View.GONE);
                animationDrawable.stop();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mRlWebLoading.setVisibility(View.GONE);
                animationDrawable.stop();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At progress 100 the overlay is hidden. Any lower value shows it again and
                // restarts the animation, so later in-page navigations show the spinner too.
                if (newProgress == 100) {
                    mRlWebLoading.setVisibility(View.GONE);
                    animationDrawable.stop();
                } else {
                    if (View.GONE == mRlWebLoading.getVisibility()) {
                        mRlWebLoading.setVisibility(View.VISIBLE);
                    }
                    animationDrawable.start();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Cookies are written before loadUrl so that the first request already carries them.
        synCookies(mWebView, url);
        mWebView.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared through ResUtils lookups by name, the same way initView found the
        // buttons.
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back")) {
            // Back walks the WebView history first and only reports onBackPress once there is no
            // history left.
            back();

        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close")) {
            if (null != listener) {
                listener.onFinish();
            }
        }
    }

    /**
     * Shows a toast, sends a click statistic, invalidates the current user, starts a new login
     * whose success goes to the static switch-user listener, then asks the host to close.
     * invalidUser and login are called one after the other without waiting for logoutSuccess, and
     * onFinish runs right away, before the login finishes.
     */
    private void changePwdSuccess() {
        ToastUtil.showShortMessage("密码修改成功 请重新登录");

        // 修改密码成功的点击统计
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),
                "gerenzhongxin", "gerenzhongxin_xiugaimima", "click", "change_succ");

        UserManager.getInstance().invalidUser(new LogoutCallback() {
            @Override
            public void logoutSuccess() {
            }

            @Override
            public void logoutFail() {
            }
        });
        //重新登录
        UserManager.getInstance().login(mContext, new LoginListener() {
            @Override
            public void loginSuccess(int code, UserInfo userInfo) {
                mSwitchUserListener.switchSuccess(code, userInfo);

            }

            @Override
            public void loginFail(int code, String message) {
            }
        });
        if (null != listener) {
            listener.onFinish();
        }
    }


    /**
     * 是否是SDK服务器或打开时的页面所在的站点
     */
    private boolean isOwnHost(String link) {
        String host = Uri.parse(link).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(NetworkConstants.HOST).getHost())
                || host.equalsIgnoreCase(Uri.parse(url).getHost()));
    }

    private void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (null != listener) {
                listener.onBackPress();
            }
        }
    }

    /**
     * 同步cookies
     */
    public void synCookies(WebView webView, String url) {
        // The expiry date is one year from now. max-age is 36000000 seconds, about 416 days. The
        // domain is fixed and the path is "/".
        Date date = new Date();
        date.setYear(date.getYear() + 1);
        String expires = ";max-age=36000000;domain=.evrovan.com;path=/;expires=" + date.toGMTString();

        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before the new values are written.
        cookieManager.removeSessionCookie();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Third-party cookies can only be enabled per WebView from API 21.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // sgid is written only while a user is logged in.
        if (UserManager.getInstance().getUserInfo() != null) {
            cookieManager.setCookie(url, COOKIE_KEY_SGID + "=" + UserManager.getInstance().getUserInfo().getSgid() + expires);
        }
        // When CommonUtil's environment check returns true, the device-id cookie is written with
        // an empty value instead of the real id.
        if (!CommonUtil.isInHaimaCloud()) {
            cookieManager.setCookie(url, COOKIE_KEY_DEVICE_ID + "=" + DeviceManager.getInstance().getDeviceId() + expires);
        } else {
            cookieManager.setCookie(url, COOKIE_KEY_DEVICE_ID + "=" + expires);
        }

        // Flushes the CookieManager changes through the legacy sync manager created above.
        CookieSyncManager.getInstance().sync();
    }


    /**
     * Methods the page calls through window.android. WebView runs them on its own background
     * thread, not the UI thread, which is why initDlStatus posts through mHandler.
     */
    final class H5 {
        @JavascriptInterface
        public void chooseImage() {
            // Shows PhotoDialog with this fragment as its target; the fragment implements the
            // dialog's callbacks selectPhotoListener and openCameraListener.
            PhotoDialog dialog = PhotoDialog.getInstance();
            dialog.setTargetFragment(WebFragment.this, 0);
            dialog.show(getFragmentManager());
        }

        @JavascriptInterface
        public String getDownloadProgress(String appid) {
            // The progress from DownloadManager is turned into a String by appending "".
            return DownloadManager.getInstance().getDownloadProgress(appid) + "";
        }

        @JavascriptInterface
        public void download(String appid, String name, String icon, String category, String size, String packageName, String url) {
            GameBean bean = new GameBean();
            bean.appId = appid;
            bean.wapDownloadUrl = url;
            bean.packageName = packageName;
            bean.name = name;
            bean.icon = icon;
            bean.category = category;
            // size must parse as a long; empty or non-numeric text makes Long.valueOf throw
            // NumberFormatException.
            bean.size = Long.valueOf(size);
            DownloadManager.getInstance().clickGameDownload(bean);
        }

        @JavascriptInterface
        public void telephoneCall(String phonenum) {
            GameUtils.dialPhoneNumber(mContext, phonenum);
        }

        @JavascriptInterface
        public void sendMail(String mail, String title) {
            GameUtils.sendMail(mContext, mail, title);
        }

        /**
         * Returns appId:status:progress entries joined by ';'. An id with no task reports 0:0. A
         * task with status STATUS_FINISHED, 7 or 8 reports 7 if its package is installed, 6 if its
         * apk is still on disk, and otherwise is removed and reports 0:0. Every other task reports
         * its own status and progress.
         */
        @JavascriptInterface
        /**
         *
         * @param appIds    格式 appIdA,appIdB,appIdC
         * @return  格式 appIdA:0:0;appIdB:0:0;appIdC:0:0
         */
        public String initDlStatus(String appIds) {
            String ret = null;
            // Null or empty input returns null rather than an empty string.
            if (TextUtils.isEmpty(appIds)) {
                return ret;
            }
            // Each comma-separated id gets one entry, so a repeated id is reported twice.
            String[] appIdArray = appIds.split(",");
            StringBuilder sb = new StringBuilder();
            for (String appId : appIdArray) {
                DownloadTask downloadTask = DownloadManager.getInstance().getTaskByAppId(appId);
                if (downloadTask == null) {
                    sb.append(appId).append(":").append("0:0;");
                } else if (downloadTask.status == DownloadTask.STATUS_FINISHED
                        || downloadTask.status == 7
                        || downloadTask.status == 8) {
                    if (GameUtils.isAppInstalled(mContext, downloadTask.mGameBean.packageName)) {
                        sb.append(appId).append(":").append(7)
                                .append(":").append(downloadTask.progress).append(";");
                    } else {
                        //是否存在未安装文件
                        File file = new File(GameUtils.getDownLoadDir() + downloadTask.mGameBean.appId + ".apk");
                        // Same download path that installApk checks: download dir + appId +
                        // ".apk".
                        if (file.exists()) {
                            sb.append(appId).append(":").append(6)
                                    .append(":").append(downloadTask.progress).append(";");
                        } else {
                            // The finished task's file is gone, so the task is dropped and the id
                            // reads as never downloaded.
                            DownloadManager.getInstance().remove(downloadTask.mGameBean);
                            sb.append(appId).append(":").append("0:0;");
                        }

                    }
                } else {
                    // Besides the returned string, each unfinished task also pushes an
                    // updateDlProgress call to the page through mHandler.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = downloadTask;
                    mHandler.sendMessage(msg);
                    sb.append(appId).append(":").append(downloadTask.status)
                            .append(":").append(downloadTask.progress).append(";");
                }
            }
            ret = sb.toString();
            if (!TextUtils.isEmpty(ret)) {
                // Drops the trailing ';'. For example, "a:0:0;b:s:40;" becomes "a:0:0;b:s:40".
                ret = ret.substring(0, ret.length() - 1);
            }
            Logger.d("initDlStatus", ret);
            return ret;
        }

        @JavascriptInterface
        public void openApp(String appId) {
            DownloadTask downloadTask = DownloadManager.getInstance().getTaskByAppId(appId);
            // Unknown appIds are ignored; the app is opened by the package name stored on the
            // task.
            if (downloadTask != null) {
                GameUtils.openApp(mContext, downloadTask.mGameBean.packageName);
            }
        }

        @JavascriptInterface
        public void installApk(String appId) {
            DownloadTask downloadTask = DownloadManager.getInstance().getTaskByAppId(appId);
            if (downloadTask != null) {
                //是否存在未安装文件
                File file = new File(GameUtils.getDownLoadDir() + downloadTask.mGameBean.appId + ".apk");
                // Installs only when the downloaded apk is still present; otherwise nothing
                // happens.
                if (file.exists()) {
                    GameUtils.install(mContext, file);
                }
            }
        }

        @JavascriptInterface
        public void pauseDl(String appId) {
            // Sends a bean carrying only the appId to clickGameDownload, the same entry point
            // download uses, which decides what happens to an existing task.
            GameBean bean = new GameBean();
            bean.appId = appId;
            DownloadManager.getInstance().clickGameDownload(bean);
        }

        @JavascriptInterface
        public String getUid() {
            // Returns an empty string when no user is logged in.
            String uid = "";
            if (UserManager.getInstance().getUserInfo() != null) {
                uid = UserManager.getInstance().getUserInfo().getUserId().toString();
            }
            return uid;

        }

        @JavascriptInterface
        public void copy(String content) {
            GameUtils.copyCode(content);
        }

        @JavascriptInterface
        public void showToast(String content) {
            ToastUtil.showShortMessage(content);
        }

        @JavascriptInterface
        public String getDeviceId() {
            return DeviceManager.getInstance().getDeviceId();
        }

        @JavascriptInterface
        public String getVersion() {
            return BuildConfig.SDK_VERSION;
        }

        //防沉迷弹窗
        @JavascriptInterface
        public void alertFCM(){
            // Registers a survey callback; the trailing true is passed on as given. With an
            // authenticated result and a birthday, an age under 18 starts PreventAddictionService
            // unless the "isTanKuang" flag in the "threeAfter" preferences is set, and an age of
            // 18 or more stops it. Unauthenticated results or an empty birthday change nothing.
            UserSurveyManager.getInstance().setSurveyListener(new UserSurveyManager.UserSurveyCallback() {
                @Override
                public void onSuccess(SurveyBean surveyBean) {
                    if (surveyBean.authed && !TextUtils.isEmpty(surveyBean.birthday)) {
                        System.out.print("h5进入防尘迷");
                        final int age = AgeUtils.getAgeFromBirthTime(surveyBean.birthday);
                        if (age < 18) {
                            if (!SPUtils.getInstance("threeAfter").getBoolean("isTanKuang")) {
                                //未成年 启动
                                Intent intent = new Intent(getActivity(), PreventAddictionService.class);
                                getActivity().startService(intent);
                            }
                        }else {
                            //成年关闭
                            Intent intent = new Intent(getActivity(), PreventAddictionService.class);
                            getActivity().stopService(intent);
                        }
                    }
                }
            }, true);
        }
    }

    @Override
    public void statusChanged(DownloadTask task) {
        // Posts to mHandler so the page's updateDlStatus runs on the handler thread.
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

    @Override
    public void setProgress(DownloadTask task) {
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so DownloadManager stops calling into this fragment once it is destroyed.
        DownloadManager.getInstance().removeDownloadProgressListener(this);
    }

    @Override
    public void selectPhotoListener() {
        // Needs mounted external storage; otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoIntent.setType("image/jpeg");
            startActivityForResult(photoIntent, REQUEST_PICTURE);
        } else {
            ToastUtil.showShortMessage("请开启系统存储权限");
        }
    }

    @Override
    public void openCameraListener() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Writes the capture to a jpg named by the current time in the picture directory;
            // mkdirs creates the folder before the camera app writes to it.
            cameraFile = new File(GameUtils.getPictureDir() + System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // sdk 24兼容
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(getContext().getApplicationContext(), getActivity().getPackageName() + ".fileProvider", cameraFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            ToastUtil.showShortMessage("请开启系统存储权限");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result is used whenever data holds a Uri, without checking resultCode. A
        // camera result needs RESULT_OK and an existing cameraFile, because the image goes to the
        // file rather than into data.
        if (requestCode == REQUEST_PICTURE) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String imgPath = URIUtil.uriToPath(mContext, uri);
                    uploadPicture(imgPath);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraFile != null && cameraFile.exists()) {
                    String imgPath = cameraFile.getAbsolutePath();
                    uploadPicture(imgPath);
                }
            }
        }
    }

    private void uploadPicture(String imgPath) {
        // The image string from UploadUtils is placed inside single quotes in a javascript: call
        // to the page's doImageBack.
        mWebView.loadUrl("javascript:doImageBack('" + UploadUtils.getFinalImageToString(imgPath) + "')");
    }
}
