/*
 * Reads and writes the app's settings in one private shared-preferences file. Each key has a typed
 * getter and setter, and each getter supplies its own default. Every setter uses commit, which
 * writes synchronously on the calling thread.
 */
package com.renrelin.voicewikilib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class MyPreferenceStore {
    /**
     * Renaming the file or any key below loses the values already stored under the old name.
     */
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String EULA_KEY = "myeula";
    private static final String SHAKE_KEY = "myshake";
    private static final String SHAKE_ENABLED_KEY = "myshake_enabled";
    private static final String LANGUAGE_KEY = "mylanguage2";
    private static final String DISABLE_IMAGE_KEY = "mydisable_image";
    private static final String WEBVIEW_DEFAULT = "mywebview_default";
    private static final String STREAM_DEFAULT = "mystream_default";

    private final SharedPreferences mPref;

    public MyPreferenceStore(Context context) {
        mPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getEulaAccepted() {
        return mPref.getBoolean(EULA_KEY, false);
    }

    public void putEulaAccepted(boolean val) {
        mPref.edit().putBoolean(EULA_KEY, val).commit();
    }

    public int getShakeThreshold() {
        // 50 is returned until a threshold has been stored.
        return mPref.getInt(SHAKE_KEY, 50);
    }

    public void putShakeThreshold(int val) {
        mPref.edit().putInt(SHAKE_KEY, val).commit();
    }

    public boolean getShakeEnabled() {
        return mPref.getBoolean(SHAKE_ENABLED_KEY, true);
    }

    public void putShakeEnabled(boolean val) {
        mPref.edit().putBoolean(SHAKE_ENABLED_KEY, val).commit();
    }

    public String getLanguage() {
        // With nothing stored, the device locale's language code, such as "en", is returned, so a
        // fresh install follows the device language.
        return mPref.getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    public void putLanguage(String val) {
        mPref.edit().putString(LANGUAGE_KEY, val).commit();
    }

    public boolean getImageDisabled() {
        return mPref.getBoolean(DISABLE_IMAGE_KEY, false);
    }

    public void putImageDisabled(boolean val) {
        mPref.edit().putBoolean(DISABLE_IMAGE_KEY, val).commit();
    }

    public boolean getWebviewDefault() {
        // The web view is the default until turned off, while the two other flags nearby default
        // to false.
        return mPref.getBoolean(WEBVIEW_DEFAULT, true);
    }

    public void putWebviewDefault(boolean val) {
        mPref.edit().putBoolean(WEBVIEW_DEFAULT, val).commit();
    }

    public boolean getStreamVoiceCall() {
        return mPref.getBoolean(STREAM_DEFAULT, false);
    }

    public void putStreamVoiceCall(boolean val) {
        mPref.edit().putBoolean(STREAM_DEFAULT, val).commit();
    }

}
