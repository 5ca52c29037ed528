package com.evrovan.game.sdk.rxpermission;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The headless fragment of RxPermissions: asks the system and hands each answer on as a
 * Permission.
 */
public class RxPermissionsFragment extends Fragment {

	private static final int REQUEST_CODE = 42;

	private PublishSubject<Permission> mSubject;
	private String[] mPermissions;

	Observable<Permission> request(String[] permissions) {
		mSubject = PublishSubject.create();
		mPermissions = permissions;
		requestPermissions(permissions, REQUEST_CODE);
		return mSubject;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request comes back with empty arrays: each permission then counts as refused.
		for (int i = 0; i < mPermissions.length; i++) {
			boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
			mSubject.onNext(new Permission(mPermissions[i], granted, shouldShowRequestPermissionRationale(mPermissions[i])));
		}
		mSubject.onComplete();
	}
}
