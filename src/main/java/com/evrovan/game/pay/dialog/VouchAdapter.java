/*
 * Binds each voucher to a reused row view that shows its amount, title, content and a state: run
 * out, chosen or blank. A click on a voucher that has not run out goes through pick, which tells
 * every VoucherListener fragment of the host and dismisses the VoucherDialog fragment. The context
 * must be a FragmentActivity, since pick casts it to reach the fragment manager.
 */
package com.evrovan.game.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.pay.bean.VoucherListBean;
import com.evrovan.game.pay.listener.VoucherListener;

import java.util.ArrayList;

/**
 * The rows of VoucherDialog. Args: "quan_id", the voucher chosen before, marked unless "isHide".
 * Picking a voucher that has not run out hands it to the pay page (the VoucherListener among the
 * host activity's fragments) and closes the dialog.
 */
public class VouchAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<VoucherListBean.Voucher> mList;
	private final boolean isHide;
	private final String mQuanId;

	public VouchAdapter(Context context, ArrayList<VoucherListBean.Voucher> list, Bundle args) {
		mContext = context;
		mList = list;
		// args must not be null; a missing isHide reads as false and a missing quan_id as null.
		isHide = args.getBoolean("isHide");
		mQuanId = args.getString("quan_id");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list has no recycled row to give, so every field below has to be
		// set on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_pay_voucher_item"), parent, false);
		}
		final VoucherListBean.Voucher voucher = mList.get(position);
		((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_voucher_item_amount")))
				.setText(mContext.getString(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_voucher_item_amount"), voucher.amount));
		((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_voucher_item_title"))).setText(voucher.title);
		((TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_voucher_item_content"))).setText(voucher.content);
		TextView stateTv = (TextView) convertView.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_pay_voucher_item_state"));
		// isOver is tested first, so a run-out voucher shows as run out even when it is the one
		// chosen before.
		if (voucher.isOver) {
			stateTv.setText(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_voucher_over"));
		} else if (!isHide && TextUtils.equals(voucher.quanId, mQuanId)) {
			stateTv.setText(ResUtils.getStringId(mContext, "sogou_game_sdk_pay_voucher_chosen"));
		} else {
			// Clears any state a recycled row may still show from another voucher.
			stateTv.setText("");
		}
		// Set on each bind so the listener holds this position's voucher, not the voucher of the
		// row's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!voucher.isOver) {
					pick(voucher);
				}
			}
		});
		return convertView;
	}

	private void pick(VoucherListBean.Voucher voucher) {
		for (Fragment fragment : ((FragmentActivity) mContext).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof VoucherListener) {
				((VoucherListener) fragment).changView(voucher);
			} else if (fragment instanceof VoucherDialog) {
				((VoucherDialog) fragment).dismiss();
			}
		}
	}
}
