package com.evrovan.game.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread, for work that must touch views or show toasts.
 */
public class SoHandler extends Handler {

	private static final SoHandler sInstance = new SoHandler();

	private SoHandler() {
		super(Looper.getMainLooper());
	}

	public static SoHandler getInstance() {
		return sInstance;
	}
}
