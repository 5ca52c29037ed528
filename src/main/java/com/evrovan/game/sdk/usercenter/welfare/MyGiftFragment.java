/*
 * Hosts two child record lists in one frame layout and switches between them with a pair of toggle
 * buttons. The received-gift list shows first. Each button click sends a click event through
 * PVManager, shows that button's list and checks only that button. Each child fragment is created
 * and added on first use and afterwards only hidden or shown, so it keeps its view and loaded data
 * between switches.
 */
package com.evrovan.game.sdk.usercenter.welfare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.user.UserManager;

/**
 * 我的礼包
 */
public class MyGiftFragment extends BaseFragment implements View.OnClickListener {
    private ToggleButton mButtonLeft;
    private ToggleButton mButtonRight;
    private GiftHistoryFragment mGiftHistoryFragment;
    private TaoHistoryFragment mTaoHistoryFragment;

    public static MyGiftFragment getInstance() {
        return new MyGiftFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the first list added only once; a re-created view is reused
        // after being detached from its previous parent.
        if (view == null) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_my_gift"), container, false);
            initView();
            addFragment(0);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        mButtonLeft = (ToggleButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_received"));
        mButtonRight = (ToggleButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_code"));
        mButtonLeft.setOnClickListener(this);
        mButtonRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_my_gift_received")) {
            // The click event is sent before switching, with the host id taken from the current
            // user info.
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "wodefuli", "wodefuli_wodelibao_yilingqu", "click", "");
            addFragment(0);
            // Both buttons are set explicitly, so exactly one stays checked even if the user taps
            // the already checked one.
            mButtonLeft.setChecked(true);
            mButtonRight.setChecked(false);
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_my_gift_code")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "wodefuli", "wodefuli_wodelibao_yitaohao", "click", "");
            addFragment(1);
            mButtonLeft.setChecked(false);
            mButtonRight.setChecked(true);
        }
    }

    /**
     * 切换fragment
     */
    private void addFragment(int location) {
        Fragment nextFragment = null;
        // Uses the child fragment manager, so both lists belong to this fragment rather than to
        // the activity.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (location) {
            case 0:
                // Created and added only the first time it is chosen; later choices reuse the same
                // instance.
                if (mGiftHistoryFragment == null) {
                    mGiftHistoryFragment = GiftHistoryFragment.getInstance();
                    transaction.add(ResUtils.getId(mContext, "sogou_game_sdk_fragment_my_gift_frameLayout"), mGiftHistoryFragment);
                }
                nextFragment = mGiftHistoryFragment;
                break;
            case 1:
                if (mTaoHistoryFragment == null) {
                    mTaoHistoryFragment = TaoHistoryFragment.getInstance();
                    transaction.add(ResUtils.getId(mContext, "sogou_game_sdk_fragment_my_gift_frameLayout"), mTaoHistoryFragment);
                }
                nextFragment = mTaoHistoryFragment;
                break;
        }
        // An unknown location leaves nextFragment null, and the transaction is never committed.
        // Otherwise every existing list is hidden and the chosen one shown in one transaction, so
        // exactly one is visible after commit.
        if (nextFragment != null) {
            if (mGiftHistoryFragment != null) {
                transaction.hide(mGiftHistoryFragment);
            }
            if (mTaoHistoryFragment != null) {
                transaction.hide(mTaoHistoryFragment);
            }
            transaction.show(nextFragment);
            transaction.commit();
        }
    }
}
