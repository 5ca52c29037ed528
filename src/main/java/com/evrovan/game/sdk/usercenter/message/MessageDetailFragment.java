/*
 * Shows one message handed in as a serialized bean. getInstance stores the bean in the fragment
 * arguments, onCreate reads it back along with the host activity callback, and onCreateView
 * inflates the layout by name, binds the views and fills them. The back and close title buttons
 * forward to the activity callback.
 */
package com.evrovan.game.sdk.usercenter.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.utils.DateUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.bean.MyMessageBean;

public class MessageDetailFragment extends BaseFragment implements View.OnClickListener {

    private CallBackListener mCallBackListener;

    private ImageButton mBtnBack;
    private TextView mTvTitle;
    private ImageButton mBtnClose;

    private TextView mTvMessageTitle;
    private TextView mTvMessageFrom;
    private TextView mTvMessageDate;
    private TextView mTvMessageContent;

    private MyMessageBean myMessageBean;

    /**
     * The bean goes into the arguments rather than a field, so it comes back with the arguments
     * when the system recreates the fragment; the key must match the one read in onCreate.
     */
    public static MessageDetailFragment getInstance(MyMessageBean messageBean) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", messageBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once here. It may be null, so onClick checks it before every use.
        mCallBackListener = getActivityCallback(CallBackListener.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or key leaves myMessageBean null, which initData treats as nothing
            // to show.
            myMessageBean = (MyMessageBean) bundle.getSerializable("message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_message_detail"), container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        // Ids are resolved by resource name at runtime through ResUtils, so each name must exist
        // in the inflated layout for findViewById to find the view.
        mBtnBack = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_back"));
        mTvTitle = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_content"));
        mBtnClose = (ImageButton) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_dialog_title_close"));

        mTvMessageTitle = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_message_detail_title"));
        mTvMessageFrom = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_message_detail_from"));
        mTvMessageDate = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_message_detail_date"));
        mTvMessageContent = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_message_detail_content"));

        mTvTitle.setText("消息详情");
        mBtnBack.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    private void initData() {
        // With no bean, the detail views keep the layout's own text. The source line is a fixed
        // label and does not come from the bean.
        if (myMessageBean != null) {
            mTvMessageTitle.setText(myMessageBean.title);
            mTvMessageFrom.setText("来源：搜狗手游");
            mTvMessageDate.setText(DateUtil.format4y2m2dToString(myMessageBean.createTime));
            mTvMessageContent.setText(myMessageBean.content);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against the same name lookups used in initView, so a click from any
        // other view does nothing.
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
}
