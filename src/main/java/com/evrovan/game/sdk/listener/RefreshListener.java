/*
 * A single call with no arguments; on each call the host rereads whatever it shows.
 */
package com.evrovan.game.sdk.listener;

/**
 * 个人中心通知宿主刷新（如未读消息数）
 */
public interface RefreshListener {
    void onRefreshView();
}
