/*
 * Shows up to three recent activities as inflated child rows under a title bar, and opens web
 * pages through the hosting context, which must implement CallBackListener or the constructor's
 * cast throws ClassCastException. The constructor inflates the container layout once, and setData
 * rebuilds the rows on each call. Each row's button sends a click event through PVManager and asks
 * the listener to add a WebFragment for that activity's URL. The "more" text opens a fixed page
 * built by GameUtils.getUrl with index 2.
 */
package com.evrovan.game.sdk.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.bean.RecentBean;
import com.evrovan.game.sdk.fragment.WebFragment;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivitiesView extends RelativeLayout {

    private Context mContext;
    private RelativeLayout mActivitiesTitle;
    private TextView mActivitiesMore;
    private LinearLayout mActivitiesLinearLayout;
    private CallBackListener listener;
    /**
     * Holds only the beans for the rows now shown; setData clears and refills it.
     */
    private List<RecentBean> recentList = new ArrayList<>();

    public HomeActivitiesView(Context context) {
        super(context);
        mContext = context;
        listener = (CallBackListener) context;
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout to it, so the lookups below
        // search inside this view.
        View inflate = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_home_activities_item"), this);
        mActivitiesTitle = (RelativeLayout) inflate.findViewById(ResUtils.getId(mContext, "home_recent_activities"));
        mActivitiesMore = (TextView) inflate.findViewById(ResUtils.getId(mContext, "activities_more_text"));
        mActivitiesLinearLayout = (LinearLayout) inflate.findViewById(ResUtils.getId(mContext, "activities_linearLayout"));
        mActivitiesMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddFragment(WebFragment.newInstance("活动大厅", GameUtils.getUrl(2, "zhuye"), null));
            }
        });
    }

    /**
     * Synchronized on this view so that two calls cannot interleave their clear and add steps on
     * recentList and the row container.
     */
    public synchronized void setData(List<RecentBean> activities) {

        if ((activities != null && activities.size() > 0)) {
            mActivitiesTitle.setVisibility(VISIBLE);
            recentList.clear();
            // Removing the old rows first keeps the row count equal to the new list's size instead
            // of adding to earlier rows.
            mActivitiesLinearLayout.removeAllViews();
            // subList is a view of the caller's list, but addAll copies its elements into
            // recentList; for a list of 5 activities only indices 0 to 2 are kept.
            recentList.addAll(activities.size() > 3 ? activities.subList(0, 3) : activities);
            for (int i = 0; i < recentList.size(); i++) {
                // Final so that the button's click listener below captures this row's bean.
                final RecentBean recentBean = recentList.get(i);
                View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_home_activities_item_child"), null);
                ImageView mActivitiesItemImage = (ImageView) view.findViewById(ResUtils.getId(mContext, "activities_item_image"));
                TextView mActivitiesItemName = (TextView) view.findViewById(ResUtils.getId(mContext, "activities_item_name"));
                TextView mActivitiesItemDetail = (TextView) view.findViewById(ResUtils.getId(mContext, "activities_item_detail"));
                Button mActivitiesItemButton = (Button) view.findViewById(ResUtils.getId(mContext, "activities_item_button"));
                mActivitiesItemName.setText(recentBean.title);
                mActivitiesItemDetail.setText(recentBean.summary);
                ImageLoader.getInstance().displayImage(recentBean.image, mActivitiesItemImage);
                mActivitiesItemButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the activity id with the click event before opening the activity's
                        // own URL.
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "zhuye", "zhuye_zuixinhuodong_chakanxiangqing", "click", recentBean.id);
                        listener.onAddFragment(WebFragment.newInstance("活动详情", recentBean.url, null));
                    }
                });
                mActivitiesLinearLayout.addView(view);

            }
        } else {
            // Only the title is hidden here; recentList and any rows already in the container stay
            // as they were.
            mActivitiesTitle.setVisibility(GONE);
        }
    }

}
