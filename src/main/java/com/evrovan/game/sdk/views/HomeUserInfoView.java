/*
 * Shows the signed-in user's avatar and nickname, read from the JSON string held by the current
 * UserInfo. The constructor only inflates the layout and finds the two children, so setData must
 * be called to fill them.
 */
package com.evrovan.game.sdk.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.view.CircleImageView;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeUserInfoView extends RelativeLayout {
    private CircleImageView mImageView;
    private TextView mUserName;
    private Context mContext;

    public HomeUserInfoView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    private void init() {
        View inflate = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_home_user_info_item"), this);
        mImageView = (CircleImageView) inflate.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_user_info_photo"));
        mUserName = (TextView) inflate.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_user_info_text"));
    }

    /**
     * Does nothing when UserManager has no user info, and whatever name and image were shown
     * before stay in place.
     */
    public void setData() {
        UserInfo info = UserManager.getInstance().getUserInfo();
        if (info != null) {
            String userInfo = info.getUserInfo();
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                // optString returns an empty string for a missing key, so absent fields fall into
                // the empty checks below.
                String nickName = jsonObject.optString("nickName");
                String portrait = jsonObject.optString("portrait");
                // An empty nickname keeps the current text rather than clearing it.
                if (!TextUtils.isEmpty(nickName)) {
                    mUserName.setText(nickName);
                }
                if (TextUtils.isEmpty(portrait)) {
                    mImageView.setImageResource(ResUtils.getDrawableId(mContext, "sogou_game_sdk_home_user_photo_default"));
                } else {
                    if (portrait.startsWith("//")) {
                        portrait = "http:" + portrait;
                    }
                    ImageLoader.getInstance().displayImage(portrait, mImageView);
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and the name and image stay unchanged because
                // the parse fails before either is set.
                e.printStackTrace();
            }
        }
    }
}
