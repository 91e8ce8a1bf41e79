/*
 * Tells the paid build from the free one by a marker in the package name, and builds store links
 * for the paid app and the running app.
 */
package com.renrelin.voicewikilib.utils;

import android.content.Context;

public class PackageUtils {
	public static boolean isPaidVersion(Context context) {
		MyLogger.d("package name: ", context.getPackageName());
		return context.getPackageName().contains("adsfree");
	}

	public static String getPaidAppUrl() {
		return "market://details?id=com.renrelin.voicewiki.adsfree";
	}
	
	public static String getCurrentAppUrl(Context context) {
		String url = "market://details?id="+context.getPackageName();
		MyLogger.d("current app url: ", url);
		return url;
	}
}
