package com.renrelin.voicewikilib;

import static org.junit.Assert.*;

import android.hardware.Sensor;
import android.view.MotionEvent;

import com.renrelin.voicewikilib.htmlparse.HTMLExtractor;
import com.renrelin.voicewikilib.htmlparse.HTMLExtractor.Element;
import com.renrelin.voicewikilib.htmlparse.WikiHTMLExtractor;
import com.renrelin.voicewikilib.htmlparse.WikiRawHTMLProcessor;
import com.renrelin.voicewikilib.model.MySearchHistory;
import com.renrelin.voicewikilib.model.WikiUtterances;
import com.renrelin.voicewikilib.ui.HighLevelFlingGesture;
import com.renrelin.voicewikilib.ui.MyShakeDetector;
import com.renrelin.voicewikilib.utils.HyperLink;
import com.renrelin.voicewikilib.utils.SdCardUtils;
import com.renrelin.voicewikilib.utils.WikiUrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** The rules under reading and steering: utterances, links, history, URLs, the extractor, flings and shake. */
@RunWith(VoiceWikiTestRunner.class)
public class RulesTest {
	@Test
	public void utterancesTrackHeadersAndSections() {
		WikiUtterances u = new WikiUtterances();
		u.prepareForSearch("Topic");
		u.addUtterance(new Element("intro"));
		u.addUtterance(new Element("1 A", HTMLExtractor.TAG_H2));
		u.addUtterance(new Element("body a"));
		u.addUtterance(new Element("1.1 B", HTMLExtractor.TAG_H3));
		u.addUtterance(new Element("body b"));
		assertArrayEquals(new String[] {"1 A", "  1.1 B"}, u.getContentTable());
		String[] forward = {"1 A", "1 A", "1.1 B", "1.1 B"};
		for (String header : forward) {
			assertTrue(u.moveToNext());
			assertEquals(header, u.getCurUtteranceInfo().curHeader);
		}
		assertFalse(u.moveToNext());
		String[] back = {"1.1 B", "1 A", "1 A", "Topic"};
		for (String header : back) {
			assertTrue(u.moveToPrev());
			assertEquals(header, u.getCurUtteranceInfo().curHeader);
		}
		assertFalse(u.moveToPrev());
		u.moveToSection(1);
		assertEquals(3, u.getCurUtteranceInfo().curIndex);
		assertEquals("1.1 B", u.getCurUtteranceInfo().curHeader);
		u.setSimpleMessage("Help", "msg");
		assertNull(u.getContentTable());
	}

	@Test
	public void jumpToHrefTakesTheFirstNumberInRange() {
		WikiHTMLExtractor ex = new WikiHTMLExtractor();
		ex.reset();
		WikiUtterances u = new WikiUtterances();
		u.prepareForSearch("Links");
		u.addUtterance(new Element("no links"));
		u.addUtterances(ex.processHTML(
				"<ul><li><a href=\"/wiki/A\">A</a></li><li><a href=\"#Notes\">Notes</a></li><li>plain</li></ul>"));
		assertNull(u.checkJumpToHref("1"));
		u.moveToNext();
		HyperLink first = u.checkJumpToHref("open 1 then 3");
		assertEquals("/wiki/A", first.href);
		assertEquals("A", first.htext.trim());
		HyperLink anchor = u.checkJumpToHref("2");
		assertEquals("", anchor.href);
		assertEquals("Notes", anchor.htext.trim());
		assertEquals("", u.checkJumpToHref("number 3").href);
		assertNull(u.checkJumpToHref("4"));
		assertNull(u.checkJumpToHref("0"));
		assertNull(u.checkJumpToHref("no digits"));
	}

	@Test
	public void historyRingDropsTheOldest() {
		MySearchHistory h = new MySearchHistory(3);
		assertFalse(h.canGoBackHistory());
		h.saveSearchHistory("a");
		h.saveSearchHistory("b");
		h.saveSearchHistory("c");
		assertEquals("b", h.goBackHistory());
		assertEquals("a", h.goBackHistory());
		assertFalse(h.canGoBackHistory());
		assertEquals("", h.goBackHistory());
		h.saveSearchHistory("d");
		assertEquals("d", h.getCurrentSearch());
		assertEquals("a", h.goBackHistory());
	}

	@Test
	public void wikiUrlsAndFileNames() {
		String base = "https://en.m.wikipedia.org";
		assertEquals(base + "/w/index.php?title=Special:Search&search=Eiffel+tower%3F&limit=40",
				WikiUrlUtils.genSearchWikiUrl("Eiffel tower?"));
		assertEquals(base + "/w/index.php?title=Special:Random", WikiUrlUtils.genSearchWikiUrl("random"));
		assertEquals(base + "/w/index.php?title=Notre_Dame", WikiUrlUtils.genPageWikiUrl("Notre Dame"));
		assertEquals(base + "/wiki/Paris", WikiUrlUtils.genPageWikiUrl("/wiki/Paris"));
		assertEquals("a b", WikiUrlUtils.getSearchStrFromWikiUrl(base + "/w/index.php?search=a+b&limit=40"));
		assertEquals("Tour Eiffel", WikiUrlUtils.getSearchStrFromWikiUrl("//fr.m.wikipedia.org/wiki/Tour_Eiffel"));
		assertEquals("", WikiUrlUtils.getSearchStrFromWikiUrl("https://example.org/"));
		assertTrue(WikiUrlUtils.isWikiDesktopUrl("https://en.wikipedia.org/wiki/X"));
		assertFalse(WikiUrlUtils.isWikiDesktopUrl(base + "/wiki/X"));
		assertEquals(base + "/wiki/X", WikiUrlUtils.convertDesktopToMobileUrl("https://en.wikipedia.org/wiki/X"));
		assertEquals("AC_DC", SdCardUtils.validFileName("AC/DC"));
		assertEquals("AC/DC", SdCardUtils.origFileName("AC_DC"));
	}

	private static List<String> texts(List<Element> elements) {
		List<String> texts = new ArrayList<String>();
		for (Element e : elements) {
			texts.add(e.getText().trim());
		}
		return texts;
	}

	@Test
	public void extractorDropsAsidesNumbersHeadersAndStopsAtTheFooter() {
		WikiHTMLExtractor ex = new WikiHTMLExtractor();
		ex.reset();
		List<Element> els = ex.processHTML("<p>Text (aside) with a&amp;b[1].</p><table><tr><td>cell</td></tr></table>"
				+ "<h2>A</h2><h3>B</h3><h4>C</h4><h2>D</h2><h3>E</h3><ul><li>x (y)</li></ul>");
		assertEquals(List.of("Text  with ab.", "1 A", "1.1 B", "1.1.1 C", "2 D", "2.1 E", "(1) x (y)"), texts(els));
		assertEquals(3, els.get(2).getHeaderLevel());

		String footer = WikiRawHTMLProcessor.processRawHtml("\t<div id=\"footer\">");
		assertEquals("<div id=\"footer\" style=\"display:none;\">", footer);
		assertTrue(ex.processHTML(footer + "<p>after the footer</p>").isEmpty());

		// A document left inside a blockquote; then an id after a style naming "width", and a plain link.
		ex.processHTML("<blockquote>unclosed");
		ex.reset();
		ex.processHTML("<div style=\"width:1em\" id=\"content_language\"><ul><li><a href=\"//fr.m.wikipedia.org/wiki/P\" lang=\"fr\">Fr</a></li>"
				+ "<li><a>Plain</a></li><li><a href=\"https://de.wikipedia.org/wiki/P\" lang=\"de\">De</a></li></ul></div>");
		assertArrayEquals(new String[] {"fr"}, ex.getLangCodeArray());
		assertArrayEquals(new String[] {"//fr.m.wikipedia.org/wiki/P"}, ex.getLangUrlArray());
	}

	@Test
	public void flingsNeedDistanceSpeedAndDirection() {
		final StringBuilder seen = new StringBuilder();
		HighLevelFlingGesture g = new HighLevelFlingGesture();
		g.setFlingListener(new HighLevelFlingGesture.FlingListener() {
			public void handleFlingRight() {
				seen.append("R");
			}

			public void handleFlingLeft() {
				seen.append("L");
			}

			public void handleFlingDown() {
				seen.append("D");
			}
		});
		MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0);
		float[][] ends = {{50, 200, 1000, 0}, {350, 210, 1000, 0}, {150, 200, 1000, 0}, {50, 200, 400, 0},
				{200, 350, 0, 1000}, {200, 50, 0, 1000}, {100, 120, 1000, 1000}};
		for (float[] e : ends) {
			g.onFling(start, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, e[0], e[1], 0), e[2], e[3]);
		}
		assertEquals("LRD", seen.toString());
	}

	@Test
	public void shakeThresholdFollowsTheSlider() {
		final int[] shakes = {0};
		MyShakeDetector shake = new MyShakeDetector(RuntimeEnvironment.getApplication());
		shake.initAccelerometer(new MyShakeDetector.OnShakeListener() {
			public void onShake() {
				shakes[0]++;
			}
		});
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		float[] moderate = {10, 10, 5};
		MyShakeDetector.setEnabledAndThreshold(true, 0);
		shake.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, moderate).build());
		assertEquals(1, shakes[0]);
		MyShakeDetector.setEnabledAndThreshold(true, 100);
		shake.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, moderate).build());
		MyShakeDetector.setEnabledAndThreshold(false, 0);
		shake.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, moderate).build());
		assertEquals(1, shakes[0]);
	}
}
