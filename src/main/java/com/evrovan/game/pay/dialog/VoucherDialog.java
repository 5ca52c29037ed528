/*
 * Shows the vouchers that can be used for a payment amount. newInstance stores the amount in the
 * fragment arguments and the listener in a static field, so the dialog must be built through
 * newInstance. onCreateView binds the views first, then asks PayUtil.checkVoucherAmount for the
 * current user's vouchers. On success, display fields are filled in on each voucher and the list
 * goes to a VouchAdapter together with a shared option bundle. An empty list or a failure shows
 * the empty-state layout instead. The underlined link reports to the listener, and the close
 * button only dismisses.
 */
package com.evrovan.game.pay.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseDialogFragment;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.pay.Constants;
import com.evrovan.game.pay.bean.VoucherListBean;
import com.evrovan.game.pay.listener.GetVoucherAmountCallback;
import com.evrovan.game.pay.listener.VoucherListener;
import com.evrovan.game.pay.payUtils.PayUtil;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;

/**
 * 代金券选择界面
 */
public class VoucherDialog extends BaseDialogFragment
{
	private Button closeBt;
	private ListView mListview;
	private TextView mTextView, emptyInfo;
	private ArrayList<VoucherListBean.Voucher> voucherList;
	/**
	 * Read from the arguments in onCreate and passed as the first argument of each
	 * checkVoucherAmount request.
	 */
	private int amount;

	private static VoucherListener mListener;
	/**
	 * One bundle for the life of this instance, handed to the adapter: isHide is false, and
	 * quan_id is set only when Constants.Keys.VOUCHER holds a voucher, so a key put on one load
	 * stays for later loads.
	 */
	private Bundle mBundle = new Bundle();

	private VouchAdapter mAdapter;
	private LinearLayout mLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() is set only by newInstance; a dialog built without arguments gets null
		// here and getInt throws.
		amount = getArguments().getInt("amount");
	}

	/**
	 * The listener is held in a static field, so the one passed to the latest newInstance call is
	 * used by every instance of this dialog; it is let go when a dialog is destroyed for good.
	 */
	public static VoucherDialog newInstance(VoucherListener listener, int amount)
	{
		mListener = listener;
		Bundle args = new Bundle();
		args.putInt("amount", amount);
		VoucherDialog fragment = new VoucherDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResUtils.getLayoutId(mActivity, "sogou_game_sdk_pay_voucher_view_dialog"), container);
		initView(view);
		// This must come after initView, because the callbacks below use mLinearLayout, emptyInfo,
		// mTextView and mListview.
		initData();
		initListener();
		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 重建(配置变化)时新实例还要用它
		if (!mActivity.isChangingConfigurations())
		{
			mListener = null;
		}
	}

	private void initData()
	{
		// The list is reset so that the failure callback, which checks it, shows the empty view
		// instead of an older list.
		voucherList = null;
		final UserInfo userInfo = UserManager.getInstance().getUserInfo();
		PayUtil.checkVoucherAmount(amount, userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId(), new GetVoucherAmountCallback()
		{
			@Override
			public void getVoucherAmountFail(int code, String msg)
			{
				// Only code 3005 shows the server message as a toast; any other failure code only
				// changes the empty view.
				if (code == 3005)
				{
					ToastUtil.showShortMessage(msg);
					Logger.i(TAG, "onFailure---->code：错误的优惠券码");
				}
				// voucherList was set to null at the start of initData, so a failure in this
				// request shows the empty layout.
				if (voucherList == null || voucherList.size() == 0)
				{
					mLinearLayout.setVisibility(View.VISIBLE);
				}

				else
				{
					mLinearLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void getVoucherAmountSuccess(VoucherListBean bean)
			{

				// pageList may be null; that case skips the loop and falls into the empty branch
				// below.
				voucherList = bean.pageList;
				if (voucherList != null)
				{
					for (VoucherListBean.Voucher voucher : voucherList)
					{
						String convertValidEndTime = PayUtil.getValidTime(voucher.expireTime);
						// For example, condAmount 50 gives "充值满50元使用,有效期至:" followed by the expiry
						// time as formatted by PayUtil.getValidTime.
						voucher.content = "充值满" + voucher.condAmount + "元使用,有效期至:" + convertValidEndTime;
						voucher.isOver = PayUtil.isExpireTime(voucher.expireTime);
						voucher.title = voucher.quanDes;
					}
				}
				if (voucherList == null || voucherList.size() == 0)
				{
					mLinearLayout.setVisibility(View.VISIBLE);
					emptyInfo.setText("您暂时没有可用的代金券哦");
				}

				else
				{
					mLinearLayout.setVisibility(View.GONE);

					mTextView.setVisibility(View.VISIBLE);
					emptyInfo.setText("您可用的代金卷");
					mBundle.putBoolean("isHide", false);
					// Copies the voucher held in Constants.Keys.VOUCHER into the bundle, so the
					// adapter gets that voucher's id.
					if (Constants.Keys.VOUCHER != null)
					{
						mBundle.putString("quan_id", Constants.Keys.VOUCHER.quanId);
					}
					mAdapter = new VouchAdapter(getActivity(), voucherList, mBundle);
					mListview.setAdapter(mAdapter);
				}

			}
		});
	}

	private void initView(View view)
	{
		// With this off, the back key and outside touches do not close the dialog; the close
		// button is the only way out.
		setCancelable(false);
		closeBt = (Button) view.findViewById(ResUtils.getId(mActivity, "sogou_game_sdk_pay_voucher_view_bt"));
		mTextView = (TextView) view.findViewById(ResUtils.getId(mActivity, "sogou_game_sdk_pay_voucher_view_untv"));
		// setFlags replaces every flag on the paint with the underline flag alone, rather than
		// adding to the flags already there.
		mTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mListview = (ListView) view.findViewById(ResUtils.getId(mActivity, "sogou_game_sdk_pay_voucher_view_lv"));
		mLinearLayout = (LinearLayout) view.findViewById(ResUtils.getId(mActivity, "sogou_game_sdk_empty_view"));
		emptyInfo = (TextView) view.findViewById(ResUtils.getId(mActivity, "sogou_game_sdk_pay_voucher_view_tv"));
	}

	private void initListener()
	{
		closeBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		mTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mListener != null)
				{
					// The link passes null to changView on the static listener set by the latest
					// newInstance; nothing happens if it has already been cleared.
					mListener.changView(null);
				}
			}
		});

	}
}
