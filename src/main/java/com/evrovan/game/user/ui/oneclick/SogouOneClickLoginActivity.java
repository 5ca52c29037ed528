/*
 * Hosts OneClickLoginFragment in a transparent floating activity and passes its result back to
 * whoever called login(). The static login() stores the caller's listener and starts the activity,
 * and onCreate adds the fragment. When the fragment asks for normal login, the activity starts it
 * for a result with itself as the listener. Any success, one-click or normal, reaches
 * loginSuccess, which reports it, forwards it once, and finishes. Back presses are ignored, so
 * only a login closes it.
 */
package com.evrovan.game.user.ui.oneclick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.util.LoginHelper;

public class SogouOneClickLoginActivity extends BaseTransparentActivity implements UserLoginListener, OneClickLoginFragment.OneClickActivityCallback {
    /**
     * Request code given to normalSwitchUserForResult when switching to the normal login screen.
     */
    public static final int REQUEST_CODE_ONECLICK_TO_NORMAL = 101;
    /**
     * Static so the listener passed to login() is still reachable once the started activity
     * exists. Cleared once success is forwarded.
     */
    private static UserLoginListener mLoginListener;

    /**
     * Only one listener is held, so a second call before a success replaces the first.
     */
    public static void login(Context context, UserLoginListener loginListener) {
        Logger.e("sogouoneclickloginactivity", "login");
        mLoginListener = loginListener;
        Intent intent = new Intent(context, SogouOneClickLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("onclickloginactivity", "oncreate");
        addFragment(OneClickLoginFragment.newInstance(), false);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does nothing here.
        Logger.d(TAG, "Login onBackPressed,You can not close this activity unless you login");
    }

    @Override
    public void showNormalLogin(String userName) {
        // This activity passes itself as the listener, so a normal-login success also arrives in
        // loginSuccess below.
        LoginHelper.normalSwitchUserForResult(this, userName, REQUEST_CODE_ONECLICK_TO_NORMAL, this);
    }


    @Override
    public void loginSuccess(int code, User user) {
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "dlzc", "dlzc_login_cg");
        if (mLoginListener != null) {
            mLoginListener.loginSuccess(code, user);
            mLoginListener = null;
        }
        // Finishes even when no listener is stored.
        finish();
    }

    @Override
    public void loginFail(int code, String msg) {

    }

    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        // Landscape gets a narrower, taller window (0.60 by 0.90) than portrait (0.95 by 0.6).
        windowScale.landscapeWidthScale = 0.60f;
        windowScale.landscapeHeightScale = 0.90f;
        windowScale.portraitWidthScale = 0.95f;
        windowScale.portraitHeightScale = 0.6f;
    }
}
