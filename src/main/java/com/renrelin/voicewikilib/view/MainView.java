/*
 * Builds the main screen from its inflated layout: a text tab, a web tab, a progress bar and a
 * shake detector, all reporting user actions to one MainViewOperationListener. Gestures on the
 * text view flip pages or open the contents. A shake starts voice search. Link taps in the web
 * view come back as text searches instead of loading. After a page loaded through loadWebUrl
 * finishes, a delayed script passes its HTML back through extractHtml together with the stored
 * request. onFinishInflate must run before the other methods, and setOperationListener before any
 * user input.
 */
package com.renrelin.voicewikilib.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrelin.voicewikilib.R;
import com.renrelin.voicewikilib.model.WikiPageInfo;
import com.renrelin.voicewikilib.ui.BaseGesture;
import com.renrelin.voicewikilib.ui.MyShakeDetector;
import com.renrelin.voicewikilib.ui.MyWebView;
import com.renrelin.voicewikilib.utils.Constants;
import com.renrelin.voicewikilib.utils.MyLogger;

import java.util.Timer;
import java.util.TimerTask;

public class MainView extends LinearLayout {
  private LinearLayout mMainLayout = null;
  private AlertDialog mContentDialog = null;
  /**
   * Every gesture, shake and web callback uses this without a null check, so it must be set first.
   */
  public MainViewOperationListener mOperationListener = null;
  private ProgressBar mProgressBar = null;
  private TextView mResult = null;
  private TextView mTextHeader = null;
  private TextView mTextPageNum = null;
  private TabHost mTabHost = null;
  private MyWebView mWebView = null;
  private WikiPageInfo mWikiInfo = null;

  /**
   * This script wraps the innerHTML of the html element in html tags and passes it to the
   * "HTMLOUT" interface registered in initializeWebview, which lands in extractHtml.
   */
  private static final String EXTRACT_HTML_JS = "javascript:window.HTMLOUT.extractHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
  private MyShakeDetector mShake = null;
  /**
   * This is true only while the current page came from loadWebUrl, so onPageFinished extracts HTML
   * for direct URL loads and not for loadWebWithBase or loadWebData.
   */
  private boolean mDirectLoadUrl = false;
  /**
   * loadWebUrl saves this request here, and extractHtml hands it back with the HTML so the
   * listener can match a result to its request.
   */
  private String mRequest = "";

  /**
   * On the text tab, a fling right goes to the previous page, a fling left to the next, and a long
   * press shows the contents.
   */
  BaseGesture mTextGesture = new BaseGesture(getContext()) {
    @Override
    public void handleFlingRight() {
     mOperationListener.onFlipPrevPage();
    }

    @Override
    public void handleFlingLeft() {
     mOperationListener.onFlipNextPage();
    }

    public void onLongPress(MotionEvent ev) {
      mOperationListener.onShowContent();
    }
  };
  
  /**
   * On the web tab, a fling down does nothing and double taps are consumed by returning true; only
   * a long press reaches the listener.
   */
  BaseGesture mWebGesture = new BaseGesture(getContext()) {
    @Override
    public void handleFlingDown() {
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
      return true;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
      mOperationListener.onShowContent();
    }
  };

  public MainView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    
    mMainLayout = (LinearLayout)findViewById(R.id.mainLayout);

    // Setup TEXT view
    mResult = (TextView)findViewById(R.id.textViewResult);
    mResult.setOnTouchListener(mTextGesture);
    // This lets the TextView scroll its own long text; internalUpdateUI scrolls it back to the top
    // for each new page.
    mResult.setMovementMethod(new ScrollingMovementMethod());
    mTextHeader = (TextView)findViewById(R.id.textViewHeader);
    mTextPageNum = (TextView)findViewById(R.id.textViewPageNum);
    mProgressBar = (ProgressBar)findViewById(R.id.progressBarDownload);

    // Setup tabs
    mTabHost = (TabHost)findViewById(R.id.tabHost);
    // setup() is required before addTab when the TabHost is found with findViewById rather than
    // hosted by a TabActivity.
    mTabHost.setup();
    TabHost.TabSpec spec1 = mTabHost.newTabSpec("TextView");
    spec1.setIndicator("", getResources().getDrawable(R.drawable.textview));
    spec1.setContent(R.id.tab1);

    TabHost.TabSpec spec2 = mTabHost.newTabSpec("WebView");
    spec2.setIndicator("", getResources().getDrawable(R.drawable.webview));
    spec2.setContent(R.id.tab2);
    
    // Must add the spec to the tab host
    mTabHost.addTab(spec1);  
    mTabHost.addTab(spec2); 
    
    // This placeholder with empty strings and zero counts lets internalUpdateUI run from the tab
    // listener before updateUI supplies real data.
    mWikiInfo = new WikiPageInfo("", "", 0, 0, false, false, false);
    // The text tab is only filled while it shows, so it catches up when it is chosen.
    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
      public void onTabChanged(String tabId) {
        internalUpdateUI();
      }
    });

    // Setup ShakeDetector
    mShake = new MyShakeDetector(getContext());
    // If the accelerometer cannot be started, only shake-to-search is lost; an error is logged and
    // setup continues.
    if (!mShake.initAccelerometer(new MyShakeDetector.OnShakeListener() {
      public void onShake() {
        mOperationListener.onVoiceSearch();
      }
    })) {
      MyLogger.e("Accelerometer disabled!");
    }
    
    // Setup webview
    initializeWebview();
  }

  public void setOperationListener(MainViewOperationListener listener) {
    mOperationListener = listener;
  }
  
  public void updateUI(WikiPageInfo info) {
    mWikiInfo = info;
    internalUpdateUI();
  }
  
  /**
   * Only the text tab is refreshed: the header, the page text scrolled to the top, and a counter
   * such as "3/10" from curPageIndex 3 and totalPageNum 10. On the web tab nothing changes.
   */
  private void internalUpdateUI() {
    switch (mTabHost.getCurrentTab()) {
    case Constants.TAB_TEXT_VIEW:
      mTextHeader.setText(mWikiInfo.curHeader);
      mResult.setText(mWikiInfo.curPage);
      mResult.scrollTo(0, 0);
      StringBuilder sb = new StringBuilder(32);
      sb.append(mWikiInfo.curPageIndex).append("/").append(mWikiInfo.totalPageNum);
      mTextPageNum.setText(sb.toString());
      break;
    default:
    }
  }

  /**
   * Page JavaScript calls this on a WebView thread rather than the UI thread, so the listener
   * receives the HTML off the main thread.
   */
  @JavascriptInterface
  public void extractHtml(String html) {
    mOperationListener.onExtractHtml(mRequest, html);
  }

  /*
   * Use this function to load html content
   * NOT using this for url loading.
   */
  public void loadWebWithBase(String urlString, String data, String historyUrl) {
    // Clearing the flag stops onPageFinished from extracting HTML for this data load.
    mDirectLoadUrl = false;
    mWebView.loadDataWithBaseURL(urlString, data, "text/html", "utf-8", historyUrl);
  }
  
  public void loadWebUrl(String req, String url) {
    // The flag and request are set before loadUrl so that the matching onPageFinished sees them.
    mDirectLoadUrl = true;
    mRequest = req;
    mWebView.loadUrl(url); 
  }

  public void loadWebData(String data) {
    mDirectLoadUrl = false;
    mWebView.loadData(data, "text/html", "utf-8");
  }
  
  @SuppressLint("SetJavaScriptEnabled") 
  private void initializeWebview() {
    mWebView = (MyWebView)findViewById(R.id.webViewWiki);
    mWebView.mySetOnTouchListener(mWebGesture);
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Do not load links while the table of contents is showing
        if ((mContentDialog != null) && mContentDialog.isShowing()) {
          MyLogger.d("ToC is showing, do not load url");
        } else {
          MyLogger.d("WebView loads: " + url);
          // The URL goes to the listener as a text search with empty text. Returning true below
          // stops the WebView from navigating by itself in both branches.
          mOperationListener.onTextSearch("", url);
        }
        return true;
      }

      public void onPageFinished(final WebView view, String url) {
        if (mDirectLoadUrl) {
          MyLogger.d("WebView onPageFinished: " + url);
          // Extract the page html after a short delay
          Timer timer = new Timer();
          timer.schedule(new TimerTask(){
            @Override
            public void run() {
              ((Activity)getContext()).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                  view.loadUrl(EXTRACT_HTML_JS);
                }
              });
            }
          }, 2000);
        }
      }
    });
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // Progress runs from 0 to 100; setProgressPercent hides the bar at 100.
        setProgressPercent(progress);
      }
      
      public boolean onConsoleMessage(ConsoleMessage cm) {
        MyLogger.d("ChromeClient console msg: ", cm.message() + " -- From line "
            + cm.lineNumber() + " of " + cm.sourceId() );
        // Returning true marks the console message as handled once it is logged.
        return true;
      }
      
      @Override
      public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        MyLogger.d("ChromeClient on GeolocationPermissionsShowPrompt, origin=", origin);
        // OK grants location, while Cancel or dismissing the dialog denies it; the final false
        // means the choice is not retained.
        new AlertDialog.Builder(getContext())
            .setMessage("Allow " + origin + " to access your location?")
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, true, false);
              }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
              }
            })
            .show();
      }
    });
    // This exposes this view's @JavascriptInterface methods to page scripts as window.HTMLOUT,
    // which EXTRACT_HTML_JS calls.
    mWebView.addJavascriptInterface(this, "HTMLOUT");

    // Enable webview zoom
    mWebView.getSettings().setNeedInitialFocus(false);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    mWebView.getSettings().setGeolocationEnabled(true);
    mWebView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
    
    // Enable HTML5 storage API
    MyLogger.d("default encoding: " + mWebView.getSettings().getDefaultTextEncodingName());
    mWebView.getSettings().setDomStorageEnabled(true);
    // setAllowUniversalAccessFromFileURLs exists only from API 16. It lets scripts in file URLs
    // reach content from any origin.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      MyLogger.d("Applying CORS workaround");
      mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    }
  }
  
  public void setTabView(int index) {
    // Selecting the tab that is already current does not fire the change listener, so the refresh
    // is also done here.
    mTabHost.setCurrentTab(index);
    internalUpdateUI();
  }
  
  public void setProgressPercent(int progress) {
    mProgressBar.setProgress(progress);
    // Only exactly 100 hides the bar; any other value shows it again, so the next load makes it
    // reappear.
    if (progress == 100) {
      mProgressBar.setVisibility(View.GONE);
    } else {
      mProgressBar.setVisibility(View.VISIBLE);
    }
    
  }
  
  public void setContentDialog(AlertDialog dialog) {
    mContentDialog = dialog;
  }
  
  /**
   * Stops the shake detector; the hosting Activity should call this from its own onPause, and
   * onResume to match.
   */
  public void onPause() {
    mShake.onPause();
  }
  
  public void onResume() {
    mShake.onResume();
  }
  
  public void addAdsView(View view) {
    // The ad view is appended last in the main layout, below the existing content.
    mMainLayout.addView(view);
  }
  
  public void removeAdsView(View view) {
    mMainLayout.removeView(view);
  }
  
  public int getCurrentTab() {
    return mTabHost.getCurrentTab();
  }
}
