package com.evrovan.game.common.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.game.common.utils.ResUtils;

/**
 * Shows the rows of the wrapped adapter and, while load more is on, one more row at the bottom
 * whose state SwipeToLoadHelper sets. Callers notify this wrapper, not the wrapped adapter, when the
 * data changes.
 */
public class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** No load row (load more is off). */
	static final int LOAD_HIDDEN = 0;
	/** Scrolling to the load row loads the next page. */
	static final int LOAD_IDLE = 1;
	static final int LOAD_LOADING = 2;
	/** There is no further page. */
	static final int LOAD_END = 3;

	private static final int ITEM_TYPE_LOAD = Integer.MAX_VALUE - 1;

	private final RecyclerView.Adapter mAdapter;
	private int mLoadState = LOAD_IDLE;

	public AdapterWrapper(RecyclerView.Adapter adapter) {
		mAdapter = adapter;
	}

	int getLoadState() {
		return mLoadState;
	}

	void setLoadState(int loadState) {
		mLoadState = loadState;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mAdapter.getItemCount() + (mLoadState == LOAD_HIDDEN ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == mAdapter.getItemCount()) {
			return ITEM_TYPE_LOAD;
		}
		return mAdapter.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_LOAD) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(ResUtils.getLayoutId(parent.getContext(), "sogou_game_sdk_item_load_more"), parent, false);
			return new LoadViewHolder(view);
		}
		return mAdapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof LoadViewHolder) {
			((LoadViewHolder) holder).bind(mLoadState);
		} else {
			mAdapter.onBindViewHolder(holder, position);
		}
	}

	private static class LoadViewHolder extends RecyclerView.ViewHolder {

		private final TextView mTextView;

		LoadViewHolder(View itemView) {
			super(itemView);
			mTextView = (TextView) itemView.findViewById(ResUtils.getId(itemView.getContext(), "sogou_game_sdk_load_more_tv"));
		}

		void bind(int loadState) {
			if (loadState == LOAD_LOADING) {
				mTextView.setText(ResUtils.getStringId(itemView.getContext(), "sogou_game_sdk_load_more_loading"));
			} else if (loadState == LOAD_END) {
				mTextView.setText(ResUtils.getStringId(itemView.getContext(), "sogou_game_sdk_load_more_end"));
			} else {
				mTextView.setText(ResUtils.getStringId(itemView.getContext(), "sogou_game_sdk_load_more_idle"));
			}
		}
	}
}
