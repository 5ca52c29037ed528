package com.evrovan.game.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.game.common.base.BaseDialogFragment;
import com.evrovan.game.common.utils.ResUtils;

/**
 * Asks whether to pick a photo from the gallery or take one with the camera, then closes and
 * tells the target fragment (setTargetFragment), which must implement PhotoDialogCallback.
 */
public class PhotoDialog extends BaseDialogFragment implements View.OnClickListener {

	public static PhotoDialog getInstance() {
		return new PhotoDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResUtils.getLayoutId(mActivity, "sogou_game_sdk_dialog_photo"), container, false);
		view.findViewById(ResUtils.getId(mActivity, "sogou_game_sdk_photo_select_tv")).setOnClickListener(this);
		view.findViewById(ResUtils.getId(mActivity, "sogou_game_sdk_photo_camera_tv")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		PhotoDialogCallback callback = (PhotoDialogCallback) getTargetFragment();
		dismiss();
		if (v.getId() == ResUtils.getId(mActivity, "sogou_game_sdk_photo_select_tv")) {
			callback.selectPhotoListener();
		} else if (v.getId() == ResUtils.getId(mActivity, "sogou_game_sdk_photo_camera_tv")) {
			callback.openCameraListener();
		}
	}

	public interface PhotoDialogCallback {

		/**
		 * "从相册选择" was chosen.
		 */
		void selectPhotoListener();

		/**
		 * "拍照" was chosen.
		 */
		void openCameraListener();
	}
}
