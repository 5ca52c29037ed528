/*
 * Shows one game row with an icon, name, recommendation text and a type-and-size label, plus a
 * download progress button. setData stores the bean when isNotify is true, refreshes the labels,
 * sends a click event and updates the button's task state. onClick then either passes the stored
 * bean to DownloadManager or opens the game's detail page in a WebFragment through the hosting
 * CallBackListener.
 */
package com.evrovan.game.sdk.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.fragment.WebFragment;
import com.evrovan.game.user.UserManager;

public class HomeRiseView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private ImageView mImageView;
    private DownloadProgressButton mTvGameDownload;
    private TextView mTvGameName;
    private TextView mTvGameDetail;
    private TextView mTvGameSize;
    /**
     * Set only by setData when isNotify is true; both click paths read this field.
     */
    private GameBean gameBean;
    private CallBackListener listener;
    private RelativeLayout mRlItem;

    public HomeRiseView(Context context) {
        super(context);
        mContext = context;
        this.listener = (CallBackListener) context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_home_rise_item"), this);
        mImageView = view.findViewById(ResUtils.getId(mContext, "rise_item_game_image"));
        mRlItem = view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_item_rl_layout"));
        mTvGameDownload = view.findViewById(ResUtils.getId(mContext, "rise_item_game_download"));
        mTvGameName = view.findViewById(ResUtils.getId(mContext, "rise_item_game_name"));
        mTvGameDetail = view.findViewById(ResUtils.getId(mContext, "rise_item_game_detail"));
        mTvGameSize = view.findViewById(ResUtils.getId(mContext, "rise_item_game_size"));
        mTvGameDownload.setOnClickListener(this);
        mRlItem.setOnClickListener(this);
    }

    /**
     * When isNotify is false, the labels and the field keep the earlier bean, but the event and
     * the button state use the bean passed in.
     */
    public void setData(GameBean gameBean, boolean isNotify) {
        if (isNotify) {
            this.gameBean = gameBean;
            mTvGameName.setText(gameBean.name);
            mTvGameDetail.setText(gameBean.recommend);
            mTvGameSize.setText(getSize(gameBean));
            ImageLoader.getInstance().displayImage(gameBean.icon, mImageView);
        }
        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "zhuye", "zhuye_biaoshengbang_xiazai", "click", gameBean.appId);
        mTvGameDownload.updateTaskState(gameBean);
    }

    @Override
    public void onClick(View v) {
        // ResUtils ids are looked up on each click rather than stored.
        if (v.getId() == ResUtils.getId(mContext, "rise_item_game_download")) {
            DownloadManager.getInstance().clickGameDownload(gameBean);
        } else if (v.getId() == ResUtils.getId(mContext, "sogou_game_sdk_item_rl_layout") && listener != null && gameBean != null) {
            PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "zhuye", "zhuye_biaoshengbang_xiangqing", "click", gameBean.appId);
            listener.onAddFragment(WebFragment.newInstance("游戏详情", GameUtils.getUrl(gameBean), null));
        }
    }

    /**
     * Types 1, 2 and 3 get fixed labels and any other type gets an empty prefix, so the result can
     * begin with the bar.
     */
    private String getSize(GameBean bean) {
        String gameType = "";
        if (bean.type == 1) {
            gameType = "网游";
        } else if (bean.type == 2) {
            gameType = "单机";
        } else if (bean.type == 3) {
            gameType = "h5";
        }

        float size = bean.size;
        // Divides by 1024 twice to get the megabyte figure shown before the M suffix, so 157286400
        // becomes 150.0; a size of zero or below skips the division and falls to the two-decimal
        // branch.
        if (size > 0) {
            size = size / 1024f / 1024;
        }
        if (size >= 100) {
            // Truncates to a whole number, but size is still a float, so 150 prints as "150.0M"
            // and not "150M".
            size = (int) size;
        } else if (size >= 10) {
            // Values from 10 up to 100 go to saveFloatScale with scale 1, and values below 10 with
            // scale 2.
            size = GameUtils.saveFloatScale(size, 1);
        } else {
            size = GameUtils.saveFloatScale(size, 2);
        }
        return gameType + "|" + size + "M";
    }
}
