package com.renrelin.voicewikilib.utils;

import android.util.Log;

/**
 * Joins varargs pieces with no separator, so callers add their own spaces.
 */
public class MyLogger {
	private final static String LOG_TAG = "VWK"; 
	// verbose and debug logging has log level considerations
	public static void vv(String msg) {
    	// Verbose and debug need both switches; errors need only LOGEN.
    	if( Constants.LOGEN && Constants.VERY_VERBOSE) Log.v(LOG_TAG, msg);
    }
	// verbose and debug logging has log level considerations
    public static void vv(String... msg) {
    	if( Constants.LOGEN && Constants.VERY_VERBOSE) {
        	StringBuilder sb = new StringBuilder();
        	for(String s:msg) sb.append(s);
        	Log.v(LOG_TAG, sb.toString());
    	}
    }
    
	// verbose and debug logging has log level considerations
	public static void d(String msg) {
    	if( Constants.LOGEN && Constants.VERY_VERBOSE) Log.d(LOG_TAG, msg);
    }

	// verbose and debug logging has log level considerations
    public static void d(String... msg) {
    	if( Constants.LOGEN && Constants.VERY_VERBOSE) {
        	StringBuilder sb = new StringBuilder();
        	for(String s:msg) sb.append(s);
        	Log.d(LOG_TAG, sb.toString());
    	}
    }
    
    // error logging only depends on the global logging switch
    public static void e(String msg) {
    	if(Constants.LOGEN) Log.e(LOG_TAG,  msg);
    }
    
    // error logging only depends on the global logging switch
    public static void e(String... msg) {
    	if(Constants.LOGEN) {
        	StringBuilder sb = new StringBuilder();
        	for(String s:msg) sb.append(s);
        	Log.e(LOG_TAG, sb.toString());
    	}
    }

}
