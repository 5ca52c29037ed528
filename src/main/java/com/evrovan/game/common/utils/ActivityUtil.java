package com.evrovan.game.common.utils;

import android.app.Activity;
import android.content.Context;

import com.evrovan.game.common.exception.InvalidParameterException;

public class ActivityUtil {

	/**
	 * The SDK's screens and its permission request need the game's Activity.
	 */
	public static void checkActivityContext(Context context) {
		if (!(context instanceof Activity)) {
			throw new InvalidParameterException("Context must be activity");
		}
	}
}
