/*
 * Shows the recharge record screen: a two-tab pager of result lists with its indicator, the stored
 * balance, the user's nickname and a date-range form. The form views are bound from either a
 * landscape or a portrait block, chosen once in initView by orientation, and onClick accepts the
 * ids from either block. Date fields are filled from a picker. The query button checks the range
 * and hands it to the current tab's fragment by posting a message to its handler. Tab fragments
 * are recorded in mapArray as the pager adapter creates them, and this is how chooseDate reaches
 * them.
 */
package com.evrovan.game.sdk.usercenter.recharge;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.DateUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.common.view.PageSlidingIndicator;
import com.evrovan.game.sdk.adpater.SogouGamePagerAdapter;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends BaseFragment implements View.OnClickListener {

    private CallBackListener mCallBackListener;

    private ImageButton mBtnBack;
    private TextView mTvTitle;
    private ImageButton mBtnClose;

    private PageSlidingIndicator mIndicator;
    private ViewPager mViewPager;
    private TextView mTvName;
    private TextView mTvSPeas;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private Button mBtnQuery;

    private RelativeLayout mLandscape;
    private RelativeLayout mPortrait;

    /**
     * Filled only in the pager adapter's getItem, keyed by tab position; chooseDate reads it with
     * the current item index.
     */
    private Map<Integer, RechargeResultFragment> mapArray = new HashMap<>();

    /**
     * The order sets the positions: index 0 is the success list and 1 the failure list. This
     * matches the logging in onPageSelected and the position passed to
     * RechargeResultFragment.getInstance.
     */
    private List<String> titles = new ArrayList<String>() {
        {
            add("充值成功");
            add("充值失败");
        }
    };

    public static RechargeFragment getInstance() {
        return new RechargeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by the back and close buttons. It may be null and is checked before each use.
        mCallBackListener = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_recharge_record"), container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mBtnBack = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back"));
        mTvTitle = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_content"));
        mBtnClose = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close"));

        mIndicator = (PageSlidingIndicator) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_indicator"));
        mViewPager = (ViewPager) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_list_viewpager"));
        mTvName = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_game_name_tv"));
        mTvSPeas = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_sdou_tv"));

        mLandscape = (RelativeLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_time_landscape"));
        mPortrait = (RelativeLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_time_portrait"));
        // Both time blocks are in the layout, but only the visible one is bound, so the start, end
        // and query fields always point at views on screen.
        if (isLandScape()) {
            mLandscape.setVisibility(View.VISIBLE);
            mPortrait.setVisibility(View.GONE);
            mTvStartTime = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_start_time_tv"));
            mTvEndTime = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_end_time_tv"));
            mBtnQuery = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_select_btn"));
        } else {
            mLandscape.setVisibility(View.GONE);
            mPortrait.setVisibility(View.VISIBLE);
            mTvStartTime = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_start_time_tv_portrait"));
            mTvEndTime = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_end_time_tv_portrait"));
            mBtnQuery = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_select_btn_portrait"));
        }

        // The start, end and query listeners go on whichever block was bound above.
        mBtnBack.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mBtnQuery.setOnClickListener(this);
    }

    private void initData() {
        // Uses getChildFragmentManager, so the tab fragments are managed by this fragment.
        mViewPager.setAdapter(new SogouGamePagerAdapter(getChildFragmentManager(), titles) {
            @Override
            public Fragment getItem(int position) {
                // Recording each page as it is created lets chooseDate send the query to the
                // visible tab.
                RechargeResultFragment fragment = RechargeResultFragment.getInstance(position);
                mapArray.put(position, fragment);
                return fragment;
            }
        });

        mIndicator.setShouldExpand(true);
        // The indicator is attached to the pager first; page changes are then observed through the
        // indicator's listener.
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 logs a success-tab click; any other position logs a failure-tab
                // click.
                if (position == 0) {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "chongzhijilu", "chongzhijilu_chenggong", "click", "");
                } else {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "chongzhijilu", "chongzhijilu_shibai", "click", "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTvTitle.setText("充值记录");
        StringBuilder sb = new StringBuilder();
        // The balance is the last value saved through SPUtils, not a fresh request. The number is
        // wrapped in an orange font tag and rendered through Html.fromHtml.
        int scoinCount = SPUtils.getInstance().getInt("scoin_count");
        sb.append("剩余S豆：").append("<font color=\"#ff8a00\">").append(scoinCount).append("</font>");
        mTvSPeas.setText(Html.fromHtml(sb.toString()));

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String userInfoString = userInfo.getUserInfo();
            try {
                // optString returns an empty string when nickName is missing, so the TextUtils
                // check keeps the layout's text in that case. Malformed JSON is only printed and
                // also leaves the text unchanged.
                String userName = new JSONObject(userInfoString).optString("nickName");
                if (!TextUtils.isEmpty(userName)) {
                    mTvName.setText(userName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back")) {
            if (mCallBackListener != null) {
                mCallBackListener.onBackPress();
            }
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close")) {
            if (mCallBackListener != null) {
                mCallBackListener.onFinish();
            }
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_start_time_tv")
                || v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_start_time_tv_portrait")) {
            // Both orientation ids lead to the same field, since only one block was bound.
            showDateDialog(mTvStartTime);
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_end_time_tv")
                || v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_end_time_tv_portrait")) {
            showDateDialog(mTvEndTime);
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_select_btn")
                || v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_select_btn_portrait")) {
            // The click is logged before validation, so refused ranges are logged too.
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "chongzhijilu", "chongzhijilu_chaxun", "click", "");
            chooseDate();
        }
    }

    /**
     * 选择时间，通知刷新数据
     */
    private void chooseDate() {
        //时间范围不能超过3个月
        if (TextUtils.isEmpty(mTvEndTime.getText().toString())) {
            // Only the end date is required. A blank start date skips the range check below and is
            // sent as an empty string.
            ToastUtil.showShortMessage("请选择日期");
        } else {
            // Both calendars start at the current time and are overwritten only when both dates
            // are set.
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            String startTime = mTvStartTime.getText().toString();
            String endTime = mTvEndTime.getText().toString();
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                Date start = DateUtil.format4y2m2d(startTime);
                Date end = DateUtil.format4y2m2d(endTime);
                startDate.setTime(start);
                endDate.setTime(end);
                //以天数为单位
                int mDay = endDate.get(Calendar.DAY_OF_MONTH) - startDate.get(Calendar.DAY_OF_MONTH);
                int mMonth = endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
                int mYear = endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
                // The span is approximated with 365-day years and 30-day months. A start on day 31
                // of one month and an end on day 1 two months later gives 0*365 + 2*30 + (1 - 31)
                // = 30, though the real gap is shorter.
                int mPeriod = mYear * 365 + mMonth * 30 + mDay;
                // A span of zero, meaning the same day, passes; a negative span means the start is
                // after the end.
                if (mPeriod < 0) {
                    ToastUtil.showShortMessage("开始日期不能大于结束日期");
                    return;
                }
                // Spans over 90 by this measure are refused.
                if (mPeriod > 90) {
                    ToastUtil.showShortMessage("查询时间范围不能超过3个月");
                    return;
                }
            }
            // Message.obtain takes a message from the shared pool. The dates travel as a Bundle in
            // msg.obj and are posted to the current tab's handler ahead of anything already queued
            // there.
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("startTime", mTvStartTime.getText().toString());
            bundle.putString("endTime", mTvEndTime.getText().toString());
            msg.obj = bundle;
            mapArray.get(mViewPager.getCurrentItem()).handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    private void showDateDialog(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        String time = textView.getText().toString();
        // A blank field opens the picker on today; otherwise it opens on the date already shown.
        if (!TextUtils.isEmpty(time)) {
            Date date = DateUtil.format4y2m2d(time);
            calendar.setTime(date);
        }
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the + 1. Fields are not zero-padded, so
                // month index 2 and day 5 give the year followed by -3-5, and this is the text
                // that DateUtil.format4y2m2d parses later.
                String time = new StringBuffer().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
                textView.setText(time);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }
}
