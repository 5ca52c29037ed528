/*
 * Shows the user's received-gift records in a RecyclerView, fetched a page at a time, with
 * pull-to-refresh from page 1 and load-more at the end of the list. Every request goes through
 * loadData, where requestType decides whether a returned page replaces the list (initial load or
 * refresh) or is appended to it (load more). mCurrentPage, lastPage, totalPage and isNext carry
 * the paging state from call to call, and lastPage lets a failed request put the page counter
 * back. Starting a refresh disables load-more and starting a load-more disables pull-to-refresh;
 * the completion callbacks turn them back on. A failure replaces the list with an empty text.
 */
package com.evrovan.game.sdk.usercenter.welfare;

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
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.ResultWrapper;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.refresh.AdapterWrapper;
import com.evrovan.game.common.refresh.SwipeToLoadHelper;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.adpater.GiftHistoryAdapter;
import com.evrovan.game.sdk.bean.GiftHistoryBean;
import com.evrovan.game.sdk.listener.CustomContract;
import com.evrovan.game.sdk.manager.SpaceItemDecoration;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已领礼包记录
 */
public class GiftHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, SwipeToLoadHelper.LoadMoreListener, CustomContract.View<GiftHistoryBean> {
    /**
     * 刷新状态 初次加载,下拉,上拉
     */
    private final int REQUEST_INIT = 0;
    /**
     * Replaces the list, like the initial load, but is triggered by pull-to-refresh.
     */
    private final int REQUEST_REFRESH = 1;
    /**
     * Appends the returned page; onLoad also uses it for page 1 when no page has arrived yet.
     */
    private final int REQUEST_LOAD = 2;
    /**
     * One-based page last requested; initData and onRefresh reset it to 1.
     */
    private int mCurrentPage;
    /**
     * Page count from the latest non-empty response; onLoad does not request beyond it.
     */
    private int totalPage;
    /**
     * Value of mCurrentPage saved by onLoad before advancing, and restored when a request fails.
     */
    private int lastPage;
    /**
     * Set true by the first non-empty page and never reset; until then onLoad asks for page 1
     * again instead of advancing.
     */
    private boolean isNext = false;
    private TextView mTvEmpty;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ImageButton mBtnToTop;
    private SwipeToLoadHelper mLoadMoreHelper;
    private List<GiftHistoryBean> mListData = new ArrayList<>();
    private AdapterWrapper mAdapterWrapper;

    public static GiftHistoryFragment getInstance() {
        return new GiftHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and page 1 fetched only once per instance; a later call reuses the
        // view after detaching it from its old parent.
        if (view == null) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_my_gift_received"), container, false);
            initView();
            initData();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_received_swipe_refresh"));
        mRecyclerView = (RecyclerView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_received_recyclerView"));
        mTvEmpty = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_received_tv_empty"));
        mBtnToTop = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_gift_history_top"));
        mBtnToTop
                .setOnClickListener(this);
    }

    private void initData() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // recyclerView item之间距离
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(ResUtils.getDimenId(mContext, "sogou_game_sdk_recyclerView_decoration"))));
        // The wrapper is the adapter the RecyclerView and the load-more helper share, and the one
        // notified after each change to mListData.
        mAdapterWrapper = new AdapterWrapper(new GiftHistoryAdapter(mContext, mListData));
        mLoadMoreHelper = new SwipeToLoadHelper(mRecyclerView, mAdapterWrapper);
        mRecyclerView.setAdapter(mAdapterWrapper);
        mLoadMoreHelper.setLoadMoreListener(this);
        // Pages are one-based, so the first request asks for page 1.
        mCurrentPage = 1;
        loadData(REQUEST_INIT, mCurrentPage);
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again at page 1 and replaces the list; load-more stays off until
        // onRefreshComplete or onLoadMoreEnd runs.
        mCurrentPage = 1;
        loadData(REQUEST_REFRESH, mCurrentPage);
        mLoadMoreHelper.setSwipeToLoadEnabled(false);
    }

    @Override
    public void onLoad() {
        lastPage = mCurrentPage;
        if (isNext) {
            mCurrentPage++;
            // Example: on page 3 with totalPage 3, the counter becomes 4, exceeds totalPage, goes
            // back to 3, and the end state shows without a request.
            if (mCurrentPage <= totalPage) {
                // Pull-to-refresh is disabled while a page is appended. onLoadMoreComplete,
                // onLoadMoreEnd and onInitLoadFailed turn it back on.
                mSwipeRefreshLayout.setEnabled(false);
                loadData(REQUEST_LOAD, mCurrentPage);
            } else {
                mCurrentPage = lastPage;
                onLoadMoreEnd();
            }
        } else {
            // Before any page has loaded, load-more fetches page 1 again, in append mode.
            mCurrentPage = 1;
            mSwipeRefreshLayout.setEnabled(false);
            loadData(REQUEST_LOAD, mCurrentPage);
        }
    }

    /**
     * synchronized covers only building and enqueuing the request, not the response callback.
     */
    private synchronized void loadData(final int requestType, int page) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Without a logged-in user no request is sent; the empty text shows and the page counter
        // goes back.
        if (userInfo == null) {
            onInitLoadFailed();
            mCurrentPage = lastPage;
        } else {
            // Sends the one-based page, the fixed value 10, and then the current user's session
            // key, sgid and user id.
            GameSDKServerClient.getGameServerService().getGiftHistory(page, 10, userInfo.getSessionKey(), userInfo.getSgid(),
                    userInfo.getUserId())
                    .enqueue(new SdkCallback<JsonDataBaseResponse<ResultWrapper<List<GiftHistoryBean>>>>() {
                        @Override
                        public void onResponse(JsonDataBaseResponse<ResultWrapper<List<GiftHistoryBean>>> responseObj) {
                            if (responseObj != null && responseObj.getCode() == 0) {
                                if (responseObj.getData() != null && responseObj.getData().getPageList() != null) {
                                    // A non-empty page marks paging as started and shows the list
                                    // again, because an earlier failure may have hidden it.
                                    if (responseObj.getData().getPageList().size() > 0) {
                                        isNext = true;
                                        mTvEmpty.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        List<GiftHistoryBean> giftHistoryList = responseObj.getData().getPageList();
                                        // totalPage is taken again from every non-empty response.
                                        totalPage = responseObj.getData().totalPage;
                                        switch (requestType) {
                                            case REQUEST_INIT:
                                            case REQUEST_REFRESH:
                                                mListData.clear();
                                                mListData.addAll(giftHistoryList);
                                                // With at most one page, the footer goes straight to
                                                // its end state instead of offering more.
                                                if (totalPage <= 1) {
                                                    onLoadMoreEnd();
                                                } else {
                                                    onRefreshComplete();
                                                }
                                                break;
                                            case REQUEST_LOAD:
                                                mListData.addAll(giftHistoryList);
                                                onLoadMoreComplete();
                                                break;
                                        }
                                    } else {
                                        // An empty page list hides the list like an error, and
                                        // this branch leaves the page counter as it is.
                                        onInitLoadFailed();
                                    }
                                } else {
                                    onInitLoadFailed();
                                    mCurrentPage = lastPage;
                                }
                            } else {
                                onInitLoadFailed();
                                mCurrentPage = lastPage;
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            onInitLoadFailed();
                            mCurrentPage = lastPage;
                        }
                    });
        }
    }

    @Override
    public void setPageState(boolean isLoading) {

    }

    @Override
    public void setListData(List<GiftHistoryBean> listData, boolean isClear) {

    }

    @Override
    public void onRefreshComplete() {
        // Stops the spinner and allows load-more again after a refresh that reported more than one
        // page.
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadMoreHelper.setSwipeToLoadEnabled(true);
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreComplete() {
        // Pull-to-refresh, turned off by onLoad, is allowed again, and the footer leaves its
        // loading state.
        mSwipeRefreshLayout.setEnabled(true);
        mLoadMoreHelper.setLoadMoreFinish();
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreEnd() {
        // Called when there is no further page: after load-more passes totalPage, or after a first
        // load or refresh with at most one page. Both gestures are enabled again and the helper
        // goes to its end state.
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadMoreHelper.setSwipeToLoadEnabled(true);
        mSwipeRefreshLayout.setEnabled(true);
        mLoadMoreHelper.setLoadMoreEnd();
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onInitLoadFailed() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh, off while a page was appended, is on again so the list can be loaded
        // again. The whole list is hidden in favor of the empty text, whatever the request type,
        // until a page arrives.
        mSwipeRefreshLayout.setEnabled(true);
        mTvEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(int position) {
        // Shows the back-to-top button once the reported position passes 5: 6 shows it, and 5
        // hides it.
        if (position > 5) {
            mBtnToTop.setVisibility(View.VISIBLE);
        } else {
            mBtnToTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by resource name, the same lookup initView used for the button.
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_gift_history_top")) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

}
