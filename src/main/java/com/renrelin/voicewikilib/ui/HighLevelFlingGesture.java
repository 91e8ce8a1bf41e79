/*
 * Sorts a raw fling into left, right or down callbacks on the listener given to setFlingListener,
 * which must be set before any fling arrives.
 */
package com.renrelin.voicewikilib.ui;

import android.view.MotionEvent;

import com.renrelin.voicewikilib.utils.MyLogger;

public class HighLevelFlingGesture {
    FlingListener mListener = null;
    
    public HighLevelFlingGesture() {
    }
    
    public void setFlingListener(FlingListener listener) {
        mListener = listener;
    }
    
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // Start minus end, so a negative xdiff means the finger moved right and a negative ydiff
        // means it moved down.
        float xdiff = e1.getX() - e2.getX();
        float ydiff = e1.getY() - e2.getY();
        
        MyLogger.vv("onFling: " + xdiff + ", " + ydiff + ", " + velocityX);
        
        // A fling counts only if it travels over 80 px along one axis, more than twice its travel
        // on the other axis, at over 500 px/s. Moving from x 100 to x 300 gives xdiff -200, a
        // right fling. Upward flings are ignored.
        if (Math.abs(xdiff) > 80 && Math.abs(xdiff) > Math.abs(ydiff)*2 && Math.abs(velocityX) > 500) {
            if (xdiff < 0) {
                mListener.handleFlingRight();
            } else {
                mListener.handleFlingLeft();
            }
        } else if (Math.abs(ydiff) > 80 && Math.abs(ydiff) > Math.abs(xdiff)*2 && 
                Math.abs(velocityY) > 500 && ydiff < 0) {
            mListener.handleFlingDown();
        }
        // The result is always false, so the fling is never marked as consumed.
        return false;
    }
    
    public interface FlingListener {
        void handleFlingRight();
        void handleFlingLeft();
        void handleFlingDown();
    }

}
