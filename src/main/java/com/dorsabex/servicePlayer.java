/*
 * Wraps a single MediaPlayer and exposes it to clients through the IPlayer binder. A client calls
 * prepare with a source url, then plays, pauses, seeks, and reads position and duration. stop()
 * stops and releases the player, after which newPlayer() must create a fresh one before prepare is
 * called again. newUrl holds the last source given to prepare, or the URL extra from the bind
 * intent, and getUrl reports it.
 */
package com.dorsabex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class servicePlayer extends Service {
	private MediaPlayer mPlayer;
	private NotificationManager mNM;
	/**
	 * Last source handed to the player, or the URL extra of the bind intent if prepare has not run
	 * since.
	 */
	public String newUrl;
	public String url;

	IPlayer.Stub stub = new IPlayer.Stub() {

		@Override
		public void play() throws RemoteException {
			mPlayer.start();
		}

		@Override
		public void pause() throws RemoteException {
			mPlayer.pause();
		}

		@Override
		public void stop() throws RemoteException {
			// A released MediaPlayer cannot be used again; newPlayer() replaces it before the next
			// prepare.
			mPlayer.stop();
			mPlayer.release();
		}

		@Override
		public int getDuration() throws RemoteException {
			return mPlayer.getDuration();
		}

		@Override
		public int getCurrentTime() throws RemoteException {
			return mPlayer.getCurrentPosition();
		}

		@Override
		public void setCurrent(int cur) throws RemoteException {
			mPlayer.seekTo(cur);
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			return mPlayer.isPlaying();
		}

		@Override
		public String getUrl() throws RemoteException {
			return newUrl;
		}

		@Override
		public void prepare(String url) throws RemoteException {
			try {
				mPlayer.setDataSource(url);
				newUrl = url;
				mPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void newPlayer() throws RemoteException {
			mPlayer = new MediaPlayer();
		}

	};

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mPlayer = new MediaPlayer();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	public void onDestroy() {
		mNM.cancel("ServiceStarted", 0); // 取消通知

		// release() also stops playback, and unlike stop() it is allowed after the client's stop().
		mPlayer.release();
		Log.d("in destroy",
				"dddddddddddddddddddddddddddddddddddddddssssssssssssssssssssssssssssttttttttt");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Overwrites newUrl with the bind intent's "URL" extra, which is null when the intent
		// lacks that key.
		newUrl = intent.getExtras().getString("URL");
		Log.d("in here", "in bind");
		return stub;
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void showNotification() {
		CharSequence text = "PodbeanPlayer";
		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.icon, text,
				System.currentTimeMillis());

		Intent playScreenIntent = new Intent(this, MusicPlayByService.class);
		Bundle setting = new Bundle();
		setting.putString("URL", newUrl);
		playScreenIntent.putExtras(setting);
		try {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					playScreenIntent, 0);
			notification.setLatestEventInfo(this, "podbean", text,
					contentIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Send the notification.
		mNM.notify("LocalServiceStarted", 0, notification);

	}

}
