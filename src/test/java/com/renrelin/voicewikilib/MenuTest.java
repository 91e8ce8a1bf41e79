package com.renrelin.voicewikilib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.renrelin.voicewikilib.utils.MyPreferenceStore;
import com.renrelin.voicewikilib.utils.SdCardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(VoiceWikiTestRunner.class)
public class MenuTest {
	private VoiceWikiActivity mActivity;

	@Before
	public void setUp() {
		// A fresh start's state: statics outlive one test in the host.
		SdCardUtils.PACKAGE_NAME = null;
		mActivity = AppHost.launch().get();
		AppHost.search(mActivity, "Paris");
	}

	private static String textTabElement(VoiceWikiActivity activity) {
		((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(0);
		return AppHost.text(activity, R.id.textViewResult);
	}

	private AlertDialog menuDialog(int item) {
		ShadowAlertDialog.reset();
		shadowOf(mActivity).clickMenuItem(item);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void languageSwitchesTheWikiAndIsKept() {
		AlertDialog dialog = menuDialog(R.id.menu_language);
		assertEquals("Français", shadowOf(dialog).getItems()[0].toString().trim());
		shadowOf(dialog).clickOnItem(0);
		AppHost.waitForPage(mActivity);
		assertTrue(textTabElement(mActivity).startsWith("Paris est la capitale"));
		assertEquals("fr", new MyPreferenceStore(mActivity).getLanguage());

		VoiceWikiActivity restarted = AppHost.launch().get();
		AppHost.search(restarted, "Paris");
		assertTrue(textTabElement(restarted).startsWith("Paris est la capitale"));

		AppHost.search(restarted, "Nulle part");
		shadowOf(restarted).clickMenuItem(R.id.menu_language);
		assertEquals("No other languages for this page", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesAreSavedListedOpenedOfflineAndDeleted() throws Exception {
		shadowOf(mActivity).clickMenuItem(R.id.menu_save);
		AppHost.waitFor(() -> "Paris saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Paris saved", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.renrelin.voicewikilib/htmls/en/Paris");
		assertTrue(saved.isFile());

		AppHost.search(mActivity, "Louvre");
		AlertDialog list = menuDialog(R.id.menu_saved);
		assertArrayEquals(new CharSequence[] {"Paris"}, shadowOf(list).getItems());
		shadowOf(list).clickOnItem(0);
		AppHost.waitForPage(mActivity);
		assertTrue(textTabElement(mActivity).startsWith("Paris is the capital"));

		list = menuDialog(R.id.menu_saved);
		ListView items = list.getListView();
		items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0);
		AppHost.waitFor(() -> "Paris deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Paris deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(saved.exists());

		// A file where the language's folder belongs: the list can't be read, and that is told.
		saved.getParentFile().delete();
		saved.getParentFile().createNewFile();
		shadowOf(mActivity).clickMenuItem(R.id.menu_saved);
		AppHost.waitFor(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsTakeEffectFromTheNextSpeak() {
		ShadowTextToSpeech tts = AppHost.engineReady();
		shadowOf(mActivity).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		((CheckBox) settings.get().findViewById(R.id.checkBoxStreamVoiceCall)).performClick();
		settings.pause();

		mActivity.findViewById(R.id.buttonSpeak).performClick();
		mActivity.findViewById(R.id.buttonSpeak).performClick();
		assertEquals(AudioManager.STREAM_VOICE_CALL, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
		assertTrue(tts.getSpokenTextList().size() > 13);
	}
}
