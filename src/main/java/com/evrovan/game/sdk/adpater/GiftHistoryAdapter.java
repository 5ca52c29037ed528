/*
 * Fills each history row with gift name, game name, the code behind a fixed prefix, and a label
 * followed by the formatted time; the label is the only part a subclass changes.
 */
package com.evrovan.game.sdk.adpater;

import android.content.Context;
import android.view.View;

import com.evrovan.game.common.utils.DateUtil;
import com.evrovan.game.sdk.bean.GiftHistoryBean;

import java.util.List;

/**
 * 已领礼包列表：礼包名、游戏名、礼包码和领取时间
 */
public class GiftHistoryAdapter extends BeanListAdapter<GiftHistoryBean> {

    private String mTimeLabel;

    public GiftHistoryAdapter(Context context, List<GiftHistoryBean> list) {
        this(context, list, "领取时间：");
    }

    /**
     * The wildcard list type lets subclasses pass lists of GiftHistoryBean subtypes together with
     * their own time label.
     */
    protected GiftHistoryAdapter(Context context, List<? extends GiftHistoryBean> list, String timeLabel) {
        super(context, list, "sogou_game_sdk_item_gift_history");
        mTimeLabel = timeLabel;
    }

    @Override
    protected void onBind(View itemView, GiftHistoryBean bean) {
        setText(itemView, "sogou_game_sdk_item_gift_name", bean.giftName);
        setText(itemView, "sogou_game_sdk_item_gift_game_name", bean.gameName);
        setText(itemView, "sogou_game_sdk_item_gift_code", "礼包码：" + bean.code);
        setText(itemView, "sogou_game_sdk_item_gift_time", mTimeLabel + DateUtil.format4y2m2dToString(bean.createTime));
    }
}
