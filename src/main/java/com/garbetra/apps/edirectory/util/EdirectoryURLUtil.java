package com.garbetra.apps.edirectory.util;

import com.garbetra.apps.edirectory.Config;

/**
 * Util dynamically built of urls for the system
 *
 */
public class EdirectoryURLUtil {

	/**
	 * No separator is added between IAPP_PATH and path.
	 */
	public static String buildIappUrl(String path) {
		return new StringBuilder().append(Config.IAPP_PATH).append(path).toString();
	}

	public static String getApiUrl() {
		return new StringBuilder().append(Config.API_PATH).toString();
	}

}
