package com.evrovan.game.user.ui.normal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;

/**
 * Anti-addiction for a minor: runs while the game is played and, once three hours have passed,
 * tells the player to stop and notes (SPUtils "threeAfter", key "isTanKuang") that the notice was
 * given, so that it is not started again.
 */
public class PreventAddictionService extends Service {
	private static final long PLAY_LIMIT_MS = 3 * 60 * 60 * 1000L;
	private final Handler mHandler = new Handler();
	private final Runnable mNotice = new Runnable() {
		@Override
		public void run() {
			SPUtils.getInstance("threeAfter").put("isTanKuang", true);
			ToastUtil.showLongMessage("您是未成年用户，已连续游戏三小时，请注意休息");
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler.postDelayed(mNotice, PLAY_LIMIT_MS);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mNotice);
		super.onDestroy();
	}
}
