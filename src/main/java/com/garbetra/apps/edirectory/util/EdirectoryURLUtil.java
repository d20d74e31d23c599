package com.garbetra.apps.edirectory.util;

/**
 * Util dynamically built of urls for the system
 *
 */
public class EdirectoryURLUtil {

	public static String buildIappUrl(String path) {
		return new StringBuilder().append("http://www.directory-site.example").append("/iapp/m6400").append(path).toString();
	}

	public static String getApiUrl() {
		return new StringBuilder().append("http://www.directory-site.example").append("/API/api2.php").toString();
	}

}
