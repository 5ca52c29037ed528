/*
 * Declares the two sides of a paged list: the presenter gets init, refresh and load-more requests,
 * and the view receives pages and the refresh, load-more, end and failure signals.
 */
package com.evrovan.game.sdk.listener;

import java.util.List;

/**
 * 分页列表：View 显示数据，Presenter 加载数据
 */
public interface CustomContract {

    interface View<T> {
        void setPageState(boolean isLoading);

        /**
         * isClear 为 true 时替换列表（初次加载、下拉刷新），否则追加一页
         */
        void setListData(List<T> listData, boolean isClear);

        void onRefreshComplete();

        void onLoadMoreComplete();

        void onLoadMoreEnd();

        void onInitLoadFailed();
    }

    interface Presenter {
        void onInitView();

        void onRefresh();

        void onLoadMore();
    }
}
