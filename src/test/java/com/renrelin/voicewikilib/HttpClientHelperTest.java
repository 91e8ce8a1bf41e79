package com.renrelin.voicewikilib;

import static org.junit.Assert.*;

import com.renrelin.voicewikilib.htmlparse.HTMLExtractor;
import com.renrelin.voicewikilib.htmlparse.WikiHTMLExtractor;
import com.renrelin.voicewikilib.utils.DownloadBitsListener;
import com.renrelin.voicewikilib.utils.DownloadPageTask;
import com.renrelin.voicewikilib.utils.HttpClientHelper;
import com.renrelin.voicewikilib.utils.MyLanguageManager;
import com.renrelin.voicewikilib.utils.WikiUrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(VoiceWikiTestRunner.class)
public class HttpClientHelperTest {
	@Test
	public void gzipAndPlainAnswersComeBackAsLines() throws Exception {
		HttpClientHelper client = new HttpClientHelper();
		// A whole article comes gzipped, a short suggestion list plain.
		List<String> page = client.get(WikiUrlUtils.genPageWikiUrl("Eiffel Tower")).lines().collect(Collectors.toList());
		assertEquals("<!DOCTYPE html>", page.get(0));
		assertTrue(page.contains("<h2 id=\"Design\">Design</h2>"));
		BufferedReader plain = client.get(WikiUrlUtils.genAutoCompleteUrl("Eif"));
		assertEquals("[\"Eif\",[\"Eiffel Tower\"],[\"\"],[\"https://en.m.wikipedia.org/wiki/Eiffel_Tower\"]]", plain.readLine());
		assertNull(plain.readLine());
		client.destroy();
	}

	@Test
	public void downloadPageTaskHandsOnElementsAndLanguages() throws Exception {
		final List<HTMLExtractor.Element> elements = new ArrayList<HTMLExtractor.Element>();
		final boolean[] finished = {false};
		StringBuilder raw = new StringBuilder();
		WikiHTMLExtractor extractor = new WikiHTMLExtractor();
		extractor.reset();
		new DownloadPageTask(raw, new HttpClientHelper(), extractor, new DownloadBitsListener() {
			public void onBitsAvailable(ArrayList<HTMLExtractor.Element> u) {
				elements.addAll(u);
			}

			public void onBitsFinished(boolean complete, String s, boolean status) {
				finished[0] = complete && s.equals("Paris");
			}
		}).execute("Paris", WikiUrlUtils.genSearchWikiUrl("Paris"), "online");
		AppHost.waitFor(() -> finished[0]);

		assertTrue(finished[0]);
		assertEquals(13, elements.size());
		assertEquals("1 History", elements.get(2).getText().trim());
		assertEquals(2, elements.get(2).getHeaderLevel());
		assertEquals("1.1 Middle Ages", elements.get(4).getText());
		HTMLExtractor.Element links = elements.get(10);
		assertEquals(3, links.getNumHref());
		assertEquals("/wiki/Louvre", links.getHref(1));
		assertEquals("", links.getHref(2));
		assertTrue(links.getText().startsWith("(1) Eiffel Tower"));
		assertEquals(1, MyLanguageManager.getLanguageList().length);
		assertEquals("Français", MyLanguageManager.getLanguageList()[0].trim());
		assertEquals("fr", MyLanguageManager.getLangCode(0));
		assertTrue(raw.toString().contains("<div id=\"footer\" style=\"display:none;\">"));
	}

	@Test
	public void aReadThatFailsIsNotReportedComplete() {
		final Boolean[] complete = {null};
		WikiHTMLExtractor extractor = new WikiHTMLExtractor();
		extractor.reset();
		// A saved page that is no longer there, opened offline.
		new DownloadPageTask(new StringBuilder(), new HttpClientHelper(), extractor, new DownloadBitsListener() {
			public void onBitsAvailable(ArrayList<HTMLExtractor.Element> u) {
			}

			public void onBitsFinished(boolean done, String s, boolean status) {
				complete[0] = done;
			}
		}).execute("Nowhere", "", "offline");
		AppHost.waitFor(() -> complete[0] != null);
		assertEquals(Boolean.FALSE, complete[0]);
	}
}
