/*
 * Adapts a list of RecordBean for an ExpandableListView. Each record is a group row, and its
 * single child row shows more of the same record. Group and child views are inflated from layouts
 * looked up by name through ResUtils. They are reused when the list hands back a convertView, and
 * their texts are rewritten on each call.
 */
package com.evrovan.game.sdk.usercenter.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evrovan.game.common.utils.DateUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.bean.RecordBean;

import java.util.List;

/**
 * 充值记录：每条记录一组（商品、金额、日期），展开后一行详情（订单号、支付方式）
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * The caller's own list, not a copy; after changing it, the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    private List<RecordBean> mList;

    public MyExpandableAdapter(Context context, List<RecordBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group, so every record expands to one detail row.
        return 1;
    }

    @Override
    public RecordBean getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public RecordBean getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, because the child is the group's own record.
        return mList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay with a record once the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_item_recharge_record_group"), parent, false);
        }
        // The amount is shown with 元 appended and createTime is formatted by DateUtil; for
        // example, an amount of 6 shows as 6元.
        RecordBean bean = getGroup(groupPosition);
        ((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_record_product"))).setText(bean.productName);
        ((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_record_amount"))).setText(bean.amount + "元");
        ((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_record_date"))).setText(DateUtil.format4y2m2dToString(bean.createTime));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_item_recharge_record_child"), parent, false);
        }
        RecordBean bean = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_record_order_id"))).setText("订单号：" + bean.orderId);
        ((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_record_pay_type"))).setText("支付方式：" + bean.payType);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected or clicked.
        return false;
    }
}
