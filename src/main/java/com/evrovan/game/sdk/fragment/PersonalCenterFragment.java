/*
 * Builds the game SDK's user-center screen. It inflates and caches one layout, sends every row's
 * clicks to a single handler, and on each resume refreshes the screen from shared preferences, the
 * download manager and the current user's JSON profile. Each click logs an analytics event, then
 * shows a toast or asks the host's CallBackListener to replace, add or finish fragments. Avatar
 * changes run from PhotoDialog callbacks to the gallery or camera, back through onActivityResult,
 * and on to a background upload whose outcome returns through the handler.
 */
package com.evrovan.game.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.ui.PhotoDialog;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.common.utils.URIUtil;
import com.evrovan.game.common.utils.UploadUtils;
import com.evrovan.game.common.view.CircleImageView;
import com.evrovan.game.common.view.SwitchView;
import com.evrovan.game.sdk.BuildConfig;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.sdk.listener.RefreshListener;
import com.evrovan.game.sdk.usercenter.download.DownloadFragment;
import com.evrovan.game.sdk.usercenter.message.MyMessageFragment;
import com.evrovan.game.sdk.usercenter.recharge.RechargeFragment;
import com.evrovan.game.sdk.usercenter.welfare.MyWelfareFragment;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.UserSurveyManager;
import com.evrovan.game.user.bean.SurveyBean;
import com.evrovan.game.user.ui.realname.RealNameFragment;
import com.evrovan.game.user.ui.register.BindPhoneFragment;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title:个人中心页面
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener, PhotoDialog.PhotoDialogCallback {

    private ImageButton mImageButtonBack;
    private ImageButton mImageButtonClose;
    private CircleImageView mCircleImageView;
    private ImageView mIvCameraChange;
    private TextView mTvName;
    private TextView mTvSwitchLogin;
    private RelativeLayout mRlMyMessage;
    private ImageView mIvMessageRemind;
    private TextView mTvMessageCount;
    private TextView mTvDownloadCount;
    private RelativeLayout mRlRechargeRecord;
    private RelativeLayout mRlMyWealfare;
    private RelativeLayout mRlBindPhone;
    private TextView mTvBindPhone;
    private RelativeLayout mRlUserAuth;
    private TextView mTvRealName;
    private RelativeLayout mRlChangePassword;
    private RelativeLayout mRlMyDownload;
    private SwitchView mSwitchView;
    /**
     * Host callback looked up in onCreate. Every navigation step in onClick checks it for null
     * first, so a host without this callback gets analytics and toasts but no navigation.
     */
    private CallBackListener listener;

    //拍照处理图片
    private static final int REQUEST_PICTURE = 1;
    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell a gallery pick
     * from a camera capture.
     */
    private static final int REQUEST_CAMERA = 2;
    /**
     * Set by openCameraListener just before the camera starts, then read back in onActivityResult.
     * It is kept in a field because the capture writes to the EXTRA_OUTPUT location rather than
     * returning the path.
     */
    private File cameraFile;
    /**
     * Both flags stay false until the survey callback in initData fires, so an early click treats
     * the user as unbound and unverified.
     */
    private boolean hasMobile;
    private boolean isAuthed;
    private static final int BINDED_PHONE = 3;
    private static final int ALLOW_BIND_PHONE = 4;
    private static final int BAN_BIND_PHONE = 5;
    private static final int CHANGE_PWD_REQUEST = 6;

    /**
     * Static, so getInstance can store it before the fragment exists. All instances share it and
     * the last getInstance call wins. It is forwarded switch results and handed to the password
     * WebFragment.
     */
    private static SwitchUserListener mSwitchUserListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = getActivityCallback(CallBackListener.class);
    }

    /**
     * The listener must be set through this factory; a fragment created any other way sees
     * whatever listener a previous call left behind.
     */
    public static PersonalCenterFragment getInstance(SwitchUserListener listener) {
        mSwitchUserListener = listener;
        return new PersonalCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //findViewById加速
        if (view == null) {
            // Inflation and initView run only while the cached view is null, so id lookups and
            // listener wiring happen once per fragment instance.
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_user_center"), container, false);
            initView(view);
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // A reused view may still be attached to its old container, and a view that has a parent
        // cannot be added to another one, so it is detached before being returned.
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    /**
     * Ids are resolved from resource names at runtime. onClick compares clicked ids against the
     * same names, so a name changed here must also change there.
     */
    private void initView(View view) {
        mImageButtonBack = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back"));
        mImageButtonClose = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close"));
        mCircleImageView = (CircleImageView) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_circle_iv"));
        mTvName = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_personal_center_head_uname_tv"));
        mIvCameraChange = (ImageView) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_camera_iv"));
        mTvSwitchLogin = (TextView) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_switch_account_btn"));
        mRlMyMessage = (RelativeLayout) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_news"));
        mIvMessageRemind = (ImageView) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_news_iv"));
        mTvMessageCount = (TextView) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_news_count_tv"));
        mTvDownloadCount = (TextView) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_my_download_count_tv"));
        mRlRechargeRecord = (RelativeLayout) view.findViewById(ResUtils.getId
                (mContext, "sogou_game_sdk_personal_center_recharge_record"));
        mRlMyWealfare = (RelativeLayout) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_my_weal"));
        mRlBindPhone = (RelativeLayout) view.findViewById(ResUtils.getId
                (mContext, "sogou_game_sdk_personal_center_bind_phone"));
        mTvBindPhone = (TextView) view.findViewById(ResUtils.getId
                (mContext, "sogou_game_sdk_personal_center_bind_phone_title_tips_iv"));
        mRlUserAuth = (RelativeLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_personal_center_user_auth"));
        mTvRealName = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_personal_center_user_auth_title_tips_tv"));
        mRlChangePassword = (RelativeLayout) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_change_pwd"));
        mRlMyDownload = (RelativeLayout) view.findViewById
                (ResUtils.getId(mContext, "sogou_game_sdk_personal_center_my_download"));
        mSwitchView = (SwitchView) view.findViewById(ResUtils.getId(mContext, "update_wifi_switch"));

        mImageButtonBack.setOnClickListener(this);
        mImageButtonClose.setOnClickListener(this);
        mCircleImageView.setOnClickListener(this);
        mIvCameraChange.setOnClickListener(this);
        mTvSwitchLogin.setOnClickListener(this);
        mRlMyMessage.setOnClickListener(this);
        mRlRechargeRecord.setOnClickListener(this);
        mRlMyWealfare.setOnClickListener(this);
        mRlBindPhone.setOnClickListener(this);
        mRlUserAuth.setOnClickListener(this);
        mRlChangePassword.setOnClickListener(this);
        mRlMyDownload.setOnClickListener(this);
        mSwitchView.setOnClickListener(this);
    }

    /**
     * Runs from onResume, so coming back from a sub-screen re-reads the unread count, the download
     * count and the profile.
     */
    private void initData() {
        //是否支持自动登录
        boolean isOpen = SPUtils.getInstance().getBoolean("is_auto_login", true);
        mSwitchView.setOpened(isOpen);

        //在海马云上不显示头像上传
        if (CommonUtil.isInHaimaCloud()) {
            mCircleImageView.setClickable(false);
            mIvCameraChange.setVisibility(View.GONE);
        } else {
            mIvCameraChange.setVisibility(View.VISIBLE);
        }

        //更新消息数
        messageCount();

        downloadCount();

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String userInfoString = userInfo.getUserInfo();
            try {
                // A JSON error skips only the name and avatar; the survey listener below is still
                // registered.
                JSONObject object = new JSONObject(userInfoString);
                String userName = object.optString("nickName");//用户昵称
                object.optBoolean("authed");
                String userImage = object.optString("portrait");//头像
                object.optString("secMobile");
                // An empty nickname leaves whatever text the label already shows.
                if (!TextUtils.isEmpty(userName)) {
                    mTvName.setText(userName);
                }
                if (TextUtils.isEmpty(userImage)) {
                    mCircleImageView.setImageResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_home_user_photo_default"));
                } else {
                    if (userImage.startsWith("//")) {
                        userImage = "http:" + userImage;
                    }
                    ImageLoader.getInstance().displayImage(userImage, mCircleImageView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The callback sets the phone and verification flags and labels that onClick relies
            // on.
            UserSurveyManager.getInstance().setSurveyListener(new UserSurveyManager.UserSurveyCallback() {
                @Override
                public void onSuccess(SurveyBean surveyBean) {
                    if (!TextUtils.isEmpty(surveyBean.secMobile)) {
                        mTvBindPhone.setText(surveyBean.secMobile);
                        hasMobile = true;
                    } else {
                        // With no phone bound, the prompt text appears only for users who may
                        // bind; other users keep the layout's default text.
                        if (isSupportBindPhone()) {
                            mTvBindPhone.setText("立即设置");
                        }
                        hasMobile = false;
                    }
                    if (surveyBean.authed) {
                        isAuthed = true;
                        mTvRealName.setText("已认证");
                    } else {
                        // An unverified user's label is not changed, so it keeps the text it had.
                        isAuthed = false;
                    }

                }
            }, true);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in sequence against resolved names, and the first match wins. A click
        // on an unlisted view falls through and does nothing.
        int id = v.getId();
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back")) {
            if (listener != null) {
                listener.onBackPress();
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close")) {
            if (listener != null) {
                listener.onFinish();
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_camera_iv")
                || id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_circle_iv")) {
            //选择服务器图片或者拍照
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_touxiang", "click", "");
            // Targeting this fragment lets PhotoDialog call selectPhotoListener or
            // openCameraListener back on it.
            PhotoDialog dialog = PhotoDialog.getInstance();
            dialog.setTargetFragment(PersonalCenterFragment.this, 0);
            dialog.show(getFragmentManager());
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_switch_account_btn")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_qiehuanzhanghao", "click", "");
            //切换账号
            switchUser();
            if (listener != null) {
                listener.onFinish();
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_news")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_wodexiaoxi", "click", "");
            //我的消息
            if (listener != null) {
                listener.onReplaceFragment(MyMessageFragment.getInstance());
            }
            // Opening messages clears the stored unread count, and the refresh listener, if set,
            // lets another view drop its badge. This screen's own badge updates on the next
            // resume.
            SPUtils.getInstance().put("unread_msg_count", 0);
            if (refreshListener != null) {
                refreshListener.onRefreshView();
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_recharge_record")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_chozhijilu", "click", "");
            //充值记录
            if (listener != null) {
                // Recharge records are added on top of this screen, while the other destinations
                // replace it.
                listener.onAddFragment(RechargeFragment.getInstance());
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_my_weal")) {
            //我的福利
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_wodefuli", "click", "");
            if (listener != null) {
                listener.onReplaceFragment(MyWelfareFragment.getInstance());
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_bind_phone")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_bangdingshoujihao", "click", "");
            //绑定手机号
            if (hasMobile) {
                ToastUtil.showShortMessage("已成功绑定手机号");
            } else if (isSupportBindPhone()) {
                if (listener != null) {
                    listener.onReplaceFragment(BindPhoneFragment.newInstance(1));
                }
            } else {
                ToastUtil.showShortMessage("该类型用户不支持绑定手机号");
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_user_auth")) {
            //用户实名认证
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_shimingrenzheng", "click", "");
            if (isAuthed) {
                ToastUtil.showShortMessage("该用户已完成实名认证");
            } else {
                if (listener != null) {
                    // Opens the real-name form only when the survey callback has not marked the
                    // user verified.
                    listener.onReplaceFragment(RealNameFragment.newInstance(false, 1));
                }
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_change_pwd")) {
            //修改密码
            //跳转到搜狗帐号输入新密码的页面
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_xiugaimima", "click", "");
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo != null) {
                // Only user types 1 and 5 open the password web page; other types get a toast, and
                // with no current user nothing happens.
                if (userInfo.getUserType() == 1 || userInfo.getUserType() == 5) {
                    if (listener != null) {
                        listener.onReplaceFragment(WebFragment.newInstance("\u4fee\u6539\u5bc6\u7801"
                                , "https://account.evrovan.com/web/security/password?ru=https%3A%2F%2Faccount.sogou" +
                                        ".com%2Fsecurity%2FresetPwd.html&client_id=YOUR_CLIENT_ID"
                                , mSwitchUserListener));
                    }
                } else {
                    ToastUtil.showShortMessage("第三方帐号不支持修改密码");
                }
            }
        } else if (id == ResUtils.getId(mContext, "sogou_game_sdk_personal_center_my_download")) {
            //我的下载
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_wodexiazai", "click", "");
            if (listener != null) {
                listener.onReplaceFragment(DownloadFragment.getInstance());
            }
        } else if (id == ResUtils.getId(mContext, "update_wifi_switch")) {
            //自动登录
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo())
                    , "gerenzhongxin", "gerenzhongxin_zidongdenglu", "click", "");
            // Saves the switch's state under the same key initData reads, so the next resume
            // restores it.
            SPUtils.getInstance().put("is_auto_login", mSwitchView.isOpened());
        }
    }

    //切换用户
    private void switchUser() {
        // Wraps the static listener so both outcomes are forwarded to it when it is set and are
        // always logged.
        SogouGamePlatform.getInstance().switchUser(mContext, new SwitchUserListener() {
            @Override
            public void switchSuccess(int code, UserInfo userInfo) {
                if (mSwitchUserListener != null) {
                    mSwitchUserListener.switchSuccess(code, userInfo);
                }
                Log.d(TAG, "switchSuccess code:" + code + " userInfo:" + userInfo);
            }

            @Override
            public void switchFail(int code, String msg) {
                if (mSwitchUserListener != null) {
                    mSwitchUserListener.switchFail(code, msg);
                }
                Log.e(TAG, "switchFail code:" + code + " msg:" + msg);
            }
        });
    }

    //消息计数
    private void messageCount() {
        // A stored count of 3, for example, shows the reminder icon and a text containing 3; zero
        // or a negative value hides the icon.
        int count = SPUtils.getInstance().getInt("unread_msg_count");
        if (count > 0) {
            mIvMessageRemind.setVisibility(View.VISIBLE);
            mTvMessageCount.setText("您有" + count + "条信息未读");
        } else {
            mIvMessageRemind.setVisibility(View.GONE);
            mTvMessageCount.setText("暂无未读信息");
        }
    }

    /*
     * 判断当前用户是否支持绑定手机号
     */
    private boolean isSupportBindPhone() {
        // Returns true only for user type 1 whose profile JSON has an email on one fixed domain
        // and whose part before "@" is not a mobile number according to GameUtils.isMobile. Every
        // other path returns false, including a JSON parse error.
        boolean supported = true;
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user.getUserType() == 1) {
            try {
                JSONObject jsonobj = new JSONObject(user.getUserInfo());
                if (jsonobj.has("email")) {
                    String email = jsonobj.getString("email");
                    if (!TextUtils.isEmpty(email) && email.endsWith("@evrovan.com")) {
                        String[] parts = email.split("@");
                        if (parts != null && !GameUtils.isMobile(parts[0])) {
                            return supported;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //下载任务计数
    private void downloadCount() {
        // The badge shows how many tasks are downloading right now and is hidden when there are
        // none.
        List<DownloadTask> downloadingTasks = DownloadManager.getInstance().getDownloadingTask();
        if (downloadingTasks.size() > 0) {
            mTvDownloadCount.setVisibility(View.VISIBLE);
            mTvDownloadCount.setText("" + downloadingTasks.size());
        } else {
            mTvDownloadCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectPhotoListener() {
        // Storage must be mounted before the gallery opens; the picked image comes back in
        // onActivityResult under REQUEST_PICTURE.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showShortMessage("请开启系统存储权限");
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/jpeg");
            startActivityForResult(intent, REQUEST_PICTURE);
        }
    }

    @Override
    public void openCameraListener() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showShortMessage("请开启系统存储权限");
        } else {
            // The timestamped name keeps earlier captures from being overwritten. Parent
            // directories are created so the camera app has somewhere to write.
            cameraFile = new File(GameUtils.getPictureDir() + System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        getContext().getApplicationContext()
                        , getActivity().getPackageName() + ".fileProvider", cameraFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile));
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Optional hook set by the host. It is called only when the message screen is opened.
     */
    private RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE) {
            // A pick that returns no intent or no URI is ignored; otherwise URIUtil resolves the
            // URI to a file path for upload.
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    String path = URIUtil.uriToPath(mContext, selectedImage);
                    uploadPicture(path);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // The result is ignored when the capture was cancelled, when
            // cameraFile is null (for example after this fragment instance was recreated), or when
            // the camera wrote nothing.
            if (resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.exists()) {
                String path = cameraFile.getAbsolutePath();
                uploadPicture(path);
            }
        }
    }

    /**
     * Builds signed request parameters on the calling thread, then uploads on a new thread because
     * Android forbids network calls on the main thread. Results come back as handler messages:
     * what=1 with the portrait URL, or what=0 on any failure.
     */
    private void uploadPicture(final String path) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showShortMessage("请开启系统存储权限");
        } else {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo != null) {
                final Map<String, String> dataMap = new HashMap<>();
                dataMap.put("sid", String.valueOf(GameSDKConfigs.sid));
                dataMap.put("userId", String.valueOf(userInfo.getUserId()));
                dataMap.put("sessionKey", userInfo.getSessionKey());
                dataMap.put("sgid", userInfo.getSgid());
                dataMap.put("gid", String.valueOf(GameSDKConfigs.GID));
                dataMap.put("sdkVersion", String.valueOf(BuildConfig.SDK_VERSION_CODE));
                dataMap.put("captcha", "");
                dataMap.put("captchaId", "");
                // The token is computed before its own entry is added, so the signature covers the
                // other eight pairs, including the empty captcha fields, which are signed as
                // "captcha=" and "captchaId=".
                dataMap.put("apiToken", getSortParam(dataMap));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each branch below sends this one message exactly once, so the handler
                        // always gets a single outcome per upload.
                        Message msg = handler.obtainMessage();
                        JSONObject jsonObject = UploadUtils.uploadPicToServer
                                (path, "/api/v2/user/portrait", dataMap, "portraitFile");
                        if (jsonObject != null && jsonObject.has("data")) {
                            try {
                                jsonObject = jsonObject.getJSONObject("data");
                                if (jsonObject.has("portrait")) {
                                    String portrait = jsonObject.getString("portrait");
                                    msg.what = 1;
                                    msg.obj = portrait;
                                    // After the UI is notified, the new portrait is written into
                                    // the cached profile JSON so the next initData shows it. A
                                    // JSON error here would also send a failure message.
                                    handler.sendMessage(msg);
                                    // the account uploaded for, even if logged out or switched since
                                    String info = userInfo.getUserInfo();
                                    JSONObject object = new JSONObject(info);
                                    object.put("portrait", portrait);
                                    userInfo.setUserInfo(object.toString());
                                } else {
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the fragment. Upload results reach the views through it instead of being touched from
     * the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showShortMessage("头像上传失败");
                    break;
                case 1:
                    // When the host activity is finishing, the success toast and avatar refresh
                    // are skipped.
                    if (mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        if (activity.isFinishing()) {
                            break;
                        }
                    }
                    ToastUtil.showShortMessage("头像上传成功");
                    ImageLoader.getInstance().displayImage((String) msg.obj, mCircleImageView);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A TreeSet sorts whole "key=value" strings, so for example "sgid=…" sorts before "sid=…"
     * because 'g' comes before 'i'. Values are URL-encoded as UTF-8, and a pair whose encoding
     * fails is left out of the signature.
     */
    private String getSortParam(Map<String, String> params) {
        // 数组排序
        SortedSet<String> allParams = new TreeSet<String>();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                // 业务参数，做URL Encoder;
                allParams.add(key + "=" + URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 生成签名
        return getSign(allParams);
    }

    /**
     * Joins the pairs in the set's iteration order, each followed by "&", then appends the app key
     * and returns its MD5. For example, {"a=1","b=2"} hashes "a=1&b=2&" followed by the key.
     */
    public static String getSign(Set<String> params) {
        StringBuffer buffer = new StringBuffer();
        for (String param : params) {
            buffer.append(param).append("&");
        }
        buffer.append(GameSDKConfigs.APP_KEY);
        return MD5.crypt(buffer.toString());
    }


}
