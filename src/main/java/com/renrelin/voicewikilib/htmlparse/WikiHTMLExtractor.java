/*
 * Sets up the base extractor for mobile Wikipedia pages. It turns on link extraction, registers
 * skip filters for navigation, search page parts, edit links and scripts, and uses the hooks.
 * Parentheses are kept inside list items, and a footer div caps the element count so nothing after
 * it is emitted. Links inside the div with id content_language are collected as languages and
 * exposed through three parallel arrays. Header texts get section numbers such as 1, 1.1 and
 * 1.1.1.
 */
package com.renrelin.voicewikilib.htmlparse;

import com.renrelin.voicewikilib.utils.MyLogger;

import java.util.ArrayList;

public class WikiHTMLExtractor extends HTMLExtractor {
	// settings
	private static boolean FEATURE_COUNT_SECTIONS = true;
	/**
	 * Footer divs are matched as a prefix of the raw attribute text, so attribute order and
	 * quoting must match exactly.
	 */
	private static String DIV_ATTR_FOOTER_1 = "id=\"footer\"";
	private static String DIV_ATTR_FOOTER_2 = "class=\"section\" id=\"mw-mf-language-section\"";

	// language selection
	private static String LANG_SEL_DIV_ID = "content_language";
	private ArrayList<LanguageHolder> mLangUrls = null;

	public WikiHTMLExtractor() {
		mLangUrls 	= new ArrayList<LanguageHolder>();
		mIsExtractHref  = true;

		super.addSkipTag("div", "id", "mw-mf-page-left"); // left nav links
		super.addSkipTag("div", "class", "mw-specialpage-summary"); // explains what the search does
		super.addSkipTag("div", "id", "results");// ignore/skip search results section
		super.addSkipTag("ul", "class", "hlist"); // skip hlist like: Advanced options, Search Wikipedia, Languages Edit links
		super.addSkipTag("a", "class", "edit-page"); // skip edit links
		super.addSkipTag("div", "class", "search-types"); // skip search types like All(Go) Articles ...
		super.addSkipTag("p", "class", "mw-search-pager-bottom"); // skip pager links

		super.addSkipTag("script", "*", "*"); // skip all scripts
	}

	@Override
	protected void notifyLiBegin() {
		// Parentheses are kept inside an li, and skipping them resumes at its closing tag.
		mSkipParentheses = false;
	}

	@Override
	protected void notifyLiEnd() {
		mSkipPlain = false;
		mSkipParentheses = true;
	}

	@Override
	protected void notifyABegin() {
	}

	@Override
	protected void notifyAEnd() {
		// A link counts as a language only inside that div, with a code of at least two
		// characters, non-empty text and a target that starts with '/' and contains
		// ".m.wikipedia.org", such as a protocol-relative //xx.m.wikipedia.org/... link.
		if (mCurDivId.equals(LANG_SEL_DIV_ID)) {
			String url = getCurAttribute("href");
			String code = getCurAttribute("lang");
			String disp = mCurBuf.substring(mCurAStartPos);
			if (url.length()>0 && code.length()>1 &&
					disp.length()>0 && 
					url.charAt(0)=='/' && url.contains(".m.wikipedia.org"))
			{
				mLangUrls.add(new LanguageHolder(code, url, disp));
			}
		}
	} 

	@Override
	protected void notifyDivBegin() {
		if (mCurAttr.toString().startsWith(DIV_ATTR_FOOTER_1) ||
				mCurAttr.toString().startsWith(DIV_ATTR_FOOTER_2)
		) {
			// end of content
			MyLogger.d("reached div DIV_ATTR_FOOTER");
			// Setting the limit to the current count makes addToResult drop every later element;
			// reset restores the limit.
			mMaxNum = mNum; 
		}
	}

	/**
	 * The three getters return parallel arrays in the order the links were found, so the same
	 * index refers to the same language.
	 */
	public String[] getLangUrlArray() {
		ArrayList<String> arr = new ArrayList<String>();
		for (LanguageHolder h : mLangUrls) {
			arr.add(h.href);
		}

		return arr.toArray( new String[0] );
	}

	public String[] getLangCodeArray() {
		ArrayList<String> arr = new ArrayList<String>();
		for (LanguageHolder h : mLangUrls) {
			arr.add(h.code);
		}

		return arr.toArray( new String[0] );
	}

	public String[] getLangStrArray() {
		ArrayList<String> arr = new ArrayList<String>();
		for (LanguageHolder h : mLangUrls) {
			arr.add(h.display);
		}

		return arr.toArray( new String[0] );
	}

	@Override
	public void reset() {
		super.reset();

		// The collected languages are cleared along with the base state.
		mLangUrls.clear();
	}

	@Override
	protected String tweakText() {
		String text = mCurBuf.toString();

		StringBuilder sb = new StringBuilder(128);

		if (FEATURE_COUNT_SECTIONS) {
			if (mSCurTag == HTMLExtractor.TAG_H2) {
				mH2 ++;
				mH4 = 0;
				mH3 = 0;

				sb.append(mH2);
				sb.append(" ");
				sb.append(text);
				text = sb.toString(); 
			} else if (mSCurTag == HTMLExtractor.TAG_H3) {
				mH3 ++;
				mH4 = 0;
				sb.append(mH2);
				sb.append(".");
				sb.append(mH3);
				sb.append(" ");
				sb.append(text.trim());
				text = sb.toString(); 
			} else if (mSCurTag == HTMLExtractor.TAG_H4) {
				mH4 ++;
				sb.append(mH2);
				sb.append(".");
				sb.append(mH3);
				sb.append(".");
				sb.append(mH4);
				sb.append(" ");
				sb.append(text.trim());
				text = sb.toString(); 
			}
		}

		return text;
	}

	public boolean hasLangUrls() {
		return mLangUrls.size() > 0;
	}
}
