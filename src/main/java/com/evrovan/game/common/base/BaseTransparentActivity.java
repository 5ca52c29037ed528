package com.evrovan.game.common.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.evrovan.game.common.utils.ResUtils;

/**
 * An activity shown as a window floating in the middle of the screen, holding the SDK's fragments.
 * Its size is a fraction of the screen, given by the subclass for each orientation.
 */
public abstract class BaseTransparentActivity extends FragmentActivity {

	protected String TAG = getClass().getSimpleName();
	protected FragmentManager mFragmentManager;
	private int mContainerId;

	/**
	 * Width and height of the window as fractions of the screen's, in landscape and in portrait.
	 */
	public static class WindowScale {
		public float landscapeWidthScale;
		public float landscapeHeightScale;
		public float portraitWidthScale;
		public float portraitHeightScale;
	}

	/**
	 * Fills windowScale with the window's size for both orientations.
	 */
	public abstract void getFloatWindowScale(WindowScale windowScale);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "sogou_game_sdk_activity_transparent"));
		mContainerId = ResUtils.getId(this, "sogou_game_sdk_fragment_container");
		mFragmentManager = getSupportFragmentManager();
		setWindowSize();
	}

	/**
	 * The activities keep running across a rotation (configChanges), so the window is sized again
	 * for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setWindowSize();
	}

	private void setWindowSize() {
		WindowScale windowScale = new WindowScale();
		getFloatWindowScale(windowScale);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (landscape) {
			params.width = (int) (metrics.widthPixels * windowScale.landscapeWidthScale);
			params.height = (int) (metrics.heightPixels * windowScale.landscapeHeightScale);
		} else {
			params.width = (int) (metrics.widthPixels * windowScale.portraitWidthScale);
			params.height = (int) (metrics.heightPixels * windowScale.portraitHeightScale);
		}
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}

	public void addFragment(BaseFragment fragment, boolean addToBackStack) {
		commit(mFragmentManager.beginTransaction().add(mContainerId, fragment), addToBackStack);
	}

	public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
		commit(mFragmentManager.beginTransaction().replace(mContainerId, fragment), addToBackStack);
	}

	private void commit(FragmentTransaction transaction, boolean addToBackStack) {
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}
