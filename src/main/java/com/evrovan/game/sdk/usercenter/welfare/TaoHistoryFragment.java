/*
 * Shows a paginated history list, ten entries per request, with pull-to-refresh and load-more at
 * the bottom. initData wraps TaoHistoryAdapter in an AdapterWrapper, attaches a SwipeToLoadHelper,
 * and loads page 1. onRefresh and onLoad both call loadData with a request type, and the callback
 * either replaces or appends mListData. The callback then resets the swipe controls through
 * onRefreshComplete, onLoadMoreComplete, onLoadMoreEnd, or onInitLoadFailed. mCurrentPage,
 * lastPage, totalPage, and isNext are shared between onLoad and the callback; most failure paths
 * roll mCurrentPage back to lastPage.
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
import com.evrovan.game.sdk.adpater.TaoHistoryAdapter;
import com.evrovan.game.sdk.bean.TaoHistoryBean;
import com.evrovan.game.sdk.listener.CustomContract;
import com.evrovan.game.sdk.manager.SpaceItemDecoration;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class TaoHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, SwipeToLoadHelper.LoadMoreListener, CustomContract.View<TaoHistoryBean> {
    /**
     * The 1-based page most recently requested.
     */
    private int mCurrentPage;
    /**
     * The page that was current before a load-more; it is restored into mCurrentPage when a
     * request fails.
     */
    private int lastPage;
    /**
     * Page count from the latest non-empty response; onLoad compares against it to decide whether
     * another page exists.
     */
    private int totalPage;
    /**
     * Request types tell the callback whether to replace the list (init, refresh) or append to it
     * (load).
     */
    private final int REQUEST_INIT = 0;
    private final int REQUEST_REFRESH = 1;
    private final int REQUEST_LOAD = 2;
    /**
     * Set to true once any non-empty page arrives; while it is false, onLoad requests page 1 again
     * instead of advancing.
     */
    private boolean isNext = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private SwipeToLoadHelper mLoadMoreHelper;
    private AdapterWrapper mAdapterWrapper;
    private List<TaoHistoryBean> mListData = new ArrayList<>();
    private TextView mTvEmpty;
    private ImageButton mBtnToTop;

    public static TaoHistoryFragment getInstance() {
        return new TaoHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_my_gift_code"), container, false);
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
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_code_swipe_refresh"));
        mRecyclerView = (RecyclerView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_code_recyclerView"));
        mTvEmpty = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_my_gift_code_tv_empty"));
        mBtnToTop = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tao_history_top"));
        mBtnToTop.setOnClickListener(this);
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(ResUtils.getDimenId(mContext, "sogou_game_sdk_recyclerView_decoration"))));
        // Every data change is announced through the wrapper, not the inner adapter, and the
        // load-more helper gets the same wrapper.
        mAdapterWrapper = new AdapterWrapper(new TaoHistoryAdapter(mContext, mListData));
        mLoadMoreHelper = new SwipeToLoadHelper(mRecyclerView, mAdapterWrapper);
        mRecyclerView.setAdapter(mAdapterWrapper);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mLoadMoreHelper.setLoadMoreListener(this);
        // Page numbering starts at 1.
        mCurrentPage = 1;
        loadData(REQUEST_INIT, mCurrentPage);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1, and load-more is switched off until onRefreshComplete or
        // onLoadMoreEnd turns it on again.
        mCurrentPage = 1;
        loadData(REQUEST_REFRESH,mCurrentPage);
        mLoadMoreHelper.setSwipeToLoadEnabled(false);
    }

    @Override
    public void onLoad() {
        // Example: with mCurrentPage 2 and totalPage 3, page 3 is requested. On the next call, 4
        // exceeds 3, so mCurrentPage goes back to 3 and onLoadMoreEnd marks the end.
        lastPage = mCurrentPage;
        if (isNext) {
            mCurrentPage++;
            if (mCurrentPage <= totalPage) {
                // Pull-to-refresh is blocked so a refresh cannot start while this load is pending;
                // onLoadMoreComplete or onInitLoadFailed enables it again.
                mSwipeRefreshLayout.setEnabled(false);
                loadData(REQUEST_LOAD, mCurrentPage);
            } else {
                mCurrentPage = lastPage;
                onLoadMoreEnd();
            }
        } else {
            // No page has arrived yet, so page 1 is fetched as a load request, which appends to
            // mListData rather than replacing it.
            mCurrentPage = 1;
            mSwipeRefreshLayout.setEnabled(false);
            loadData(REQUEST_LOAD, mCurrentPage);
        }
    }

    /**
     * The lock covers only building and enqueuing the request; the callback runs later, outside
     * it.
     */
    private synchronized void loadData(final int requestType, int page) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no signed-in user, the failure state is shown and the page counter is rolled back.
        if (userInfo == null){
            onInitLoadFailed();
            mCurrentPage = lastPage;
        } else {
            GameSDKServerClient.getGameServerService().getTaoHistory(page, 10, userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId())
                    .enqueue(new SdkCallback<JsonDataBaseResponse<ResultWrapper<List<TaoHistoryBean>>>>() {
                        @Override
                        public void onResponse(JsonDataBaseResponse<ResultWrapper<List<TaoHistoryBean>>> responseObj) {
                            if (responseObj != null && responseObj.getCode() == 0) {
                                if (responseObj.getData() != null && responseObj.getData().getPageList() != null) {
                                    // An empty page shows the failure state but, unlike the other
                                    // failure branches, leaves mCurrentPage at the page that came
                                    // back empty.
                                    if (responseObj.getData().getPageList().size() > 0) {
                                        isNext = true;
                                        mTvEmpty.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        // Refreshed from every non-empty response, so it sets both
                                        // which completion runs below and the end check in onLoad.
                                        totalPage = responseObj.getData().totalPage;
                                        List<TaoHistoryBean> taoHistoryList = responseObj.getData().getPageList();
                                        switch (requestType) {
                                            case REQUEST_INIT:
                                            case REQUEST_REFRESH:
                                                // Init and refresh replace the list. Example: with
                                                // totalPage 1, onLoadMoreEnd marks that there is
                                                // nothing more to load; with totalPage 4,
                                                // onRefreshComplete leaves load-more available.
                                                mListData.clear();
                                                mListData.addAll(taoHistoryList);
                                                if (totalPage <= 1) {
                                                    onLoadMoreEnd();
                                                } else {
                                                    onRefreshComplete();
                                                }
                                                break;
                                            case REQUEST_LOAD:
                                                // A load-more appends the new page after the
                                                // existing entries.
                                                mListData.addAll(taoHistoryList);
                                                onLoadMoreComplete();
                                                break;
                                        }
                                    } else {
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
    public void setListData(List<TaoHistoryBean> listData, boolean isClear) {

    }

    @Override
    public void onRefreshComplete() {
        // Stops the refresh spinner, turns load-more back on after onRefresh switched it off, and
        // redraws the list.
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadMoreHelper.setSwipeToLoadEnabled(true);
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreComplete() {
        // Turns pull-to-refresh back on after onLoad switched it off, and tells the helper this
        // load has finished so it can accept the next one.
        mSwipeRefreshLayout.setEnabled(true);
        mLoadMoreHelper.setLoadMoreFinish();
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreEnd() {
        // Used both after a single-page init or refresh and when onLoad runs past totalPage. It
        // resets both swipe controls and tells the helper there are no more pages.
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadMoreHelper.setSwipeToLoadEnabled(true);
        mSwipeRefreshLayout.setEnabled(true);
        mLoadMoreHelper.setLoadMoreEnd();
        mAdapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onInitLoadFailed() {
        // Pull-to-refresh is on again so the list can be loaded again; the list stays hidden in
        // favor of the empty text until a page arrives.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        mTvEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(int position) {
        // The button shows once the reported position is above 5: for example, 6 shows it and 5
        // hides it.
        if (position > 5) {
            mBtnToTop.setVisibility(View.VISIBLE);
        } else {
            mBtnToTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_tao_history_top")) {
            // Scrolls smoothly back to the first entry when the to-top button is clicked.
            mRecyclerView.smoothScrollToPosition(0);
        }
    }
}
