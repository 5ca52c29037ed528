/*
 * Shows one banner image and, when it is tapped, records a click and opens the banner's URL in a
 * WebFragment titled with the banner's title. The hosting context must implement CallBackListener,
 * because the constructor casts it. setData decides visibility from whether the image URL is
 * empty.
 */
package com.evrovan.game.sdk.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.fragment.WebFragment;
import com.evrovan.game.user.UserManager;

public class HomeBannerView extends RelativeLayout {
    private Context mContext;
    private RatioLayout ratioLayout;
    private ImageView imageView;
    private CallBackListener listener;

    public HomeBannerView(Context context) {
        super(context);
        mContext = context;
        listener = (CallBackListener) context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_home_banner_item"), this);
        ratioLayout = view.findViewById(ResUtils.getId(mContext, "home_banner_ratio"));
        imageView = view.findViewById(ResUtils.getId(mContext, "home_banner_imageView"));
    }

    /**
     * The bean is final so the click listener captures the one passed in; a later call sets a new
     * listener for the new bean.
     */
    public void setData(final AdBean mBannerBean) {
        if (!TextUtils.isEmpty(mBannerBean.img)) {
            ratioLayout.setVisibility(VISIBLE);
            // The ratio is set before the image is requested, on every call with a non-empty
            // image.
            ratioLayout.setRatio(2.55f);
            ImageLoader.getInstance().displayImage(mBannerBean.img, imageView);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "zhuye", "zhuye_banner", "click", "");
                    if (listener != null) {
                        listener.onAddFragment(WebFragment.newInstance(mBannerBean.title, mBannerBean.url, null));
                    }
                }
            });

        } else {
            // TextUtils.isEmpty treats both null and "" as empty, so either one hides the ratio
            // layout.
            ratioLayout.setVisibility(View.GONE);
        }
    }

}
