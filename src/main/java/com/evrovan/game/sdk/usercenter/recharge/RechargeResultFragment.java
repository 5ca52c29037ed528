/*
 * Shows one tab of recharge records in an expandable list, fetched from the game server for the
 * tab index fixed at creation. onCreateView builds the view once and starts the first load with
 * empty time bounds, and later loads arrive through handler with a time range. Each load switches
 * the screen between the records and an empty-data text, and sets isScroll. When the list is
 * dragged at its very top, the scroll listener passes that flag to every SogouViewGroup in the
 * window. A floating button returns the list to the top once the first visible row index passes 5.
 */
package com.evrovan.game.sdk.usercenter.recharge;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.ResultWrapper;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.common.view.SogouExpandableListView;
import com.evrovan.game.common.view.SogouViewGroup;
import com.evrovan.game.sdk.bean.RecordBean;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class RechargeResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True only while a finger drags the list; idle and fling states set it back to false.
     */
    protected boolean scrollFlag;
    /**
     * True only after the latest load returned at least one record, and every failure path sets it
     * false; it is handed to SogouViewGroup views when the list is dragged at its top.
     */
    protected boolean isScroll;
    private ImageButton mBtnToTop;
    /**
     * Captured once, on the list's first layout; the bottom-of-list check compares the last
     * child's bottom against it.
     */
    private int mListViewHeight;
    private SogouExpandableListView mExpandableListView;
    private MyExpandableAdapter mAdapter;
    /**
     * The same list object is given to the adapter in initData, and loadData refills it in place
     * rather than replacing it.
     */
    private List<RecordBean> recordList = new ArrayList<>();
    /**
     * Argument key for the tab index: getInstance writes it and onCreate reads it back.
     */
    public static String RECHARGE_RECORD_TAB = "recharge_record_tab";
    /**
     * Zero-based tab index, 0 when the arguments lack it; the server request sends it plus one.
     */
    private int position;
    private List<View> viewList;
    private TextView mEmptyData;

    /**
     * The index travels in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static RechargeResultFragment getInstance(int position) {
        RechargeResultFragment fragment = new RechargeResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RECHARGE_RECORD_TAB, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(RECHARGE_RECORD_TAB, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first load happen once per instance; a later call reuses the cached
        // view, so the records are not fetched again.
        if (view == null) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_recharge_record_tab"), container, false);
            initView();
            initListener();
            initData();
            // The first load passes empty strings for both time bounds; handler supplies real
            // bounds later.
            loadData("", "");
        }
        // A cached view can still be attached to an earlier container, and a view that has a
        // parent cannot be added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        mExpandableListView = (SogouExpandableListView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_record_dialog_elv"));
        mEmptyData = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_image_empty_tv"));
        mBtnToTop = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_recharge_top"));
        mBtnToTop.setOnClickListener(this);
    }

    private void initData() {
        mAdapter = new MyExpandableAdapter(mContext, recordList);
        mExpandableListView.setAdapter(mAdapter);
    }

    /**
     * Every message triggers a reload, whatever its what field; msg.obj must be a non-null Bundle,
     * and a missing key gives a null bound.
     */
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            String startTime = bundle.getString("startTime");
            String endTime = bundle.getString("endTime");
            loadData(startTime, endTime);
        }
    };

    /**
     * Without a logged-in user nothing is sent, and the empty text shows at once.
     */
    private void loadData(String startTime, String endTime) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            onLoadFail();
            isScroll = false;
        } else {
            // After the two time bounds come the one-based tab number (tab 0 sends 1), the fixed
            // values 1 and 40, and then the current user's session key, sgid and user id.
            GameSDKServerClient.getGameServerService().getRechargeRecord(startTime, endTime, position + 1, 1, 40, userInfo.getSessionKey(), userInfo.getSgid(),
                    userInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<ResultWrapper<List<RecordBean>>>>() {
                @Override
                public void onResponse(JsonDataBaseResponse<ResultWrapper<List<RecordBean>>> responseObj) {
                    if (responseObj != null) {
                        if (responseObj.getCode() == 0) {
                            // Only a zero code with a non-empty page list counts as success; an
                            // empty list is shown like an error, but without a toast.
                            if (responseObj.getData() != null && responseObj.getData().getPageList() != null && responseObj.getData().getPageList().size() > 0) {
                                onLoadSuccess();
                                // Old records are replaced, not appended, so each load shows only
                                // its own result.
                                recordList.clear();
                                recordList.addAll(responseObj.getData().getPageList());
                                isScroll = true;
                            } else {
                                onLoadFail();
                                isScroll = false;
                            }
                        } else {
                            onLoadFail();
                            // A non-zero code also shows the server's message as a short toast.
                            ToastUtil.showShortMessage(responseObj.getMsg());
                            isScroll = false;
                        }
                    } else {
                        onLoadFail();
                        isScroll = false;
                    }
                    // Runs after every response branch. After a failed response recordList still
                    // holds the earlier records, but the list is hidden.
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable t) {
                    onLoadFail();
                    isScroll = false;
                }
            });
        }
    }

    private void initListener() {
        // Removes the default expand indicator from group rows.
        mExpandableListView.setGroupIndicator(null);
        // Collapses every other group when one expands, so at most one is open: with group 2 open,
        // expanding group 4 collapses groups 0 to 3 and 5 onward.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = mExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int j = 0; j < count; j++) {
                    if (j != groupPosition) {
                        mExpandableListView.collapseGroup(j);
                    }
                }
            }
        });

        // Saves the height after the first layout, then unregisters so later layouts do not change
        // it; API 16 and below only have the older name of the removal method.
        mExpandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewHeight = mExpandableListView.getHeight();

                if (Build.VERSION.SDK_INT > 16) {
                    mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mExpandableListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    /**状态0的时候代表静止不动的状态**/
                    case SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        break;
                    /**正在滚动**/
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        //判断滚动到底部
                        if (mExpandableListView.getLastVisiblePosition() == (mExpandableListView.getCount() - 1)) {
                            // The bottom counts as reached only when the last child ends exactly
                            // at the saved height, and this case only logs.
                            View lastVisibleItemView = mExpandableListView.getChildAt(mExpandableListView.getChildCount() - 1);
                            if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == mListViewHeight) {
                                Log.d("ListView", "#####滚动到底部######");
                            }
                        }
                        // At the very top, with row 0 first and its top at 0, every SogouViewGroup
                        // in the activity's window gets the list's getDxY() value and the current
                        // isScroll flag, not only views inside this list.
                        if (mExpandableListView.getFirstVisiblePosition() == 0) {
                            View firstVisibleItemView = mExpandableListView.getChildAt(0);
                            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                                Log.d("ListView", "<----滚动到顶部----->");
                                // Walks the whole window tree again on each such drag and keeps
                                // the result in viewList.
                                viewList = getAllChildViews();
                                if (viewList != null) {
                                    for (View v : viewList) {
                                        if (v instanceof SogouViewGroup) {
                                            SogouViewGroup mViewGroup = (SogouViewGroup) v;
                                            mViewGroup.switchScreen(mExpandableListView.getDxY());
                                            mViewGroup.isScroll(isScroll);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    /**惯性滑动**/
                    case SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Positions are flat, so group and child rows both count: first visible row 6
                // shows the button, and 5 or less hides it.
                if (firstVisibleItem > 5) {
                    mBtnToTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnToTop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取当前Activity 所有View
     */
    public List<View> getAllChildViews() {
        // Needs the fragment to be attached, because getActivity() is used without a null check.
        View view = getActivity().getWindow().getDecorView();
        return getAllChildViews(view);
    }

    /**
     * 递归子view
     */
    private List<View> getAllChildViews(View view) {
        // Depth-first, pre-order: each child comes before its own descendants, the starting view
        // is left out, and a view that is not a ViewGroup gives an empty list.
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by resource name, the same lookup initView used for the button.
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_recharge_top")) {
            mExpandableListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Shows the empty text in place of the list; recordList is not cleared here.
     */
    private void onLoadFail() {
        mEmptyData.setVisibility(View.VISIBLE);
        mExpandableListView.setVisibility(View.GONE);
    }

    private void onLoadSuccess() {
        mEmptyData.setVisibility(View.GONE);
        mExpandableListView.setVisibility(View.VISIBLE);
    }

}
