/*
 * Compile-time switches for logging, and the index values of two display tabs.
 */
package com.renrelin.voicewikilib.utils;

public class Constants {
	public static final boolean LOGEN = false;
	public static final boolean VERY_VERBOSE = false;

	public static final int TAB_TEXT_VIEW = 0;
	public static final int TAB_WEB_VIEW  = 1;	
}
