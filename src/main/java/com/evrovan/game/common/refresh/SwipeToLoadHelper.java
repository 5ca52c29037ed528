package com.evrovan.game.common.refresh;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Load more for a RecyclerView with a LinearLayoutManager whose adapter is an AdapterWrapper: when
 * a scroll comes to rest with the load row in view, the row shows "loading" and the listener's
 * onLoad runs. The caller then reports the outcome with setLoadMoreFinish or setLoadMoreEnd.
 */
public class SwipeToLoadHelper {

	private final AdapterWrapper mAdapterWrapper;
	private LoadMoreListener mLoadMoreListener;

	public SwipeToLoadHelper(RecyclerView recyclerView, AdapterWrapper adapterWrapper) {
		mAdapterWrapper = adapterWrapper;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if (newState == RecyclerView.SCROLL_STATE_IDLE && mLoadMoreListener != null
						&& mAdapterWrapper.getLoadState() == AdapterWrapper.LOAD_IDLE
						&& layoutManager.findLastVisibleItemPosition() == mAdapterWrapper.getItemCount() - 1) {
					mAdapterWrapper.setLoadState(AdapterWrapper.LOAD_LOADING);
					mLoadMoreListener.onLoad();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (mLoadMoreListener != null) {
					mLoadMoreListener.onScroll(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
				}
			}
		});
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
	}

	/**
	 * Off: no load row and no loading, as while the list refreshes. On: the load row is back and
	 * ready to load, also after setLoadMoreEnd.
	 */
	public void setSwipeToLoadEnabled(boolean enabled) {
		mAdapterWrapper.setLoadState(enabled ? AdapterWrapper.LOAD_IDLE : AdapterWrapper.LOAD_HIDDEN);
	}

	/**
	 * A page has been added: the load row is ready to load the next one.
	 */
	public void setLoadMoreFinish() {
		mAdapterWrapper.setLoadState(AdapterWrapper.LOAD_IDLE);
	}

	/**
	 * There are no more pages: the load row says so and loads nothing until load more is turned on
	 * again.
	 */
	public void setLoadMoreEnd() {
		mAdapterWrapper.setLoadState(AdapterWrapper.LOAD_END);
	}

	public interface LoadMoreListener {

		/**
		 * Load the next page.
		 */
		void onLoad();

		/**
		 * The list scrolled; position is the first visible row.
		 */
		void onScroll(int position);
	}
}
