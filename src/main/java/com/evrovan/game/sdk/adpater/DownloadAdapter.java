/*
 * Lists game downloads as one sequence: the in-progress list fills the first positions and the
 * finished list follows. Each row shows the game name, a progress bar and a button that hands the
 * game to the download manager, which starts, pauses, resumes or installs it. A progress-only
 * payload lets frequent updates refresh the bar and button without rebinding the whole row.
 */
package com.evrovan.game.sdk.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.sdk.views.DownloadProgressButton;

import java.util.List;

/**
 * 我的下载：先列下载中的任务，再列已下载的任务。按钮交给 DownloadManager 开始、暂停或继续，长按一行可删除。
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    /**
     * notifyItemChanged 带这个 payload 时只刷新进度和按钮
     */
    private static final String PAYLOAD_PROGRESS = "sogou";

    private Context mContext;
    private List<DownloadTask> mDownloading;
    private List<DownloadTask> mDownloaded;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(DownloadTask downloadTask);
    }

    public DownloadAdapter(Context context, List<DownloadTask> downloading, List<DownloadTask> downloaded) {
        mContext = context;
        mDownloading = downloading;
        mDownloaded = downloaded;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Maps a position across the two lists: with 2 in progress and 3 finished, positions 0 and 1
     * come from the first list, and position 3 gives the finished list's item 1.
     */
    private DownloadTask getItem(int position) {
        if (position < mDownloading.size()) {
            return mDownloading.get(position);
        }
        return mDownloaded.get(position - mDownloading.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_item_download"), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DownloadTask task = getItem(position);
        holder.mTvName.setText(task.mGameBean.name);
        // The click only hands the game to the manager; this row is redrawn only when the adapter
        // is notified again.
        holder.mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().clickGameDownload(task.mGameBean);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(task);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
        updateProgress(holder, task);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // When the progress marker is among the payloads, only the bar and button change and the
        // name and listeners bound earlier stay; an empty or other payload falls back to the full
        // bind.
        if (payloads.contains(PAYLOAD_PROGRESS)) {
            updateProgress(holder, getItem(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private void updateProgress(ViewHolder holder, DownloadTask task) {
        holder.mProgressBar.setProgress(task.progress);
        holder.mBtnDownload.updateTaskState(task.mGameBean);
    }

    @Override
    public int getItemCount() {
        // Both lists are read on each call, so the caller must notify the adapter after changing
        // either of them.
        return mDownloading.size() + mDownloaded.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private ProgressBar mProgressBar;
        private DownloadProgressButton mBtnDownload;

        /**
         * Views are found once per holder, so each bind only sets values.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_download_name"));
            mProgressBar = (ProgressBar) itemView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_download_progress"));
            mBtnDownload = (DownloadProgressButton) itemView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_download_btn"));
        }
    }
}
