/*
 * Builds the home screen's six navigation tabs, picks the landscape or portrait set of views at
 * construction time and binds each tab to this view's own click handler. A click is matched
 * against both the landscape and the portrait id of each tab and sends a PVManager click event
 * with the host id of the user captured in the constructor. It then hands a fragment to the
 * hosting CallBackListener: the user-center tab replaces the current fragment with
 * PersonalCenterFragment, and the other five add a WebFragment whose URL comes from
 * GameUtils.getUrl with index 0 to 4. checkMessage shows or hides the user-center red dot based on
 * a stored unread count.
 */
package com.evrovan.game.sdk.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.fragment.PersonalCenterFragment;
import com.evrovan.game.sdk.fragment.WebFragment;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

public class HomeOtherInfoView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private SwitchUserListener mSwitchUserListener;
    /**
     * Read once in the constructor, so click events use this snapshot and not the user who is
     * current at click time.
     */
    private UserInfo mUserinfo;
    private LinearLayout mLandscape;
    private RelativeLayout mPortrait;
    private RelativeLayout mUserCenterTab;
    private RelativeLayout mWelfareHallTab;
    private RelativeLayout mCustomerTab;
    private RelativeLayout mActivityHallTab;
    private RelativeLayout mIntelligenceTab;
    private RelativeLayout mNewGameTab;
    private CallBackListener listener;
    private ImageView mIvMessageRemind;

    /**
     * initView must run before initListener, because initView assigns the tab fields that
     * initListener calls setOnClickListener on.
     */
    public HomeOtherInfoView(Context context, SwitchUserListener mListener) {
        super(context);
        mContext = context;
        mSwitchUserListener = mListener;
        listener = (CallBackListener) context;
        mUserinfo = UserManager.getInstance().getUserInfo();
        initView();
        initListener();
    }

    private void initView() {
        View inflate = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_home_other_info_item"), this);
        mLandscape = inflate.findViewById(ResUtils.getId(mContext, "home_tab_landscape"));
        mPortrait = inflate.findViewById(ResUtils.getId(mContext, "home_tab_portrait"));
        // Orientation is read only here, so the chosen tab set stays until a new view is built.
        if (isLandscape()) {
            mLandscape.setVisibility(VISIBLE);
            mPortrait.setVisibility(GONE);
            mUserCenterTab = inflate.findViewById(ResUtils.getId(mContext, "user_center_tab"));
            mWelfareHallTab = inflate.findViewById(ResUtils.getId(mContext, "welfare_hall_tab"));
            mCustomerTab = inflate.findViewById(ResUtils.getId(mContext, "customer_service_tab"));
            mActivityHallTab = inflate.findViewById(ResUtils.getId(mContext, "activity_hall_tab"));
            mIntelligenceTab = inflate.findViewById(ResUtils.getId(mContext, "intelligence_station_tab"));
            mNewGameTab = inflate.findViewById(ResUtils.getId(mContext, "new_game_tab"));
            // The red-dot field also depends on orientation, so checkMessage toggles the dot that
            // belongs to the visible tab set.
            mIvMessageRemind = (ImageView) inflate.findViewById(ResUtils.getId(mContext, "user_center_imageView_red_point"));
        } else {
            mLandscape.setVisibility(GONE);
            mPortrait.setVisibility(VISIBLE);
            mUserCenterTab = inflate.findViewById(ResUtils.getId(mContext, "user_center_tab_portrait"));
            mWelfareHallTab = inflate.findViewById(ResUtils.getId(mContext, "welfare_hall_tab_portrait"));
            mCustomerTab = inflate.findViewById(ResUtils.getId(mContext, "customer_service_tab_portrait"));
            mActivityHallTab = inflate.findViewById(ResUtils.getId(mContext, "activity_hall_tab_portrait"));
            mIntelligenceTab = inflate.findViewById(ResUtils.getId(mContext, "intelligence_station_tab_portrait"));
            mNewGameTab = inflate.findViewById(ResUtils.getId(mContext, "new_game_tab_portrait"));
            mIvMessageRemind = (ImageView) inflate.findViewById(ResUtils.getId(mContext, "user_center_imageView_red_point_portrait"));
        }
    }

    private void initListener() {
        mUserCenterTab.setOnClickListener(this);
        mWelfareHallTab.setOnClickListener(this);
        mCustomerTab.setOnClickListener(this);
        mActivityHallTab.setOnClickListener(this);
        mIntelligenceTab.setOnClickListener(this);
        mNewGameTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only one tab set is bound, but testing both ids lets each branch serve either
        // orientation; ResUtils resolves the ids again on every click.
        int id = v.getId();
        if (id == ResUtils.getId(mContext, "user_center_tab") || id == ResUtils.getId(mContext, "user_center_tab_portrait")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "zhuye", "zhuye_gerenzhongxin", "click", "");
            PersonalCenterFragment fragment = PersonalCenterFragment.getInstance(mSwitchUserListener);
            // Unlike the other tabs, this replaces the current fragment instead of adding one on
            // top, and it passes the switch-user listener along.
            listener.onReplaceFragment(fragment);
        } else if (id == ResUtils.getId(mContext, "welfare_hall_tab") || id == ResUtils.getId(mContext, "welfare_hall_tab_portrait")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "zhuye", "zhuye_fulidating", "click", "");
            // The web tabs differ only in event key, title and getUrl index: 0 here, then 1, 2, 3
            // and 4 in the branches below; index 2 is the same one HomeActivitiesView uses for its
            // "more" link.
            listener.onAddFragment(WebFragment.newInstance("福利大厅", GameUtils.getUrl(0, "zhuye"), null));
        } else if (id == ResUtils.getId(mContext, "customer_service_tab") || id == ResUtils.getId(mContext, "customer_service_tab_portrait")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "zhuye", "zhuye_kefuzhongxin", "click", "");
            listener.onAddFragment(WebFragment.newInstance("客服中心", GameUtils.getUrl(1, "zhuye"), null));
        } else if (id == ResUtils.getId(mContext, "activity_hall_tab") || id == ResUtils.getId(mContext, "activity_hall_tab_portrait")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "zhuye", "zhuye_huodongdating", "click", "");
            listener.onAddFragment(WebFragment.newInstance("活动大厅", GameUtils.getUrl(2, "zhuye"), null));
        } else if (id == ResUtils.getId(mContext, "intelligence_station_tab") || id == ResUtils.getId(mContext, "intelligence_station_tab_portrait")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "zhuye", "zhuye_qingbaozhan", "click", "");
            listener.onAddFragment(WebFragment.newInstance("情报站", GameUtils.getUrl(3, "zhuye"), null));
        } else if (id == ResUtils.getId(mContext, "new_game_tab") || id == ResUtils.getId(mContext, "new_game_tab_portrait")) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(mUserinfo), "zhuye", "zhuye_xinyoulijian", "click", "");
            listener.onAddFragment(WebFragment.newInstance("新游力荐", GameUtils.getUrl(4, "zhuye"), null));
        }
    }

    /**
     * Reads the unread count from SPUtils on each call: a count of 3 shows the dot, and 0 or a
     * negative count hides it, so this must be called again after the count changes.
     */
    public void checkMessage() {
        int count = SPUtils.getInstance().getInt("unread_msg_count");
        if (count > 0) {
            mIvMessageRemind.setVisibility(View.VISIBLE);
        } else {
            mIvMessageRemind.setVisibility(View.GONE);
        }
    }

    /**
     * Any orientation other than portrait, including undefined or square, counts as landscape
     * here.
     */
    private boolean isLandscape() {
        return mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

}
