/*
 * Downloads one file at a time from a url into a directory on external storage, and records the
 * episode in a database once a transfer completes. A client sets url, title, description and date
 * through the binder, sets the status flag, then calls download(), which blocks while it copies
 * the stream. While it copies, it updates a percent value that getProgress() returns to a polling
 * caller. stopDownload() closes the shared input stream from another thread, which makes the
 * blocked read fail and ends the transfer. The isDownload flag reports activity, and it also
 * decides whether a finished file is recorded.
 */
package com.dorsabex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ServiceDownload extends Service {
	/**
	 * Shared by download() and stopDownload(); closing it from another thread is how a running
	 * transfer is aborted.
	 */
	private InputStream is;
	private URLConnection conn;
	private String currentTempFilePath = "";
	private FileOutputStream fos = null;
	private String url;
	private String fileEx = "", fileNa = "";
	/**
	 * Percent done, derived from bytes read over content length; download() resets it to 0 when it
	 * ends, and setStatus(false) resets it too.
	 */
	private int index;
	private int hasRead;
	private int size;
	private int len;
	private NotificationManager mNM;
	/**
	 * True while a transfer is wanted; if it is cleared before the stream ends, the file is kept
	 * but no database row is added.
	 */
	private boolean isDownload = false;
	private DbHelper dbHelper;
	private DataBaseAdapter mdba = null;
	private String title;
	private String desc;
	private String date;

	/**
	 * Closes the stream of any running transfer before closing the database that a finished
	 * transfer inserts into.
	 */
	public void onDestroy() {
		try {
			stub.stopDownload();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mdba.close();

		super.onDestroy();

		Log.d("in destroy",
				"dddddddddddddddddddddddddddddddddddddddssssssssssssssssssssssssssssttttttttt");
	}

	IDownload.Stub stub = new IDownload.Stub() {

		@Override
		public void download() {
			isDownload = true;
			hasRead = 0;
			fileEx = url.substring(url.lastIndexOf(".") + 1, url.length())
					.toLowerCase();
			fileNa = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));

			try {

				URL myURL = new URL(url);
				Log.d("in service", url);
				conn = myURL.openConnection();
				conn.connect();
				size = conn.getContentLength();// 得到文件的大小
				System.out.println(size);

				is = conn.getInputStream();

				if (is == null) {
					throw new RuntimeException("stream is null");
				}

				String sDir = "/sdcard/podbean/";

				File destDir = new File(sDir);
				if (!destDir.exists()) {
					Log.d("has dir", "create dir");
					destDir.mkdirs();
				}

				File myTempFile = new File("/sdcard/podbean/", fileNa + "."
						+ fileEx);
				currentTempFilePath = myTempFile.getAbsolutePath();
				// A file with the same name is overwritten, so downloading an episode again
				// replaces the earlier copy.
				fos = new FileOutputStream(myTempFile);

				byte buf[] = new byte[1024];
				do {
					// 循环读取
					len = is.read(buf);

					// End of stream. The row is added only when a title was set and the status was
					// not cleared in the meantime.
					if (len == -1) {
						fos.flush();
						if (mdba != null && title!=null && isDownload) {
							mdba.insert(title, url, currentTempFilePath, desc, date);
						} else {
							Log.d("mdba", "mdba is null");
						}
						break;
					}
					hasRead = hasRead + len;

					// Integer percent: for example, 51200 of 204800 bytes gives 25. The long cast
					// keeps hasRead*100 from overflowing an int past about 21 MB. This relies on
					// size being the positive length the server reported.
					index = (int) ((long) hasRead * 100 / size);

					fos.write(buf, 0, len);
				} while (true);
			} catch (IOException e) {
				e.printStackTrace();
				// The caller cancels its task on this, so a broken transfer is not reported as done.
				throw new RuntimeException(e);
			} finally {
				try {
					// Clearing the flag here is what makes a polling client see getStatus() false
					// and stop.
					isDownload = false;
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
					index = 0;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		@Override
		public int getProgress() throws RemoteException {
			return index;
		}

		@Override
		public void setUrl(String url) throws RemoteException {
			ServiceDownload.this.url = url;
		}

		@Override
		public void stopDownload() throws RemoteException {
			// Only closes the stream; the blocked read in download() then fails and takes the
			// catch path, while the status flag is left to setStatus.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public String getUrl() throws RemoteException {
			return url;
		}

		@Override
		public boolean getStatus() throws RemoteException {
			return isDownload;
		}

		@Override
		public void setStatus(boolean status) throws RemoteException {
			// Clearing the status also zeroes progress, so a poller does not show a stale percent.
			isDownload = status;
			if(!status) index = 0;
		}
		
		@Override
		public void setTitle(String title) throws RemoteException {
			ServiceDownload.this.title = title;
		}
		
		
		@Override
		public void setDesc(String desc) throws RemoteException {
			ServiceDownload.this.desc = desc;
		}
		@Override
		public void setDate(String date) throws RemoteException {
			ServiceDownload.this.date = date;
		}


	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("in onBind","in onbindddddddddddddddddddddddddddddddddddddddddd");
		return stub;
	}

	public void onCreate() {
		Log.d("on Create","in create");
		// The database stays open from creation until onDestroy, so an insert at the end of any
		// transfer finds it open.
		mdba = new DataBaseAdapter(this);
		mdba.open();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public void onStart(Intent intent, int startId) {
		Log.d("in onstart","in starttttttttttttttttttttttttttttttttttttttttttttt");
		Bundle extras = intent.getExtras();
		// Used only when the service is started with an intent whose extras hold "url"; bound
		// clients pass the url through setUrl instead.
		url = extras.getString("url");
	}

	private void showNotification() {
		CharSequence text = "PodbeanPlayer";

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.icon, text,
				System.currentTimeMillis());

		Intent playScreenIntent = new Intent(this, MusicPlayByService.class);
		playScreenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		try {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					playScreenIntent, 0);
			notification.setLatestEventInfo(this, "podbean", text,
					contentIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
