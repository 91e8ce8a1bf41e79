package com.renrelin.voicewikilib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.function.BooleanSupplier;

/** The host's part, for the start example and the tests: Robolectric stands in for the device. */
class AppHost {
	static ActivityController<VoiceWikiActivity> launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(VoiceWikiActivity.class).setup();
	}

	/** Stands in for the speech engine, which says on a device by itself that it is ready. */
	static ShadowTextToSpeech engineReady() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/** Types the words into the search field, submits them as the keyboard does, waits for the page. */
	static void search(Activity a, String words) {
		TextView field = a.findViewById(R.id.searchText);
		field.setText(words);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForPage(a);
	}

	/** Waits until the download bar goes away. */
	static void waitForPage(Activity a) {
		View progress = a.findViewById(R.id.progressBarDownload);
		waitFor(() -> progress.getVisibility() == View.GONE);
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
