/*
 * Transparent floating activity that hosts the account login screen and, on request, the register
 * screen. It passes the fragments' requests to LoginHelper and relays results to a static listener
 * set by login or loginForResult. Each path that reports success or a cancel calls the listener
 * once and then sets it to null. A back press when only the first fragment is left either cancels
 * (for a user switch) or is refused, unless the screen was opened from the one-click screen with
 * REQUEST_CODE_ONECLICK_TO_NORMAL. Page-view events are sent on show, on each back press and on a
 * successful CallBackListener login.
 */
package com.evrovan.game.user.ui.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.LoadingDialogHelper;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ResourceUtil;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.ui.oneclick.SogouOneClickLoginActivity;
import com.evrovan.game.user.ui.register.RegisterFragment;
import com.evrovan.game.user.util.LoginHelper;

public class SogouNormalLoginActivity extends BaseTransparentActivity implements
        CallBackListener,
        UserLoginListener,
        NormalLoginFragment.NormalLoginCallback {
    /**
     * Static: set by loginForResult, reset by login(), so it never applies to a later launch
     * through login().
     */
    private static int mRequestCode;
    /**
     * Shared by all launches, so the listener of the latest launch wins. It is nulled after its
     * first success or cancel report.
     */
    private static UserLoginListener mLoginListener;
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_IS_SWITCH_USER = "is_switch_user";
    public static final String EXTRA_NEED_CAPTCHA = "is_need_captcha";
    /**
     * Read from EXTRA_NEED_CAPTCHA. It is 0 when the extra is missing, as in loginForResult.
     */
    private int mIsNeedCaptcha;
    private String mUsername;
    private boolean mIsSwitchUser;

    @Override
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        super.replaceFragment(fragment, addToBackStack);
    }

    @Override
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        super.addFragment(fragment, addToBackStack);
    }

    /**
     * Resets mRequestCode, so a value left by an earlier loginForResult cannot let back close this
     * launch.
     */
    public static void login(Context context, String userName, int isNeedCaptcha, boolean isSwitchUser,UserLoginListener userLoginListener) {
        mLoginListener = userLoginListener;
        mRequestCode = 0;
        Intent intent = new Intent(context, SogouNormalLoginActivity.class);
        intent.putExtra(SogouNormalLoginActivity.EXTRA_USER_NAME, userName);
        intent.putExtra(SogouNormalLoginActivity.EXTRA_IS_SWITCH_USER, isSwitchUser);
        intent.putExtra(EXTRA_NEED_CAPTCHA, isNeedCaptcha);
        context.startActivity(intent);
    }

    /**
     * Always marks a user switch, so back from the first screen cancels and reports failure code
     * 1.
     */
    public static void loginForResult(Activity context, String userName, int requestCode, UserLoginListener userLoginListener) {
        mLoginListener = userLoginListener;
        Intent intent = new Intent(context, SogouNormalLoginActivity.class);
        intent.putExtra(SogouNormalLoginActivity.EXTRA_USER_NAME, userName);
        intent.putExtra(SogouNormalLoginActivity.EXTRA_IS_SWITCH_USER, true);
        mRequestCode = requestCode;
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        // Fractions of the screen used by the floating window for each orientation.
        windowScale.landscapeWidthScale = 0.6f;
        windowScale.landscapeHeightScale = 0.95f;
        windowScale.portraitWidthScale = 0.9f;
        windowScale.portraitHeightScale = 0.6f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mUsername = intent.getStringExtra(SogouNormalLoginActivity.EXTRA_USER_NAME);
            mIsSwitchUser = intent.getBooleanExtra(
                    SogouNormalLoginActivity.EXTRA_IS_SWITCH_USER, false);
            mIsNeedCaptcha = intent.getIntExtra(EXTRA_NEED_CAPTCHA, 0);
        }
        // Added to the back stack, so a back-stack count of 1 means only the login fragment is
        // showing.
        addFragment(NormalLoginFragment.newInstance(mUsername, mIsNeedCaptcha, mIsSwitchUser), true);
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dlzc", "dlzc_show");
    }

    @Override
    public void onBackPressed() {
        // This event is sent on every back press, even when the press is then ignored.
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dlzc", "dlzc_zdtc");
        // With more entries stacked, such as the register screen, this method does nothing.
        // Popping happens through onBackPress instead.
        if (mFragmentManager.getBackStackEntryCount() == 1) {
            if (mIsSwitchUser) {
                Logger.d(TAG, "SwitchUser onBackPressed,login cancel");
                if (mLoginListener != null) {
                    // Code 1 with the cancel string marks a user cancel.
                    mLoginListener.loginFail(1, ResourceUtil.getString(ResUtils.getStringId(this, "sogo_game_sdk_msg_cancel")));
                    mLoginListener = null;
                }
                finish();
            } else {
                // Without a user switch, back closes the screen only when mRequestCode is
                // REQUEST_CODE_ONECLICK_TO_NORMAL. Otherwise the user must log in.
                if(mRequestCode == SogouOneClickLoginActivity.REQUEST_CODE_ONECLICK_TO_NORMAL){
                    finish();
                }
                Logger.d(TAG, "Login onBackPressed,You can not close this activity unless you login");
            }
        }
    }

    @Override
    public void onBack() {
        // The fragment's back button follows the same rules as the system back key.
        onBackPressed();
    }

    @Override
    public void h5LoginForResult(int requestCode) {
        // This activity is also the CallBackListener, so a result from the H5 login arrives in
        // loginSuccess or loginFail below.
        LoginHelper.h5Login(this, requestCode, this);
    }

    /**
     * 普通登录
     *
     * @param userName
     */
    @Override
    public void loginToServer(String userName, String password, String captcha, String captchaId, final UserLoginListener userLoginListener) {
        // On success only the static listener is told, then the activity closes. The fragment's
        // listener gets failures only.
        LoginHelper.loginToServer(this, userName, password, captcha, captchaId, new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {
                if (mLoginListener != null) {
                    mLoginListener.loginSuccess(code, user);
                    mLoginListener = null;
                }
                finish();
                LoadingDialogHelper.dismiss();
            }

            @Override
            public void loginFail(int code, String msg) {

                if (userLoginListener != null) {
                    userLoginListener.loginFail(code, msg);
                }

            }
        });
    }

    @Override
    public void phoneLoginToServer(String phone, String captcha, final UserLoginListener userLoginListener) {
        // Unlike account login, success here is reported to both the static listener and the
        // fragment's listener before the activity closes.
        LoginHelper.phoneLogin(captcha, phone, new UserLoginListener() {
            @Override
            public void loginSuccess(int code, User user) {
                if (mLoginListener != null) {
                    mLoginListener.loginSuccess(code, user);
                    mLoginListener = null;
                }
                if (userLoginListener != null) {
                    userLoginListener.loginSuccess(code, user);
                }
                finish();
            }

            @Override
            public void loginFail(int code, String msg) {
                if (userLoginListener != null) {
                    userLoginListener.loginFail(code, msg);
                }
            }
        });
    }


    @Override
    public void accountRegister() {
        // Added to the back stack, so onBackPress can return to the login screen.
        replaceFragment(RegisterFragment.newInstance(), true);
    }

    @Override
    public void loginSuccess(int code, User user) {
        // user must be non-null here, because toUserInfo is called on it before anything is
        // reported.
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(user.toUserInfo()), "dlzc", "dlzc_login_cg");
        if (mLoginListener != null) {
            mLoginListener.loginSuccess(code, user);
            mLoginListener = null;
        }
        finish();
    }

    /**
     * Failures that arrive through this listener are ignored, and the screen stays open.
     */
    @Override
    public void loginFail(int code, String msg) {

    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onAddFragment(BaseFragment fragment) {
        // Not added to the back stack, so it does not change the single-entry check in
        // onBackPressed.
        super.addFragment(fragment, false);
    }

    @Override
    public void onBackPress() {
        // Skips this class's back rules and runs the default handling, which pops the back stack
        // or finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment) {
        super.replaceFragment(fragment, false);
    }
}
