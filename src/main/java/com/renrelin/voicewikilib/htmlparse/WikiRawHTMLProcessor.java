/*
 * Rewrites one line of raw article HTML so that the page's footer or header div is hidden; only
 * lines that start with a tab are examined, and all other lines come back unchanged.
 */
package com.renrelin.voicewikilib.htmlparse;

public class WikiRawHTMLProcessor {
	private static String FOOTER_DIV = "<div id=\"footer\">"; 
	private static String HEADER_DIV = "<div class=\"header\">"; 
	
    public static String processRawHtml(String content) {
    	if (content.startsWith("\t")) {
    		content = content.trim();
    		if (content.startsWith(FOOTER_DIV)) {
    			content = hideElement(FOOTER_DIV);
    		} else if (content.endsWith(HEADER_DIV)) {
    			content = hideElement(HEADER_DIV);
    		}
    	}
    	
    	return content;
    }
    
    private static String hideElement(String element) {
    	StringBuilder build = new StringBuilder();
    	// Drops the closing '>' and appends an inline style, so <div id="footer"> becomes <div
    	// id="footer" style="display:none;">.
    	build.append(element, 0, element.length()-1);
    	build.append(" style=\"display:none;\">");
    	
    	return build.toString();
    }
}
