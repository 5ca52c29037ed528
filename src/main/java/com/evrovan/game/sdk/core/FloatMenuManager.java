/*
 * Builds the floating button once, pinned to the top-left of the activity's decor view, and
 * attaches it on the first show; after that, show and hide only switch its visibility. A tap opens
 * the centre and passes along the switch-user listener given at construction.
 */
package com.evrovan.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.utils.ResUtils;

/**
 * Adds a floating button to the game activity's window; a tap opens the centre. When the game
 * is not full screen the button starts below the status bar.
 */
public class FloatMenuManager implements FloatMenu, View.OnClickListener {

	private Activity mActivity;
	private SwitchUserListener mSwitchUserListener;
	private View mFloatView;

	public FloatMenuManager(Context context, SwitchUserListener switchUserListener, boolean fullscreen) {
		// The context must be an Activity, since the button is added to its window; any other
		// context fails this cast.
		mActivity = (Activity) context;
		mSwitchUserListener = switchUserListener;
		mFloatView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "sogou_game_sdk_float_menu"), null);
		mFloatView.setOnClickListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		if (!fullscreen) {
			// The status bar height comes from the platform's dimension resource; when that
			// resource is missing the id is 0 and the button keeps no top margin.
			int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			params.topMargin = statusBarId > 0 ? context.getResources().getDimensionPixelSize(statusBarId) : 0;
		}
		mFloatView.setLayoutParams(params);
	}

	@Override
	public void show() {
		// The parent check keeps a second show from adding the view again, which addView would
		// reject for a view that already has a parent.
		if (mFloatView.getParent() == null) {
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(mFloatView);
		}
		mFloatView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		mFloatView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		SogouCenterActivity.start(mActivity, mSwitchUserListener);
	}
}
