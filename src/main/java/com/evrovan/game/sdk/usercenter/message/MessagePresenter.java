/*
 * Loads the player's messages page by page and drives a CustomContract.View through the results.
 * onInitView and onRefresh both fetch page 1, and onLoadMore fetches the page after the last one
 * loaded. All three go through loadData, whose answer updates mCurrentPage and mTotalPage and then
 * tells the view which end state to show. Failures are routed through onLoadFailed by request
 * type.
 */
package com.evrovan.game.sdk.usercenter.message;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.ResultWrapper;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.sdk.bean.MyMessageBean;
import com.evrovan.game.sdk.listener.CustomContract;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.List;

/**
 * 我的消息：分页加载（每页10条，从1开始），结果通过 CustomContract.View 回调
 */
public class MessagePresenter implements CustomContract.Presenter {

    private static final int PAGE_SIZE = 10;
    /**
     * 请求类型：初次加载、下拉刷新、上拉加载
     */
    private static final int REQUEST_INIT = 0;
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOAD = 2;

    private CustomContract.View<MyMessageBean> mView;
    /**
     * The last page loaded successfully. It stays 0 until the first success, so an onLoadMore
     * before that only reports the end.
     */
    private int mCurrentPage;
    private int mTotalPage;

    public MessagePresenter(CustomContract.View<MyMessageBean> view) {
        mView = view;
    }

    @Override
    public void onInitView() {
        loadData(REQUEST_INIT, 1);
    }

    @Override
    public void onRefresh() {
        loadData(REQUEST_REFRESH, 1);
    }

    @Override
    public void onLoadMore() {
        // Example: after page 2 of 3, page 3 is requested; after page 3 of 3, the view is told
        // there is no more.
        if (mCurrentPage < mTotalPage) {
            loadData(REQUEST_LOAD, mCurrentPage + 1);
        } else {
            mView.onLoadMoreEnd();
        }
    }

    private void loadData(final int requestType, final int page) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Without a logged-in user, the view gets onInitLoadFailed whatever the request type.
        if (userInfo == null) {
            mView.onInitLoadFailed();
            return;
        }
        // Turned off again in both callbacks.
        mView.setPageState(true);
        GameSDKServerClient.getGameServerService().getMessageList(page, PAGE_SIZE, userInfo.getSessionKey(), userInfo.getSgid(),
                userInfo.getUserId())
                .enqueue(new SdkCallback<JsonDataBaseResponse<ResultWrapper<List<MyMessageBean>>>>() {
                    @Override
                    public void onResponse(JsonDataBaseResponse<ResultWrapper<List<MyMessageBean>>> responseObj) {
                        mView.setPageState(false);
                        // An empty page counts as a failure, so a first load with no messages
                        // shows the empty page.
                        if (responseObj != null && responseObj.getCode() == 0 && responseObj.getData() != null
                                && responseObj.getData().getPageList() != null && responseObj.getData().getPageList().size() > 0) {
                            // The page is recorded only on success, so a failed load-more asks for
                            // the same page next time. A successful refresh resets the page to 1.
                            mCurrentPage = page;
                            mTotalPage = responseObj.getData().totalPage;
                            // The flag is true for init and refresh, and false only for load-more.
                            mView.setListData(responseObj.getData().getPageList(), requestType != REQUEST_LOAD);
                            // Reaching the last page ends with onLoadMoreEnd alone, even for init
                            // or refresh, so the view gets exactly one of these three calls.
                            if (mCurrentPage >= mTotalPage) {
                                mView.onLoadMoreEnd();
                            } else if (requestType == REQUEST_LOAD) {
                                mView.onLoadMoreComplete();
                            } else {
                                mView.onRefreshComplete();
                            }
                        } else {
                            onLoadFailed(requestType);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        mView.setPageState(false);
                        onLoadFailed(requestType);
                    }
                });
    }

    /**
     * 初次加载失败或无消息时显示空页面；刷新、加载更多失败时保留已有列表
     */
    private void onLoadFailed(int requestType) {
        if (requestType == REQUEST_INIT) {
            mView.onInitLoadFailed();
        } else if (requestType == REQUEST_REFRESH) {
            mView.onRefreshComplete();
        } else {
            mView.onLoadMoreComplete();
        }
    }
}
