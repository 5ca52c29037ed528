/*
 * Screen shown after a WeChat H5 payment. getInstance records, in a static field, a fragment that
 * is told when the dialog closes, then returns a new dialog. The back button dismisses the dialog,
 * and paySucc or payFail change the title to the success or failure text. These two methods use
 * views made in onCreateView, so they may only be called once the view exists. On dismiss, the
 * recorded fragment is notified and then dropped.
 */
package com.evrovan.game.pay.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseDialogFragment;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.ResUtils;

/**
 * Description: 微信h5付款后的结果中转页
 */
public class WxH5PayStatusDialog extends BaseDialogFragment {
    private TextView headTv;
    private TextView titleTv;
    private TextView contentTv;
    private Button backBtn;

    /**
     * Static, so each getInstance call replaces the fragment that receives dismiss events for
     * every instance. It is let go once the dismiss has been passed on.
     */
    private static Fragment mFragment;

    /**
     * 获取实例
     *
     * @return instance
     */
    public static WxH5PayStatusDialog getInstance(Fragment fragment) {
        mFragment = fragment;
        return new WxH5PayStatusDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(ResUtils.getLayoutId(mActivity, "dialog_wx_h5_pay_status"), container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        // Back and outside touches are ignored, so only backBtn dismisses the dialog and reaches
        // onDismiss.
        setCancelable(false);
        headTv = (TextView) v.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_pay_status_head"));
        titleTv = (TextView) v.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_pay_status_title"));
        contentTv = (TextView) v.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_pay_status_msg"));
        backBtn = (Button) v.findViewById(ResUtils.getId(mActivity, "sogo_game_sdk_pay_status_btn"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.e(TAG, "click back game");
                dismiss();
            }
        });
    }

    public void paySucc() {
        // Both result methods hide the message line and show a string resource as the title at
        // size 23, which setTextSize reads as scaled pixels.
        contentTv.setVisibility(View.GONE);
        titleTv.setText(ResUtils.getStringId(mActivity, "sogou_game_sdk_wx_h5pay_succ_dialog"));
        titleTv.setTextSize(23);
    }

    public void payFail() {
        contentTv.setVisibility(View.GONE);
        titleTv.setText(ResUtils.getStringId(mActivity, "sogou_game_sdk_wx_h5pay_fail_dialog"));
        titleTv.setTextSize(23);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // instanceof is false for null, so a second dismiss, after the field has been cleared
        // below, notifies nobody.
        if (mFragment instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) mFragment).onDismiss(dialog);
        }
        mFragment = null;

    }
}
