/*
 * Builds the centre's home page from four header views added in code plus a list of rising games,
 * then fills them from three independent server requests. The fragment listens to the download
 * manager from onCreate to onDestroy, and a map from app id to rising-game row lets each progress
 * or status event redraw only the matching row. User info and the message check are refreshed on
 * every resume, so they update when the player comes back from another page.
 */
package com.evrovan.game.sdk.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.listener.CallBackListener;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.bean.RecentBean;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.sdk.views.HomeActivitiesView;
import com.evrovan.game.sdk.views.HomeBannerView;
import com.evrovan.game.sdk.views.HomeOtherInfoView;
import com.evrovan.game.sdk.views.HomeRiseView;
import com.evrovan.game.sdk.views.HomeUserInfoView;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The centre's home page: user info, banner, the six tabs, recent activities and the rising
 * games, filled from the server's home data. A game row's button follows its download.
 */
public class HomeFragment extends BaseFragment implements DownloadManager.DownloadProgressListener {

	private SwitchUserListener mSwitchUserListener;
	private HomeUserInfoView mUserInfoView;
	private HomeOtherInfoView mOtherInfoView;
	/**
	 * Keyed by app id; rebuilt when the rising games arrive, and read on every download event.
	 */
	private Map<String, HomeRiseView> mRiseViews = new HashMap<>();

	public static HomeFragment newInstance(SwitchUserListener switchUserListener) {
		HomeFragment fragment = new HomeFragment();
		fragment.mSwitchUserListener = switchUserListener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view exists; events that come before the rising list loads find an
		// empty map and are ignored.
		DownloadManager.getInstance().addDownloadProgressListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_home"), container, false);
		LinearLayout top = (LinearLayout) root.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_home_top"));
		mUserInfoView = new HomeUserInfoView(mContext);
		HomeBannerView bannerView = new HomeBannerView(mContext);
		mOtherInfoView = new HomeOtherInfoView(mContext, mSwitchUserListener);
		HomeActivitiesView activitiesView = new HomeActivitiesView(mContext);
		top.addView(mUserInfoView);
		top.addView(bannerView);
		top.addView(mOtherInfoView);
		top.addView(activitiesView);
		root.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_home_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing goes through the host's CallBackListener onFinish, which in the centre
				// finishes the activity.
				getActivityCallback(CallBackListener.class).onFinish();
			}
		});
		loadHomeData(bannerView, activitiesView, (LinearLayout) root.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_home_rise_list")));
		return root;
	}

	private void loadHomeData(final HomeBannerView bannerView, final HomeActivitiesView activitiesView, final LinearLayout riseList) {
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		// The banner needs a user id, so it is only requested when someone is logged in; otherwise
		// the banner view is never given data.
		if (userInfo != null) {
			GameSDKServerClient.getGameServerService().getAd(GameSDKConfigs.GID, "banner", userInfo.getUserId())
					.enqueue(new SdkCallback<JsonDataBaseResponse<AdBean>>() {
						@Override
						public void onResponse(JsonDataBaseResponse<AdBean> responseObj) {
							// Only code 0 with non-null data updates the banner; any other reply,
							// or a failure, leaves it as it was.
							if (responseObj != null && responseObj.getCode() == 0 && responseObj.getData() != null) {
								bannerView.setData(responseObj.getData());
							}
						}

						@Override
						public void onFailure(Throwable t) {
						}
					});
		}
		GameSDKServerClient.getGameServerService().getRecentActivities(GameSDKConfigs.GID)
				.enqueue(new SdkCallback<JsonDataBaseResponse<List<RecentBean>>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<List<RecentBean>> responseObj) {
						// Unlike the banner, the activities view is always called: with the data
						// on code 0, and with null on another code, a null reply or a failure.
						activitiesView.setData(responseObj != null && responseObj.getCode() == 0 ? responseObj.getData() : null);
					}

					@Override
					public void onFailure(Throwable t) {
						activitiesView.setData(null);
					}
				});
		GameSDKServerClient.getGameServerService().getRiseGames(GameSDKConfigs.GID)
				.enqueue(new SdkCallback<JsonDataBaseResponse<List<GameBean>>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<List<GameBean>> responseObj) {
						if (responseObj != null && responseObj.getCode() == 0 && responseObj.getData() != null) {
							// The map is cleared before the rows are keyed again; a game id that
							// appears twice leaves only its last row in the map.
							mRiseViews.clear();
							for (GameBean gameBean : responseObj.getData()) {
								HomeRiseView riseView = new HomeRiseView(mContext);
								riseView.setData(gameBean, true);
								riseList.addView(riseView);
								// Keying by appId is what lets statusChanged find this row when
								// the same game's download changes.
								mRiseViews.put(gameBean.appId, riseView);
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		mUserInfoView.setData();
		mOtherInfoView.checkMessage();
	}

	@Override
	public void setProgress(DownloadTask task) {
		// Progress and status both just redraw the row from the task's game, so one path serves
		// both events.
		statusChanged(task);
	}

	@Override
	public void statusChanged(DownloadTask task) {
		HomeRiseView riseView = mRiseViews.get(task.mGameBean.appId);
		if (riseView != null) {
			riseView.setData(task.mGameBean, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onCreate, so the manager stops calling a
		// destroyed page.
		DownloadManager.getInstance().removeDownloadProgressListener(this);
	}
}
