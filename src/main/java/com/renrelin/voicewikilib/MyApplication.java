/*
 * Returns an external cache directory in place of the internal one when USE_EXTERNAL_CACHE is true
 * and SdCardUtils yields a non-empty path, and the platform's internal cache directory otherwise.
 */
package com.renrelin.voicewikilib;

import android.app.Application;

import com.renrelin.voicewikilib.utils.MyLogger;
import com.renrelin.voicewikilib.utils.SdCardUtils;

import java.io.File;

public class MyApplication extends Application {
	public static Boolean USE_EXTERNAL_CACHE = true;

	@Override
	public File getCacheDir() {
		if (USE_EXTERNAL_CACHE) {
			SdCardUtils.PACKAGE_NAME = getApplicationContext().getPackageName();
			String dir = SdCardUtils.getExternalCachePath();
			// An empty path falls through to the internal cache directory below.
			if (!dir.equals("")) {
				MyLogger.d("getCacheDir() called!!! ", dir);
				return new File(dir);
			}
		}

		MyLogger.d("getCacheDir() called!!! ", "use internal");

		return super.getCacheDir();
	}
}
