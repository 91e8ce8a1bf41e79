package com.renrelin.voicewikilib.utils;

import com.renrelin.voicewikilib.htmlparse.HTMLExtractor;

import java.util.ArrayList;

// This call back interface will be used to pass available data to main UI thread
public interface DownloadBitsListener {

		/**
		 * Gets each non-empty batch of elements parsed from one line of the page, called on the
		 * download's background thread.
		 */
		public void onBitsAvailable(ArrayList<HTMLExtractor.Element> u);
		
		/**
		 * Called once when the download ends; complete is false if reading stopped early on an
		 * exception.
		 */
		public void onBitsFinished(boolean complete, String s, boolean status);
}
