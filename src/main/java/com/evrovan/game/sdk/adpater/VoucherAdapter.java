/*
 * Binds each voucher row from its bean and adds units and wording around the raw strings: amount
 * "10" with condition "100" shows 10元 and 充值满100元使用, and the expiry time is formatted after a
 * fixed prefix.
 */
package com.evrovan.game.sdk.adpater;

import android.content.Context;
import android.view.View;

import com.evrovan.game.common.utils.DateUtil;
import com.evrovan.game.sdk.bean.VoucherBean;

import java.util.List;

/**
 * 我的代金券列表：面额、说明、使用条件和有效期
 */
public class VoucherAdapter extends BeanListAdapter<VoucherBean> {

    public VoucherAdapter(Context context, List<VoucherBean> list) {
        super(context, list, "sogou_game_sdk_item_voucher");
    }

    @Override
    protected void onBind(View itemView, VoucherBean bean) {
        setText(itemView, "sogou_game_sdk_item_voucher_amount", bean.amount + "元");
        setText(itemView, "sogou_game_sdk_item_voucher_des", bean.quanDes);
        setText(itemView, "sogou_game_sdk_item_voucher_condition", "充值满" + bean.condAmount + "元使用");
        setText(itemView, "sogou_game_sdk_item_voucher_expire", "有效期至：" + DateUtil.format4y2m2dToString(bean.expireTime));
    }
}
