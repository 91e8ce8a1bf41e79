package com.renrelin.voicewikilib;

import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.renrelin.voicewikilib.ui.MyShakeDetector;
import com.renrelin.voicewikilib.utils.MyPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(VoiceWikiTestRunner.class)
public class SettingsActivityTest {
	@Test
	public void settingsAreKeptAfterPause() {
		MyShakeDetector.setEnabledAndThreshold(true, 50);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		CheckBox shake = activity.findViewById(R.id.checkBoxShake);
		SeekBar slider = activity.findViewById(R.id.seekBarShake);
		assertTrue(shake.isChecked());
		assertEquals(50, slider.getProgress());

		shake.performClick();
		assertFalse(slider.isEnabled());
		shake.performClick();
		assertTrue(slider.isEnabled());
		shake.performClick();
		slider.setProgress(80);
		((CheckBox) activity.findViewById(R.id.checkBoxStreamVoiceCall)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.checkBoxWebviewDefault)).setChecked(false);
		controller.pause();

		MyPreferenceStore pref = new MyPreferenceStore(activity);
		assertFalse(pref.getShakeEnabled());
		assertEquals(80, pref.getShakeThreshold());
		assertTrue(pref.getStreamVoiceCall());
		assertFalse(pref.getWebviewDefault());
		assertFalse(MyShakeDetector.getEnabled());
		assertTrue(VoiceWikiActivity.sStreamVoiceCall);
		assertFalse(VoiceWikiActivity.sWebviewDefault);
	}

	@Test
	public void webCacheIsOnMountedExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		File expected = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.renrelin.voicewikilib/webdata");
		assertEquals(expected.getAbsolutePath(), cache.getAbsolutePath());
		assertTrue(cache.isDirectory());
	}
}
