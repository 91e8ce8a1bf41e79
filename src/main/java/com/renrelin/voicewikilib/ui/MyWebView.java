package com.renrelin.voicewikilib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that shows each touch to a gesture listener while still scrolling and zooming the page.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void mySetOnTouchListener(final View.OnTouchListener listener) {
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                listener.onTouch(v, event);
                // Not consumed, so the WebView still handles the touch itself.
                return false;
            }
        });
    }
}
