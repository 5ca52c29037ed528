/*
 * Builds a two-tab screen under a title bar, with a ViewPager driven by a sliding tab indicator
 * that pages between MyGiftFragment and MyVoucherFragment. onCreate fetches the host activity's
 * callback, and the back and close buttons forward to it. onCreateView inflates the layout once,
 * wires the views, and reuses the view on later calls. Selecting a tab sends one click tracking
 * event per tab through PVManager.
 */
package com.evrovan.game.sdk.usercenter.welfare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.view.PageSlidingIndicator;
import com.evrovan.game.sdk.adpater.SogouGamePagerAdapter;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜狗游戏我的福利
 */
public class MyWelfareFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton mBtnBack;
    private TextView mTvTitle;
    private ImageButton mBtnClose;
    /**
     * May be null if the host activity does not supply a CallBackListener, which is why onClick
     * checks it before each use.
     */
    private CallBackListener mCallBackListener;
    private PageSlidingIndicator indicator;
    private ViewPager mViewPager;
    /**
     * Index-aligned with fragments: the pager adapter takes its tab labels from here and its pages
     * from fragments by position. Adding a tab means adding to both lists and, for tracking, a
     * branch in onPageSelected.
     */
    private List<String> titles = new ArrayList<String>(){{
        add("我的礼包");
        add("我的代金券");
    }};
    /**
     * The page fragments are created once, together with this fragment, so getItem returns the
     * same instance for a position every time it is asked.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>(){{
        add(MyGiftFragment.getInstance());
        add(MyVoucherFragment.getInstance());
    }};

    public static MyWelfareFragment getInstance() {
        return new MyWelfareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so the listener is ready before any button can be clicked.
        mCallBackListener = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the layout; later calls reuse the view after
        // detaching it from its old parent, because Android will not add a child that already has
        // a parent.
        if (view == null) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_my_welfare"), container, false);
            initView(view);
            initData();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        mBtnBack = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back"));
        mTvTitle = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_content"));
        mBtnClose = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close"));
        indicator = (PageSlidingIndicator) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tab"));
        mViewPager = (ViewPager) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_viewpager"));

        mTvTitle.setText("我的福利");
        mBtnBack.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    private void initData() {
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment, not owned by the activity.
        mViewPager.setAdapter(new SogouGamePagerAdapter(getChildFragmentManager(), titles) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        indicator.setShouldExpand(true);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the gift tab and position 1 the voucher tab, matching the list
                // order above; any other position sends nothing. Each event carries a host id
                // derived from the current user info.
                if (position == 0) {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),
                            "wodefuli",
                            "wodefuli_wodelibao",
                            "click", "");
                } else if (position == 1) {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),
                            "wodefuli",
                            "wodefuli_wodedaijinquan",
                            "click", "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved through ResUtils at click time. Back forwards to the activity's
        // back handling and close asks it to finish; each does nothing when no callback is set.
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back")){
            if (mCallBackListener != null){
                mCallBackListener.onBackPress();
            }
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close")){
            if (mCallBackListener != null){
                mCallBackListener.onFinish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
