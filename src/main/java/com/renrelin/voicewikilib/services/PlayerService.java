/*
 * Started service, never bound, whose job is to keep a status-bar notification for the current
 * article. Each start intent may carry the article text under EXTRA_CURRENT_ARTICLE, and that text
 * becomes the ticker; tapping the notification opens VoiceWikiActivity. onCreate publishes the
 * running instance through a static field and gets the NotificationManager that the other
 * callbacks use.
 */
package com.renrelin.voicewikilib.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renrelin.voicewikilib.R;
import com.renrelin.voicewikilib.VoiceWikiActivity;
import com.renrelin.voicewikilib.utils.MyLogger;

public class PlayerService extends Service {
	public static final String EXTRA_CURRENT_ARTICLE = "cur_article";
	
	private static PlayerService sInstance = null; 
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so only start intents drive the service.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MyLogger.d("PlayerService.onCreate");
		sInstance = this;
		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		MyLogger.d("PlayerService.onDestroy");
		// Uses the same id as notify, so the shown notification is removed.
		mNM.cancel(NOTIFICATION);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			MyLogger.d("PlayerService.onStartCommand ", intent.toString());
			String msg = "";
			if (intent.hasExtra(EXTRA_CURRENT_ARTICLE)) {
				msg = intent.getStringExtra(EXTRA_CURRENT_ARTICLE);
			}
			showNotification(msg);
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, which shows the same article again.
		return START_REDELIVER_INTENT;
	}
	
	public static PlayerService getInstance() {
		return sInstance;
	}

	////////////////////////////////////////
	// Begin Notification Bar Related Code
	private NotificationManager mNM;
	/**
	 * With a fixed id, each notify replaces the previous notification instead of adding another.
	 */
	private int NOTIFICATION = 123456;
	private void showNotification(String msg) {
		Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
		
		Intent launchIntent = new Intent(getApplicationContext(), VoiceWikiActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent intent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Tapping the notification does not dismiss it; it stays until onDestroy cancels it.
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setTicker(msg);
		notificationBuilder.setContentIntent(intent);
		notificationBuilder.setSmallIcon(R.drawable.icon);
		notificationBuilder.setWhen(System.currentTimeMillis());
		
		Notification notification = notificationBuilder.getNotification();
		
        mNM.notify(NOTIFICATION, notification);
	}
	// End Notification Bar Related Code
	////////////////////////////////////////
}
