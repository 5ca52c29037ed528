/*
 * Shows the confirmation after a phone bind, with the bound number highlighted in the message, and
 * its button completes the login flow. newInstance arguments supply the number, the User and a
 * position. When position is LOGIN_DEFAULT and the activity supplies a UserLoginListener, the
 * button writes the number into the user's info bean, re-serializes the bean with Gson and reports
 * loginSuccess(0, user). In every other case the button does nothing.
 */
package com.evrovan.game.user.ui.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.UserLoginListener;

public class BindPhoneSuccessFragment extends BaseFragment implements View.OnClickListener {
    private static final String BIND_SUCCESS_TITLE = "绑定手机号";
    private TextView titleTv;
    private TextView contentTv;
    private Button jionGameBtn;
    /**
     * Fetched from the host activity in onCreate; when it is null, enterGame does nothing.
     */
    private UserLoginListener mLoginListener;
    /**
     * BindPhoneFragment always passes LOGIN_DEFAULT when it opens this screen.
     */
    private int position;

    public static BindPhoneSuccessFragment newInstance(String mobile, User user, int position) {
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putSerializable("user", user);
        args.putInt("position", position);
        BindPhoneSuccessFragment fragment = new BindPhoneSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String phoneNum;
    private User mUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            phoneNum = arguments.getString("mobile");
            mUser = (User) arguments.getSerializable("user");
            position = arguments.getInt("position");
        }
        mLoginListener = getActivityCallback(UserLoginListener.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogo_game_sdk_fragment_bind_phone_success"),
                container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        titleTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_logo_text"));
        contentTv = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_tv_bind_phone_success"));
        jionGameBtn = (Button) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_btn_enter_game"));
    }

    private void initListener() {
        jionGameBtn.setOnClickListener(this);
    }

    private void initData() {
        titleTv.setText(BIND_SUCCESS_TITLE);
        String contentStr = "恭喜您，手机号" + phoneNum + "已绑定成功";
        // highlight the phone number inside the message
        int index = contentStr.indexOf(phoneNum);
        // The fixed prefix before the number is 7 characters, so an 11-digit number gives index 7
        // and endIndex 18, and the span covers exactly the number.
        int endIndex = index + phoneNum.length();
        SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                ResUtils.getColorId(mContext, "sogou_game_sdk_color_ff6a00"))), index, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentTv.setText(style);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResUtils.getId(mContext, "sogou_game_sdk_btn_enter_game")) {
            enterGame();
        }
    }

    private void enterGame() {
        // Both the bean field and the serialized string are updated, so the user passed to
        // loginSuccess carries the new number in either form.
        if (position == BindPhoneFragment.LOGIN_DEFAULT && mLoginListener != null) {
            mUser.getUserInfoBean().secMobile = phoneNum;
            mUser.setUserInfoString(new GsonBuilder().create().toJson(mUser.getUserInfoBean()));
            mLoginListener.loginSuccess(0, mUser);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
