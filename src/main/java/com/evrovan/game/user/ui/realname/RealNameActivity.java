/*
 * Hosts the real-name flow in a floating window. realName stores the caller's callback and options
 * in statics and starts this activity, and onCreate then adds either RealNameFragment or
 * NeedAuthedFragment. Fragments report back through the CallBackListener and RealNameCallback
 * methods this class implements. Those methods pass the first result to the stored callback and
 * finish.
 */
package com.evrovan.game.user.ui.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.base.BaseTransparentActivity;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.user.listener.RealNameCallback;

public class RealNameActivity extends BaseTransparentActivity implements CallBackListener, RealNameCallback {

    private static RealNameCallback mRealNameCallback;
    private static int stateAmount;
    private static int userAmount;

    public static boolean isAddRealName;

    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        // Window size as fractions of the screen: half width and 80% height in landscape, and the
        // reverse in portrait.
        windowScale.landscapeWidthScale = 0.5f;
        windowScale.landscapeHeightScale = 0.8f;
        windowScale.portraitWidthScale = 0.8f;
        windowScale.portraitHeightScale = 0.5f;
    }

    /**
     * Statics carry the arguments to onCreate because the Intent has no extras. A second call
     * before the first finishes replaces the stored callback.
     */
    public static void realName(Context context, RealNameCallback realNameCallback, boolean isAdd, int state, int amount) {
        mRealNameCallback = realNameCallback;
        isAddRealName = isAdd;
        stateAmount = state;
        userAmount = amount;
        Intent intent = new Intent(context, RealNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // isAdd false opens RealNameFragment directly. True shows the warning in the mode given
         // by state, with amount as its pay amount.
         if(!isAddRealName)
         {
             addFragment(RealNameFragment.newInstance(true,2), true);
         }else{
             addFragment(NeedAuthedFragment.newInstance(stateAmount,userAmount), true);
         }
    }

    @Override
    public void onReplaceFragment(final BaseFragment fragment) {

    }

    @Override
    public void realNameSuccess() {
        // The callback is cleared after use, so later calls such as onFinish report nothing more
        // but still finish the activity.
        if (mRealNameCallback != null) {
            mRealNameCallback.realNameSuccess();
            mRealNameCallback = null;
        }
        finish();
    }

    @Override
    public void realNameFail(int code, String msg) {
        if (mRealNameCallback != null) {
            mRealNameCallback.realNameFail(code, msg);
            mRealNameCallback = null;
        }
        finish();
    }

    /**
     * Closing without a result counts as a cancel (-1), as the form's close button does.
     */
    @Override
    public void onFinish() {
        realNameFail(-1, "退出实名认证");
    }

    @Override
    public void onAddFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    @Override
    public void onBackPress() {
        super.onBackPressed();
    }

    /**
     * The system back key is ignored. Only onBackPress, called through CallBackListener, goes
     * back.
     */
    @Override
    public void onBackPressed() {

    }
}
