package com.evrovan.game.sdk.rxpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

/**
 * Asks for runtime permissions through a headless fragment added to the activity, which must be a
 * support FragmentActivity when a permission is still to be granted.
 */
public class RxPermissions {

	private static final String TAG = "RxPermissions";

	private Activity mActivity;

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Emits true once when every permission is granted, false when any is refused.
	 */
	public Observable<Boolean> request(String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			return Observable.just(true);
		}
		FragmentManager fragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
		RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RxPermissionsFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
		}
		return fragment.request(permissions).all(new Predicate<Permission>() {
			@Override
			public boolean test(Permission permission) {
				return permission.granted;
			}
		}).toObservable();
	}
}
