/*
 * Reads strings by id without a context argument, through CommonModule's stored context.
 */
package com.evrovan.game.common.utils;

import com.evrovan.game.common.CommonModule;

/**
 * Resources of the application context.
 */
public class ResourceUtil {

	public static String getString(int resId) {
		return CommonModule.getInstance().getContext().getString(resId);
	}
}
