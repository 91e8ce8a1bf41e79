package com.renrelin.voicewikilib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, searches -Dsearch (Paris by default), prints the text tab
 * and what was spoken, and saves a screenshot to target/screenshot.png.
 * mvn -q test -Dtest=Launch -Dsearch=Paris
 */
@RunWith(VoiceWikiTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		VoiceWikiActivity activity = AppHost.launch().get();
		ShadowTextToSpeech tts = AppHost.engineReady();
		AppHost.search(activity, System.getProperty("search", "Paris"));
		// The reader chooses the text tab (the host's TabHost draws no tab buttons to tap).
		((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(0);

		System.out.println("header: " + AppHost.text(activity, R.id.textViewHeader));
		System.out.println("text:   " + AppHost.text(activity, R.id.textViewResult));
		System.out.println("page:   " + AppHost.text(activity, R.id.textViewPageNum));
		System.out.println("spoken: " + String.join("\n        ", tts.getSpokenTextList()));

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
