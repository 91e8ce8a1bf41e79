package com.renrelin.voicewikilib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TabHost;

import com.renrelin.voicewikilib.services.PlayerService;
import com.renrelin.voicewikilib.view.MainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(VoiceWikiTestRunner.class)
public class VoiceWikiActivityTest {
	private ActivityController<VoiceWikiActivity> mController;
	private VoiceWikiActivity mActivity;

	@Before
	public void setUp() {
		mController = AppHost.launch();
		mActivity = mController.get();
	}

	/** Chooses the text tab and reads header, text and index/total from it. */
	private List<String> textTab() {
		((TabHost) mActivity.findViewById(R.id.tabHost)).setCurrentTab(0);
		return Arrays.asList(AppHost.text(mActivity, R.id.textViewHeader).trim(),
				AppHost.text(mActivity, R.id.textViewResult).trim(), AppHost.text(mActivity, R.id.textViewPageNum));
	}

	private void fling(float fromX, float toX) {
		View text = mActivity.findViewById(R.id.textViewResult);
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Answers the recogniser the activity asked for with the words heard. */
	private void say(String words) {
		Intent asked = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals("en", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(words, "other")));
		shadowOf(mActivity).receiveResult(asked, Activity.RESULT_OK, result);
		AppHost.waitForPage(mActivity);
	}

	@Test
	public void searchBySuggestionResultsRandomAndMissingPage() {
		AutoCompleteTextView field = mActivity.findViewById(R.id.searchText);
		field.setText("Eif");
		AppHost.waitFor(() -> field.getAdapter() != null);
		assertEquals(1, field.getAdapter().getCount());
		assertEquals("Eiffel Tower", field.getAdapter().getItem(0));
		field.setText("Eiffel Tower");
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		AppHost.waitForPage(mActivity);
		assertEquals("Eiffel Tower", textTab().get(0));

		AppHost.search(mActivity, "river");
		assertEquals(Arrays.asList("river", "(1) France \n\n (2) Paris \n\n (3) Seine", "1/1"), textTab());

		AppHost.search(mActivity, "random");
		assertNotEquals("0/0", textTab().get(2));

		AppHost.search(mActivity, "no such words");
		assertEquals(Arrays.asList("no such words", "This page does not exist.", "1/1"), textTab());
	}

	@Test
	public void textTabShowsHelpThenTheCurrentElement() {
		assertEquals("Help", textTab().get(0));
		assertTrue(textTab().get(1).startsWith("Type or say what to look up."));
		AppHost.search(mActivity, "Paris");
		assertEquals(Arrays.asList("Paris", "Paris is the capital and the largest city of France , standing on the "
				+ "river Seine  in the north of the country.", "1/13"), textTab());
	}

	@Test
	public void flingsMoveThroughElementsAndTheHeaderFollows() {
		AppHost.search(mActivity, "Paris");
		textTab();
		fling(250, 50);
		fling(250, 50);
		assertEquals("1 History", textTab().get(0));
		assertEquals("3/13", textTab().get(2));
		fling(50, 250);
		assertEquals(Arrays.asList("Paris", "2/13"), Arrays.asList(textTab().get(0), textTab().get(2)));
		fling(250, 230);
		assertEquals("2/13", textTab().get(2));
	}

	@Test
	public void readsAloudToTheEndAndToggles() {
		ShadowTextToSpeech tts = AppHost.engineReady();
		AppHost.search(mActivity, "Seine");
		assertEquals(new Locale("en"), tts.getCurrentLanguage());
		assertEquals(5, tts.getSpokenTextList().size());
		assertTrue(tts.getSpokenTextList().get(0).startsWith("The Seine is a river"));
		assertEquals("5/5", textTab().get(2));
		assertEquals(AudioManager.STREAM_MUSIC, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));

		View speak = mActivity.findViewById(R.id.buttonSpeak);
		speak.performClick();
		assertTrue(tts.isStopped());
		assertEquals("Speak", AppHost.text(mActivity, R.id.buttonSpeak));
		fling(50, 250);
		assertEquals(5, tts.getSpokenTextList().size());
		speak.performClick();
		assertEquals("Stop", AppHost.text(mActivity, R.id.buttonSpeak));
		assertEquals(6, tts.getSpokenTextList().size());
	}

	@Test
	public void voiceAndShakeCommands() {
		ShadowTextToSpeech tts = AppHost.engineReady();
		mActivity.findViewById(R.id.buttonVoice).performClick();
		say("help");
		assertEquals("Help", textTab().get(0));
		assertTrue(tts.getLastSpokenText().startsWith("Type or say"));

		mActivity.findViewById(R.id.buttonVoice).performClick();
		say("I love you");
		assertEquals("I love you too", ShadowToast.getTextOfLatestToast());

		AppHost.search(mActivity, "river");
		SensorManager sensors = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		mController.pause().resume();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {20, 20, 5}).build());
		say("number 2 please");
		List<String> spoken = tts.getSpokenTextList();
		int jump = spoken.indexOf("Jumping to Paris ");
		assertTrue(spoken.get(jump + 1).startsWith("Paris is the capital"));
		assertEquals("13/13", textTab().get(2));

		mActivity.findViewById(R.id.buttonVoice).performClick();
		say("Louvre");
		assertTrue(tts.getSpokenTextList().stream().anyMatch(e -> e.startsWith("The Louvre is")));
	}

	@Test
	public void longPressShowsSectionsAndJumps() {
		AppHost.search(mActivity, "Paris");
		textTab();
		View text = mActivity.findViewById(R.id.textViewResult);
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sections", shadowOf(dialog).getTitle());
		assertEquals("  1.1 Middle Ages", shadowOf(dialog).getItems()[1]);
		shadowOf(dialog).clickOnItem(3);
		assertEquals(Arrays.asList("2 Landmarks", "2 Landmarks", "9/13"), textTab());
		fling(250, 50);
		assertEquals("The best known sights of the city are these:", textTab().get(1));
	}

	@Test
	public void webViewShowsThePageAndFollowsLinks() {
		AppHost.search(mActivity, "Paris");
		WebView web = mActivity.findViewById(R.id.webViewWiki);
		assertEquals(1, ((TabHost) mActivity.findViewById(R.id.tabHost)).getCurrentTab());
		assertEquals("https://en.m.wikipedia.org", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2 id=\"Landmarks\">"));

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://en.wikipedia.org/wiki/Louvre"));
		AppHost.waitForPage(mActivity);
		assertEquals("Louvre", textTab().get(0));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/page");
		assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
		((MainView) shadowOf(web).getJavascriptInterface("HTMLOUT"))
				.extractHtml("<html><body><p>A page off the wiki.</p></body></html>");
		AppHost.waitFor(() -> true);
		assertEquals(Arrays.asList("https://example.org/page", "A page off the wiki.", "1/1"), textTab());
	}

	@Test
	public void backGoesToThePreviousSearchThenLeaves() {
		AppHost.search(mActivity, "Paris");
		AppHost.search(mActivity, "Louvre");
		pressBack();
		assertEquals("Paris", textTab().get(0));
		pressBack();
		assertEquals("Help", textTab().get(0));
		assertFalse(mActivity.isFinishing());
		pressBack();
		assertTrue(mActivity.isFinishing());
	}

	private void pressBack() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.waitForPage(mActivity);
	}

	@Test
	public void notificationNamesTheArticleUntilTheActivityIsDestroyed() {
		AppHost.search(mActivity, "Paris");
		Intent started = shadowOf(mActivity.getApplication()).getNextStartedService();
		assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
		assertEquals("Paris", started.getStringExtra(PlayerService.EXTRA_CURRENT_ARTICLE));

		Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Paris", notification.tickerText);
		assertEquals(VoiceWikiActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		mController.destroy();
		assertEquals(PlayerService.class.getName(),
				shadowOf(mActivity.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
