/*
 * Shows in-progress and finished game downloads from the DownloadManager singleton in one
 * RecyclerView, or an empty view when both lists are empty. The fragment registers itself as a
 * progress listener when its view is built and unregisters in onDestroy. Progress and status
 * callbacks are turned into what=1 messages on mHandler, which is bound to the looper of the
 * thread that created the fragment, and all list changes happen there. A finished task reloads
 * both lists, while any other change refreshes the matching downloading rows by appId. A long
 * press deletes a task after confirmation, and the title-bar buttons forward back and close to the
 * host's CallBackListener.
 */
package com.evrovan.game.sdk.usercenter.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.sdk.adpater.DownloadAdapter;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.sdk.manager.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements
        View.OnClickListener, DownloadManager.DownloadProgressListener {

    private ImageButton mBtnBack;
    private TextView mTvTitle;
    private ImageButton mBtnClose;


    /**
     * Both lists are handed to the adapter by reference and are cleared and refilled in place, so
     * the adapter sees new content without being recreated.
     */
    private List<DownloadTask> mGameDownLoading = new ArrayList<>();
    private List<DownloadTask> mGameDownLoaded = new ArrayList<>();
    private DownloadAdapter mDownloadAdapter;

    private RecyclerView mRecyclerView;
    private RelativeLayout mDataEmpty;

    private CallBackListener mCallBackListener;

    /**
     * super.dispatchMessage runs first; what == 1 always carries a DownloadTask in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                DownloadTask task = (DownloadTask) msg.obj;
                updateDownloadStatus(task);
            }
        }
    };

    /**
     * Returns a new fragment on each call.
     */
    public static DownloadFragment getInstance() {
        return new DownloadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; every use below checks it.
        mCallBackListener = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_my_download"), container, false);
        // Order matters: initData needs mRecyclerView from initView, and initDownloadTask needs
        // the adapter from initData.
        initView(view);
        initData();
        initDownloadTask();
        return view;
    }

    private void initView(View view) {
        mBtnBack = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back"));
        mTvTitle = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_content"));
        mBtnClose = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close"));
        mRecyclerView = (RecyclerView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_fragment_download_recyclerView"));
        mDataEmpty = (RelativeLayout) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_fragment_download_empty"));

        mTvTitle.setText("我的下载");
        mBtnBack.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        // Registered here and removed in onDestroy.
        DownloadManager.getInstance().addDownloadProgressListener(this);
    }

    private void initData() {
        mDownloadAdapter = new DownloadAdapter(mContext, mGameDownLoading, mGameDownLoaded);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().
                getDimensionPixelSize(ResUtils.getDimenId(mContext, "sogou_game_sdk_recyclerView_decoration"))));
        mDownloadAdapter.setOnItemLongClickListener(new DownloadAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final DownloadTask downloadTask) {
                new AlertDialog.Builder(mContext).setMessage("是否删除?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by the task's game bean, then reloads both lists; the
                                // confirm button dismisses the dialog by default.
                                DownloadManager.getInstance().deleteStatus(downloadTask.mGameBean);
                                initDownloadTask();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        mRecyclerView.setAdapter(mDownloadAdapter);
    }

    private void initDownloadTask() {
        List<DownloadTask> downloadTaskList = DownloadManager.getInstance().getDownloadingTask();
        // A null list from the manager leaves the previous contents in place rather than clearing
        // them.
        if (downloadTaskList != null) {
            mGameDownLoading.clear();
            mGameDownLoading.addAll(downloadTaskList);
        }
        List<DownloadTask> downloadedTaskList = DownloadManager.getInstance().getDownloadedTask();
        if (downloadedTaskList != null) {
            mGameDownLoaded.clear();
            mGameDownLoaded.addAll(downloadedTaskList);
        }
        // The adapter is notified only when there is something to show; when both lists are empty
        // only the visibility flips.
        if (mGameDownLoading.size() > 0 || mGameDownLoaded.size() > 0) {
            mDownloadAdapter.notifyDataSetChanged();
            mDataEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mDataEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload until the view and adapter have been created.
        if (mDownloadAdapter != null) {
            initDownloadTask();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares against ids resolved by name at click time, since layout ids come from
        // ResUtils.
        if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back")) {
            if (mCallBackListener != null) {
                mCallBackListener.onBackPress();
            }

        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close")) {
            if (mCallBackListener != null) {
                mCallBackListener.onFinish();
            }
        }
    }

    /**
     * Passes flag as the result code to the target fragment, with an Intent carrying testId = 1;
     * without a target it only shows a toast.
     */
    private void setResult(int flag) {
        if (getTargetFragment() == null) {
            ToastUtil.showShortMessage("yichang");
        } else {
            Intent data = new Intent();
            data.putExtra("testId", 1);
            getTargetFragment().onActivityResult(getTargetRequestCode(), flag, data);
        }
    }


    @Override
    public void setProgress(DownloadTask task) {
        // Both listener callbacks only enqueue the task, leaving all view work to mHandler.
        Message message = mHandler.obtainMessage();
        message.what = 1;
        message.obj = task;
        mHandler.sendMessage(message);
    }

    @Override
    public void statusChanged(DownloadTask task) {
        Message message = mHandler.obtainMessage();
        message.what = 1;
        message.obj = task;
        mHandler.sendMessage(message);
    }

    private void updateDownloadStatus(DownloadTask task) {
        // A finished task moves between lists, so both are reloaded; any other status changes a
        // row in place.
        if (task.status == DownloadTask.STATUS_FINISHED) {
            initDownloadTask();
        } else {
            updateDownloadState(task);
        }
    }

    private void updateDownloadState(DownloadTask task) {
        // Every downloading row whose appId matches gets a payload update; tasks not in the
        // downloading list are ignored.
        for (int i = 0; i < mGameDownLoading.size(); i++) {
            if (TextUtils.equals(mGameDownLoading.get(i).mGameBean.appId, task.mGameBean.appId)) {
                mDownloadAdapter.notifyItemChanged(i, "sogou");
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further callbacks into this fragment; messages already queued still reach
        // mHandler.
        DownloadManager.getInstance().removeDownloadProgressListener(this);
    }
}
