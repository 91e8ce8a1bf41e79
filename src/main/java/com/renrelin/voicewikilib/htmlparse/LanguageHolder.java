/*
 * Holds one language link: its language code, link target and display text.
 */
package com.renrelin.voicewikilib.htmlparse;

class LanguageHolder {
	public String code;
	public String href;
	public String display;
	LanguageHolder(String c, String h, String d) {
		code = c;
		href = h;
		display = d;
	}
}
