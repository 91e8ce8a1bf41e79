/*
 * Holds app-wide static language state: the current wiki language code, the localized UI strings
 * for it, and parallel lists of other-language versions of the current page. doSwitch briefly
 * points the app resources at the chosen language's locale to load those strings, then restores
 * the default locale. Only the cached strings therefore follow the wiki language. setLanguages is
 * filled from a page's extracted language links, and the index getters read them back.
 */
package com.renrelin.voicewikilib.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.renrelin.voicewikilib.R;

import java.util.Arrays;
import java.util.Locale;

/*
 * This module will be used to manage all supported LANGUAGE resources
 */
public class MyLanguageManager {
	/**
	 * The same index in all three arrays gives the title, code and URL of one language version;
	 * each array starts empty.
	 */
	private static String[] LANGUAGE_TITLES = {};
	private static String[] LANGUAGE_CODES  = {};
	private static String[] LANGUAGE_URLS   = {};	
	
	private static String  curCode = "en";

	public static String  strNotExist;  // no such page
	public static String  strSearch;  // search
	public static String  strHelp;
	public static String  strHelpMsg;
	public static String  strHelpTitle;
	public static String  strSection;
	public static String  strJump;
	public static String  strLove;
	public static String  strLoveToo;
	
	public static String getCurLanguageCode() {
		return curCode;
	}
	
	public static String getCurTrueLanguageCode() {
		// "simple" has no locale of its own, so English resources are used for it, while
		// getCurLanguageCode keeps "simple" for URLs and folders.
		return (curCode.equals("simple"))?"en":curCode;
	}
	
	public static String getCurLanguageTitle() {
		return curCode;
	}
	
	public static void switchToLanguage(Context context, String langCode) {
		curCode = langCode;
		doSwitch(context);
	}
	
	public static synchronized void doSwitch(Context context) {
	    Configuration config = context.getResources().getConfiguration();
	    config.locale = new Locale(getCurTrueLanguageCode());
	    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

    	strJump     = context.getString(R.string.resp_jumping);
    	strSearch   = context.getString(R.string.search);
    	strNotExist = context.getString(R.string.msg_page_not_exist);
    	strHelp     = context.getString(R.string.cmd_help);
    	strHelpMsg  = context.getString(R.string.msg_help);
        strHelpTitle = context.getString(R.string.title_help);
        strSection = context.getString(R.string.section);
    	strLove     = context.getString(R.string.cmd_love);
    	strLoveToo  = context.getString(R.string.resp_love);

        // Restoring the default locale keeps the rest of the UI in the device language; only the
        // strings read above use the wiki language.
        config.locale = Locale.getDefault();
	    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // check to see if we need to revert localization strings back to default
    	if(strNotExist.length() == 0) strNotExist = context.getString(R.string.msg_page_not_exist);
    	// These are read after the default locale is back, so an empty translation falls back to
    	// the default text, as with strNotExist just above.
    	if(strHelpMsg.length() == 0)  strHelpMsg = context.getString(R.string.msg_help);
    	if(strSearch.length() == 0)   strSearch = context.getString(R.string.search);
	}
	
	public static void setLanguages(String[] code, String[] lang, String[] url) {
		LANGUAGE_CODES  = code;
        MyLogger.d("setLanguage: " + Arrays.toString(code));
		LANGUAGE_TITLES = lang;
		LANGUAGE_URLS   = url;
	}
	
	public static String[] getLanguageList() {
		return LANGUAGE_TITLES;
	}

	public static String getLangUrl(int index) {
		// An index past the end gives an empty string instead of an exception.
		return (index < LANGUAGE_URLS.length) ? LANGUAGE_URLS[index] : "";
	}

	public static String getLangCode(int index) {
		return (index < LANGUAGE_URLS.length) ? LANGUAGE_CODES[index] : "";
	}
	
	public static void clearLanguages() {
		LANGUAGE_CODES  = new String[0];
		LANGUAGE_TITLES = new String[0];
		LANGUAGE_URLS   = new String[0];
	}
	
}
