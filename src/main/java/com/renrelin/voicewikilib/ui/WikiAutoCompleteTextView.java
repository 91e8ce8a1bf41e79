/*
 * Search box that fetches wiki suggestions as the user types. updateTextList debounces: it cancels
 * any pending fetch and schedules a new one 800 ms later on a Timer thread. That thread downloads
 * and parses the suggestions, then posts them to the UI thread, where setTextList shows them in a
 * dropdown. clearTextList cancels pending work and sets mCanceled, so a fetch already running
 * shows nothing.
 */
package com.renrelin.voicewikilib.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.renrelin.voicewikilib.R;
import com.renrelin.voicewikilib.utils.MyLogger;
import com.renrelin.voicewikilib.utils.WikiUrlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class WikiAutoCompleteTextView extends AutoCompleteTextView {
    private Timer mTimer = new Timer();
    private boolean mCanceled = false;
    private Context mContext;
    
    public WikiAutoCompleteTextView(Context context) {
        super(context);
        mContext = context;
    }
    
    public WikiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public WikiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean onCheckIsTextEditor() {
       // A disabled view does not present itself to the input method as a text editor.
       return isEnabled();
    }
    
    public synchronized void updateTextList(Activity activity) {
        // A cancelled Timer cannot schedule again, so a new one is made each time.
        mTimer.cancel();
        mTimer = new Timer();
        // Undoes an earlier clearTextList so that the new results can show.
        mCanceled = false;
        mTimer.schedule(new UpdateTimerTask(activity), 800);   // 800 ms before refresh wiki auto-complete
    }
    
    public void clearTextList() {
        MyLogger.d("MyAutoComplete.clearTextList()");
        mTimer.cancel();
        mCanceled = true;
        setAdapter(null);
    }
    
    private void setTextList(ArrayList<String> items) {
        if (!mCanceled) {
            MyLogger.d("MyAutoComplete.setTextList()");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext.getApplicationContext(), 
                    R.layout.simple_dropdown_item_1line, items);
            setAdapter(adapter);
            showDropDown();
        }
    }
    
    private ArrayList<String> fetchAutocomplete(String wikiSearch) {
        ArrayList<String> ret = new ArrayList<String>();
        try {
            String request = WikiUrlUtils.genAutoCompleteUrl(wikiSearch);
            URL url = new URL(request);
            MyLogger.d("request: ", request);
            String result;
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()), 2048)) {
                // Only the first line is read, so the whole JSON reply must be on it.
                result = in.readLine();
            }
            MyLogger.d("response: ", result);
            JSONArray topArray = new JSONArray(result);
            // The reply must be a JSON array whose second element is an array of suggestion
            // strings.
            JSONArray mainArray = topArray.getJSONArray(1); 
            for (int i = 0 ; i < mainArray.length(); i++) {
                ret.add(mainArray.getString(i));
            }

        }catch(Exception e){
           // Any network or parse failure is logged, and whatever suggestions were added before it
           // are still returned, possibly none.
           MyLogger.d("Exception in fetchAutocomplete: " + e.getMessage());
        }
        return ret;
    }
    
    class UpdateTimerTask extends TimerTask {
        Activity mActivity = null;
        public UpdateTimerTask(Activity activity) {
            mActivity = activity;
        }
        public void run() {
            // Runs on the timer thread, so the network call stays off the UI thread; the query is
            // the text at the moment the timer fires.
            final ArrayList<String> textList = fetchAutocomplete(getText().toString());
            // Without an activity, the results are dropped.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        setTextList(textList);
                    }
                });
            }
        }
    }
}
