/*
 * Binds each message's title, formatted date and content, and makes the whole row open that
 * message's detail page.
 */
package com.evrovan.game.sdk.adpater;

import android.content.Context;
import android.view.View;

import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.utils.DateUtil;
import com.evrovan.game.sdk.bean.MyMessageBean;
import com.evrovan.game.sdk.usercenter.message.MessageDetailFragment;

import java.util.List;

/**
 * 我的消息列表，点击一条打开消息详情
 */
public class MyMessageAdapter extends BeanListAdapter<MyMessageBean> {

    public MyMessageAdapter(Context context, List<MyMessageBean> list) {
        super(context, list, "sogou_game_sdk_item_my_message");
    }

    @Override
    protected void onBind(View itemView, final MyMessageBean bean) {
        setText(itemView, "sogou_game_sdk_item_message_title", bean.title);
        setText(itemView, "sogou_game_sdk_item_message_date", DateUtil.format4y2m2dToString(bean.createTime));
        setText(itemView, "sogou_game_sdk_item_message_content", bean.content);
        // A new listener is set on every bind because a recycled row must open its current
        // message, not the one it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page replaces the current one only when the context implements
                // CallBackListener; with any other context the tap does nothing.
                if (mContext instanceof CallBackListener) {
                    ((CallBackListener) mContext).onReplaceFragment(MessageDetailFragment.getInstance(bean));
                }
            }
        });
    }
}
