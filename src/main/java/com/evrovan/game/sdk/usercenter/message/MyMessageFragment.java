/*
 * Shows the user's messages in a pull-to-refresh list with load-more paging and a back-to-top
 * button, acting as the view side of a presenter built in onCreate. The presenter delivers data
 * through setListData and the completion methods, which stop the spinner, switch gestures on or
 * off and refresh the wrapped adapter. Refresh and load-more are kept apart: starting one disables
 * the other until a completion callback turns it back on. The inflated view is built once and
 * reused on later onCreateView calls.
 */
package com.evrovan.game.sdk.usercenter.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.refresh.AdapterWrapper;
import com.evrovan.game.common.refresh.SwipeToLoadHelper;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.adpater.MyMessageAdapter;
import com.evrovan.game.sdk.bean.MyMessageBean;
import com.evrovan.game.sdk.listener.CustomContract;
import com.evrovan.game.sdk.manager.SpaceItemDecoration;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class MyMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        SwipeToLoadHelper.LoadMoreListener, CustomContract.View<MyMessageBean> {

    private CallBackListener listener;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private ImageButton mBtnBack;
    private TextView mTvTitle;
    private ImageButton mBtnClose;
    private ImageButton mBtnToTop;
    private TextView mTvEmpty;
    private SwipeToLoadHelper mLoadMoreHelper;
    private AdapterWrapper mAdapterWrapper;

    /**
     * Shared by reference with the adapter built in initData. It is only cleared and appended to,
     * never replaced, so notifying the wrapper is enough to show new data.
     */
    private List<MyMessageBean> myMessageList = new ArrayList<>();
    private CustomContract.Presenter mPresenter;

    public static MyMessageFragment getInstance() {
        return new MyMessageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = getActivityCallback(CallBackListener.class);
        // Must run before onCreateView, because initView calls mPresenter.onInitView.
        mPresenter = new MessagePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view binding and adapter setup happen only on the first call; later calls
        // reuse the cached view and its state.
        if (view == null) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_my_message"), container, false);
            initView(view);
            initData();
        }
        // detach the cached view from its previous parent before reusing it
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view can have only one parent, so returning it while still attached would make the
        // container's addView throw.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        mBtnBack = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back"));
        mTvTitle = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_content"));
        mTvEmpty = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_empty"));
        mBtnClose = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close"));
        mBtnToTop = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_ib_top"));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_message_swipe_refresh"));
        mRecyclerView = (RecyclerView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_message_recyclerView"));

        mBtnBack.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnToTop.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Notifies the presenter only after the views and listeners are in place.
        mPresenter.onInitView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only if onResume runs before initData has created the wrapper; otherwise it redraws
        // the rows from the current list.
        if (mAdapterWrapper != null) {
            mAdapterWrapper.notifyDataSetChanged();
        }
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(ResUtils.getDimenId(mContext, "sogou_game_sdk_recyclerView_decoration"))));
        mTvTitle.setText("我的消息");
        MyMessageAdapter adapter = new MyMessageAdapter(mContext, myMessageList);
        // The RecyclerView gets the wrapper rather than the plain adapter, and the load-more
        // helper works on that same wrapper, so every change notification in this class goes to
        // the wrapper.
        mAdapterWrapper = new AdapterWrapper(adapter);
        mLoadMoreHelper = new SwipeToLoadHelper(mRecyclerView, mAdapterWrapper);
        mRecyclerView.setAdapter(mAdapterWrapper);

        mLoadMoreHelper.setLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back")) {
            if (listener != null) {
                listener.onBackPress();
            }
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close")) {
            if (listener != null) {
                listener.onFinish();
            }
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_ib_top")) {
            // Logs a click event for the back-to-top button before scrolling.
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "wodexiaoxi", "wodexiaoxi_fanhuidingbu", "click", "");
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.onRefresh();
        // Load-more is switched off while a refresh runs; onRefreshComplete and onLoadMoreEnd
        // switch it back on.
        mLoadMoreHelper.setSwipeToLoadEnabled(false);
    }

    @Override
    public void setPageState(boolean isLoading) {
    }

    @Override
    public void setListData(List<MyMessageBean> listData, boolean isClear) {
        // When isClear is true the list is replaced; otherwise the page is appended, so three rows
        // plus a page of ten gives thirteen.
        if (isClear) {
            myMessageList.clear();
        }
        myMessageList.addAll(listData);
        // The spinner is also stopped here, so any data delivery ends the refresh indicator.
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onRefreshComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadMoreHelper.setSwipeToLoadEnabled(true);
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh was disabled in onLoad and comes back once the page has arrived.
        mSwipeRefreshLayout.setEnabled(true);
        mLoadMoreHelper.setLoadMoreFinish();
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreEnd() {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadMoreHelper.setSwipeToLoadEnabled(true);
        mSwipeRefreshLayout.setEnabled(true);
        // Both gestures are turned back on before the helper is marked as being at the end of the
        // data.
        mLoadMoreHelper.setLoadMoreEnd();
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onInitLoadFailed() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Refresh is disabled and the list is swapped for the empty text after a failed first
        // load.
        mSwipeRefreshLayout.setEnabled(false);
        mTvEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onLoad() {
        // Pull-to-refresh stays blocked until onLoadMoreComplete or onLoadMoreEnd, so the two
        // loads never overlap.
        mSwipeRefreshLayout.setEnabled(false);
        mPresenter.onLoadMore();
    }

    //返回顶部
    @Override
    public void onScroll(int position) {
        // The position comes from the load-more helper. The button shows from position 6 on and
        // hides for positions 0 to 5.
        if (position > 5) {
            mBtnToTop.setVisibility(View.VISIBLE);
        } else {
            mBtnToTop.setVisibility(View.GONE);
        }
    }
}
