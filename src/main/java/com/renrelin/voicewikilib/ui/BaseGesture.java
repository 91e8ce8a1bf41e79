/*
 * Bridges a View's touch events to fling handling. onTouch feeds a GestureDetector, which calls
 * onFling here; onFling passes the fling to HighLevelFlingGesture, which calls back the direction
 * handlers on this object. The three handlers do nothing, and subclasses override the ones they
 * need.
 */
package com.renrelin.voicewikilib.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BaseGesture extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener,
        HighLevelFlingGesture.FlingListener {
    private GestureDetector mGesture = null;
    private HighLevelFlingGesture mFlingGesture = null;

    public BaseGesture(Context context) {
        mGesture = new GestureDetector(context, this);
        mFlingGesture = new HighLevelFlingGesture();
        mFlingGesture.setFlingListener(this);
    }

    public boolean onTouch(View v, MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return mFlingGesture.onFling(e1, e2, velocityX, velocityY);
    }
    
    @Override
    public void handleFlingLeft() {
    }
    @Override
    public void handleFlingRight() {
    }
    @Override
    public void handleFlingDown() {
    }

}
