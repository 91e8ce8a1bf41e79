/*
 * Builds the intent that opens the system speech settings screen, choosing its action by platform
 * level at Ice Cream Sandwich.
 */
package com.renrelin.voicewikilib.utils;

import android.content.Intent;
import android.os.Build;

public class CompatibilityUtil {
	public static Intent getVoiceAndSpeechIntent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// for ICS and above
			return new Intent("com.android.settings.TTS_SETTINGS");
		} else {
			return new Intent("com.android.settings.VOICE_INPUT_OUTPUT_SETTINGS");
		}
	}
}
