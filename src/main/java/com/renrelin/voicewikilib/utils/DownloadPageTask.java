/*
 * Reads one wiki page on a background thread, either from the network or from a saved copy. It
 * cleans each line, appends it to a buffer the caller supplies, and passes the elements extracted
 * from that line to a listener. Back on the main thread, it publishes the language links the
 * extractor found and reports whether the whole page was read. The task drops its buffer, client,
 * extractor and listener when it finishes or is cancelled.
 */
package com.renrelin.voicewikilib.utils;

import android.os.AsyncTask;

import com.renrelin.voicewikilib.htmlparse.HTMLExtractor;
import com.renrelin.voicewikilib.htmlparse.WikiHTMLExtractor;
import com.renrelin.voicewikilib.htmlparse.WikiRawHTMLProcessor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class DownloadPageTask extends AsyncTask<String, Integer, String> {
	private static final boolean ENABLE_MEASURE = false;
	private static final boolean SIMULATE_SLOW_NETWORK = false;

	StringBuilder mRawHtmlBuf = null;
	HttpClientHelper mHttpClient = null;
	WikiHTMLExtractor mExtractor = null;
	DownloadBitsListener  mListener = null;
	private boolean mDownloadComplete = false;
	
	public DownloadPageTask(StringBuilder sb, HttpClientHelper hc, WikiHTMLExtractor ex, DownloadBitsListener listener) {
		mRawHtmlBuf = sb;
		mHttpClient = hc;
		mExtractor = ex;
		mListener = listener;
	}
	
	// req[0]: page name, req[1]: url, req[2]: "online" to download, otherwise read the saved file
	protected String doInBackground(String... req) {

		MyLogger.d("DownloadPageTask started");
        // The caller's buffer is emptied first, so it holds only this page's text even when it is
        // reused across tasks.
        mRawHtmlBuf.setLength(0);
        
		BufferedReader in = null;
		try {
			String content;
			if (req[2].equals("online")) {
				in = mHttpClient.get(req[1]);
			}
			else {
				String fn = SdCardUtils.validFileName(req[0]);
				in = new BufferedReader(new FileReader(SdCardUtils.getHtmlBaseDir() + fn));
			}

			while ((content = in.readLine()) != null) {

				if (isCancelled ()) {
					// On cancel the partly filled buffer is kept and mDownloadComplete stays
					// false; the task then runs onCancelled instead of onPostExecute.
					return req[0];
				}
			
				String contentProcessed = WikiRawHTMLProcessor.processRawHtml(content);
				
				mRawHtmlBuf.append(contentProcessed);
                mRawHtmlBuf.append('\n');

				// Each line is parsed on its own, so only elements found in that line come back;
				// an empty result is not reported.
				ArrayList<HTMLExtractor.Element> u = mExtractor.processHTML(contentProcessed);

				if (u.size() > 0) {
					mListener.onBitsAvailable(u);
				}
			}
			// Reached only after every line is read; an exception leaves it false, and the page
			// name is still returned.
			mDownloadComplete = true;

		 } catch (Exception e) {
	        	MyLogger.e("Exception in DownloadPageTask: ", e.getMessage());
	        	e.printStackTrace();
	        } finally {
	        	// Closed however reading ends: at the end, on cancel or on an exception.
	        	try {
	        		if (in != null) in.close();
	        	} catch (Exception e) {}
	        }
		
		return req[0];
	}

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }	

    protected void onPostExecute(String req) {
	    MyLanguageManager.setLanguages(mExtractor.getLangCodeArray(), mExtractor.getLangStrArray(), mExtractor.getLangUrlArray());
	    // Completion is told by the first argument; the last argument is always true here.
	    mListener.onBitsFinished(mDownloadComplete, req, true);
		mListener = null;
		mRawHtmlBuf = null;
		mHttpClient = null;
		mExtractor = null;
    }

    protected void onCancelled() {
    	mListener = null;
		mRawHtmlBuf = null;
		mHttpClient = null;
		mExtractor = null;
    }
    
}
