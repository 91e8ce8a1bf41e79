/*
 * Builds mobile wiki URLs on the current language's host for search, random page, autocomplete and
 * page views, and pulls the language code or page name back out of such URLs. User text is
 * URL-encoded as UTF-8; if encoding throws, the raw text is used.
 */
package com.renrelin.voicewikilib.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class WikiUrlUtils {

	// generate base wiki url with correct language code
	public static String genBaseWikiUrl() {
		return "https://" + MyLanguageManager.getCurLanguageCode() + ".m.wikipedia.org";
	}

	// given a search string, generate full wiki url
	public static String genSearchWikiUrl(String req) {
		StringBuilder  sb = new StringBuilder();
		sb.append(genBaseWikiUrl());
		// The exact request "random" asks for a random page instead of a search.
		if(req.equals("random")) {
			sb.append("/w/index.php?title=Special:Random");
		}
		else {
			sb.append("/w/index.php?title=Special:Search&search=");
			try {
				// convert space etc to URL encode
				req = URLEncoder.encode(req, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}	
			sb.append(req);
			sb.append("&limit=40");
		}
		return sb.toString();
	}


    public static String genAutoCompleteUrl(String req) {
        StringBuilder sb = new StringBuilder();
        sb.append(genBaseWikiUrl());
        sb.append("/w/api.php?action=opensearch&search=");
        try {
            req = URLEncoder.encode(req, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append(req);
        return sb.toString();
    }

	// given a page name, generate full wiki url
	public static String genPageWikiUrl(String req) {
		StringBuilder  sb = new StringBuilder();
		sb.append(genBaseWikiUrl());
		// A request starting with "/" is taken as a path on the same host and appended as is, e.g.
		// "/wiki/Moon".
		if(req.startsWith("/")) {
			sb.append(req);
		}
		else {
			sb.append("/w/index.php?title=");
			// replace space with underscore
			String s = req.replace(" ", "_");
			try {
				// convert space etc to URL encode
				s = URLEncoder.encode(s, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}	
			sb.append(s);
		}
		
		return sb.toString();
	}

	// get language code from the full wiki url
	public static String getLangCodeFromWikiUrl(String url) {
		String s;
		try {
			int index_end = url.indexOf('.');
			int index_start = url.lastIndexOf('/', index_end);
			s = url.substring(index_start+1, index_end);
		} catch (Exception e) {
			MyLogger.e("getLangCodeFromWikiUrl: Failed to parse: "+url);
			s = "";
		}
        return s;
	}
	
	// return page name if given mobile full wiki url
	public static String getSearchStrFromWikiUrl(String url) {
		String strSearch = "search=";
		String strPage = "/wiki/";
		// The last "search=" wins, and its value ends at the next '&' or at the end of the string.
		// Otherwise the text after the last "/wiki/" is used, and with neither the result is "".
		// Example: "...&search=New+York&limit=40" decodes to "New York".
		int index = url.lastIndexOf(strSearch);
		String s;
		if(index < 0) {
			index = url.lastIndexOf(strPage);
			if(index < 0) return "";
			s = url.substring(index+strPage.length());
		}
		else {
			int index2 = url.indexOf('&',index);
			if(index2 < 0) s = url.substring(index+strSearch.length());
			else s = url.substring(index+strSearch.length(), index2);
		}
		try {
			s = URLDecoder.decode(s, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Underscores become spaces last, undoing the mapping in genPageWikiUrl.
		return s.replace("_", " ");
	}
	
	// verify if it is a wiki desktop page url
	public static boolean isWikiDesktopUrl(String url) {
        boolean  bRet = false;
        if((url != null) && (url.length() != 0)) {
            try {
                int index_start = url.indexOf('.');
                bRet = url.substring(index_start+1).startsWith("wikipedia.org/wiki/");
            } catch (Exception e) {
            	MyLogger.d("isWikiDesktopUrl: Failed to parse: "+url);
            }
        }
        return bRet;
	}
	
	public static String convertDesktopToMobileUrl(String url) {
        String retUrl;
		try {
			int index = url.indexOf('.');
            retUrl = url.substring(0, index) + ".m" + url.substring(index);
		} catch (Exception e) {
        	MyLogger.d("convertDesktopToMobileUrl: Failed to parse: "+url);
			retUrl = "";
		}
		return retUrl;
	}
}
