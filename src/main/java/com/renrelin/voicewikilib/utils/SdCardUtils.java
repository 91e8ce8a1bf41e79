/*
 * Stores saved wiki pages as files in an app folder on external storage, with one subfolder per
 * wiki language. A page name becomes a file name by turning '/' into '_', and listing turns '_'
 * back into '/'. Saving and listing run on new threads and report back through the activity's
 * non-UI helpers. Each returns false at once if no storage folder is available, and otherwise
 * returns true before the work is done.
 */
package com.renrelin.voicewikilib.utils;

import android.os.Environment;

import com.renrelin.voicewikilib.R;
import com.renrelin.voicewikilib.VoiceWikiActivity;

import java.io.File;
import java.io.FileWriter;

// sd card related utilities 
public class SdCardUtils {

	/**
	 * Must be set before any path is built, since it forms one folder name of the base path.
	 */
	public static String PACKAGE_NAME;

    /**
     * A true result means only that the write was started; success or failure is shown later as a
     * toast.
     */
    public static Boolean saveHtmlFile(final String fileName, final String fileContent, final VoiceWikiActivity  activity) {
    	final String baseDir = getHtmlBaseDir();
    	if(baseDir == "") return false;

    	MyLogger.d("saving html file: ", fileName, "size: "+fileContent.length());
    	
    	Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
		        try {
					// The writer is closed even when the write fails.
					try (FileWriter fw = new FileWriter(baseDir + SdCardUtils.validFileName(fileName))) {
						fw.write(fileContent);
					}
					activity.showToastMessageNonUI(fileName + " " + activity.getString(R.string.saved));
			} catch (Exception e) {
		        	MyLogger.d("Exception: ", e.getMessage());
		        	activity.showToastMessageNonUI(activity.getString(R.string.operation_failed));
				}	
			}
    	});
    	th.start();
    	
        return true;
    }
    
    public static Boolean deleteHtmlFile(String fileName) {
    	String baseDir = getHtmlBaseDir();
    	if(baseDir == "") return false;

    	MyLogger.d("deleting html file: ", fileName);
    	
    	File f = new File(baseDir + validFileName(fileName));
    	// False when the file does not exist or cannot be removed.
    	return f.delete();
    }
    
    public static Boolean readHtmlFiles(final VoiceWikiActivity activity) {
    	final String baseDir = getHtmlBaseDir();
    	if(baseDir == "") return false;

    	Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
		    	File f = new File(baseDir);
		    	// list() returns null if the directory cannot be read; that is told as a failure.
		    	String[] retVal = f.list();
		    	if (retVal == null) {
		    		activity.showToastMessageNonUI(activity.getString(R.string.operation_failed));
		    		return;
		    	}

		    	// turn the stored file names back into page names
		    	for (int i = 0; i < retVal.length; i++) {
		    		// Example: a page "AC/DC" saved as "AC_DC" is listed back as "AC/DC"; only the
		    		// current language folder is listed.
		    		retVal[i] = origFileName(retVal[i]);
		    	}
		    	
		    	activity.showBookmarkListNonUI(retVal);
			}
    	});
    	th.start();
    	
    	return true;
    }
    
    /**
     * Uses mounted external storage, else a readable and writable /mnt/emmc, and returns "" when
     * neither is present; the folder is created if missing. Example: root /sdcard gives
     * /sdcard/Android/data/<PACKAGE_NAME>/ with a trailing separator.
     */
    public static String getBaseDir() {
    	String retVal = "";
        File externalStorageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	externalStorageDir = Environment.getExternalStorageDirectory();
        }
        //see if mounts has external sd card, use emmc folder to determine that
        if(externalStorageDir == null) {
        	File f = new File("/mnt/emmc");
        	if(f.canRead() && f.canWrite()) externalStorageDir = f;
        }
        if (externalStorageDir != null) {
        	retVal = externalStorageDir.getAbsolutePath()
        	+ File.separator + "Android"
            + File.separator + "data"
            + File.separator + PACKAGE_NAME
            + File.separator;
        	File f = new File(retVal);
        	if(!f.exists()) f.mkdirs();
        }
        return retVal;
    }

    public static String getExternalCachePath() {
    	String retVal = getBaseDir();
        if(!retVal.equals("")) { 
        	retVal += "webdata";
        	File f = new File(retVal);
        	if(!f.exists()) f.mkdirs();
        }
        return retVal;
    }
    
    public static String getHtmlBaseDir() {
    	String retVal = getBaseDir();
        if(!retVal.equals("")) { 
        	// Example: with code "en" this is <base>htmls/en/, so switching language changes which
        	// saved pages are seen.
        	retVal += "htmls" + File.separator + MyLanguageManager.getCurLanguageCode() + File.separator;
        	File f = new File(retVal);
        	if(!f.exists()) f.mkdirs();
        }
        return retVal;
    }

    public static String validFileName(String input) {
    	// Makes a page name a single path element, e.g. "AC/DC" becomes "AC_DC".
    	return input.replace('/', '_');
    }

    public static String origFileName(String input) {
    	return input.replace('_', '/');
    }
}
