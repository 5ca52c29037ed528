/*
 * Reports whether a path names an existing file or directory.
 */
package com.evrovan.game.common.utils;

import java.io.File;

public class FileUtils {

	public static boolean fileIsExist(String path) {
		return new File(path).exists();
	}
}
