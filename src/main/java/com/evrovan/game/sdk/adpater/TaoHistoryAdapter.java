/*
 * Reuses the gift history row for TaoHistoryBean records and only swaps the label shown before the
 * time.
 */
package com.evrovan.game.sdk.adpater;

import android.content.Context;

import com.evrovan.game.sdk.bean.TaoHistoryBean;

import java.util.List;

/**
 * 已淘号列表：与已领礼包同样的行，时间为淘号时间
 */
public class TaoHistoryAdapter extends GiftHistoryAdapter {

    public TaoHistoryAdapter(Context context, List<TaoHistoryBean> list) {
        super(context, list, "淘号时间：");
    }
}
