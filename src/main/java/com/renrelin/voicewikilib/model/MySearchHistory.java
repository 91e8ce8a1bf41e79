/*
 * Keeps recent search strings in a fixed-size ring: saving a search moves mCurrent forward and
 * overwrites that slot, while going back steps mCurrent toward mBegin.
 */
package com.renrelin.voicewikilib.model;

import com.renrelin.voicewikilib.utils.MyLogger;

import java.util.ArrayList;

public class MySearchHistory {
    /**
     * mBegin is the oldest slot still reachable, and it moves forward when a save wraps onto it;
     * with maxCount 3, saving a, b and c leaves c current and only b and a reachable by going
     * back.
     */
    private int mCurrent, mBegin, mMaxCount;
    private ArrayList<String> mHistory = null;

    public MySearchHistory(int maxCount) {
        mMaxCount = maxCount;
        mHistory = new ArrayList<String>(mMaxCount);
        for (int i = 0; i < maxCount; i++) {
            mHistory.add("");
        }
        mCurrent = 0;
        mBegin = 0;
    }
    
    public boolean canGoBackHistory() {
        return mCurrent != mBegin;
    }
    
    public String goBackHistory() {
        if (!canGoBackHistory()) {
            return "";
        } else {
            mCurrent = (mCurrent - 1 + mMaxCount) % mMaxCount;
            return mHistory.get(mCurrent);
        }
    }
    
    public String getCurrentSearch() {
        return mHistory.get(mCurrent);
    }
    
    public void saveSearchHistory(String req) {
        MyLogger.d("History saved: ", req);
        // The modulo means a maxCount of zero throws ArithmeticException here.
        mCurrent = (mCurrent + 1) % mMaxCount;
        if (mCurrent == mBegin) {
            mBegin = (mBegin + 1) % mMaxCount;
        }
        mHistory.set(mCurrent, req);
    }
}
