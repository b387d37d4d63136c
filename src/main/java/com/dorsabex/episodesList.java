/*
 * Lists podcast episodes read from an RSS feed and hands them on for playback or download.
 * onCreate binds the download service, runs a background task that parses the feed into li, and
 * binds the player service. The parse result fills the list and closes the loading dialog.
 * Selecting an item opens the play screen with the episode's local path if it has one, or else its
 * feed url, and rebinds the player. downloadEpisode configures the download service and runs
 * AsyncDownLoader. Its worker blocks in download() while a second thread polls progress into a
 * dialog.
 */
package com.dorsabex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class episodesList extends ListActivity {
	private String FEEDURL;
	/**
	 * Progress last read from the download service, written by AsyncDownLoader's polling thread.
	 */
	private int index;
	private TextView mText;
	private String title = "";
	/**
	 * Episodes backing the list; AsyncLoader replaces it with the parsed feed.
	 */
	private List<News> li = new ArrayList<News>();
	private IPlayer mPlayer;
	private IDownload downloadConn;
	private ProgressDialog loadingDialog;
	private ProgressDialog downloadDialog;
	/**
	 * Item limit passed to the feed parser, read from a string resource that must parse as an
	 * integer.
	 */
	private Integer MAX;
	private ImageButton downloaded, episodes, contact, icon;
	private String selectUrl;
	private Drawable downloading;
	private String isPlayingUrl;

	/**
	 * Player binding; mPlayer stays null until the connection arrives, so callers check it before
	 * use.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			mPlayer = IPlayer.Stub.asInterface(boundService);
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * Download binding; downloadEpisode does nothing until this has set downloadConn.
	 */
	private ServiceConnection mDownloadConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			downloadConn = IDownload.Stub.asInterface(boundService);

		}

		public void onServiceDisconnected(ComponentName className) {
			System.out.println("service Disconnected");
		}
	};

	
	void doBindService() {

		bindService(new Intent(episodesList.this, servicePlayer.class),
				mConnection, Context.BIND_AUTO_CREATE);
	}

	void doUnbindService() {
		unbindService(mConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindDownloadService();
		doUnbindService();
		finish();
	}

	private void showDialog() {
		loadingDialog.setIcon(R.drawable.desktopicon);
		loadingDialog.setTitle("Thank you for using podbeanPlayer");
		loadingDialog.setMessage("Reading Rss Feed Please be patient");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * Rebuilds the adapter from the current li; onResume and a finished download both call it.
	 */
	private void refresh() {
		setListAdapter(new MyAdapter(episodesList.this, li));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	
	public void hasDownloaded(String title) {
		Log.d("has downloaded", "in function");
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);

		Resources resource = getBaseContext().getResources();
		FEEDURL = resource.getString(R.string.feed_url);

		icon = (ImageButton) findViewById(R.id.icon);
		Log.d("1", "1");
		System.out.println(icon);
		downloading = resource.getDrawable(R.drawable.downloading);
		MAX = Integer.parseInt(resource.getString(R.string.MAX));
		Log.d("feedurl", FEEDURL);

		contact = (ImageButton) findViewById(R.id.contact);
		downloaded = (ImageButton) findViewById(R.id.downloaded);
		episodes = (ImageButton) findViewById(R.id.episodes);

		episodes.setBackgroundColor(Color.WHITE);

		contact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(episodesList.this, contact.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "list");
				intent.putExtras(bundle);
				episodesList.this.startActivity(intent);
			}
		});

		downloaded.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(episodesList.this, DownloadList.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "list");
				intent.putExtras(bundle);
				episodesList.this.startActivity(intent);
			}
		});

		loadingDialog = new ProgressDialog(this);
		mText = (TextView) findViewById(R.id.myText);
		// The loading dialog is shown before the loader starts, because the loader's onPostExecute
		// is what dismisses it.
		showDialog();
		Intent i;
		i = new Intent(episodesList.this, ServiceDownload.class);
		bindService(i, mDownloadConnection, Context.BIND_AUTO_CREATE);

		new AsyncLoader().execute((Void) null);

		i = new Intent(episodesList.this, servicePlayer.class);
		Bundle setting = new Bundle();
		i.putExtras(setting);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	void doUnbindDownloadService() {
		unbindService(mDownloadConnection);
	}

	/**
	 * Builds a start intent with the "url" extra that ServiceDownload.onStart reads.
	 */
	public Intent getDownloadIntent(String url) {
		Intent i = new Intent(this, ServiceDownload.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		i.putExtras(bundle);
		return i;
	}

	/**
	 * If a transfer is running, this only shows its dialog again. Otherwise it passes the episode
	 * data to the service, builds a fresh progress dialog, and starts a new AsyncDownLoader.
	 */
	public void downloadEpisode(final String url, final String title, String desc, String date) {
		Log.d(desc, desc);
		Log.d(date, date);

		if (downloadConn != null) {
			try {
				System.out.println(downloadConn.getStatus());
				// A second request while one is active does not start another transfer; the
				// service handles one download at a time.
				if (downloadConn.getStatus()) {
					downloadDialog.show();
				} else {
					downloadConn.setUrl(url);
					downloadConn.setTitle(title);
					downloadConn.setDesc(desc);
					downloadConn.setDate(date);
					// Set before the task starts, so its polling thread does not stop at once.
					downloadConn.setStatus(true);
					final AsyncDownLoader task = new AsyncDownLoader();
					downloadDialog = new ProgressDialog(this);
					downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadDialog.setTitle("Downloading");
					downloadDialog.setMessage("Downloading " + title);
					downloadDialog.setProgress(100);
					downloadDialog.setIndeterminate(false);
					downloadDialog.setCancelable(true);
					// This only hides the dialog; the transfer and the polling thread go on, and
					// the poller keeps setting progress on the hidden dialog.
					downloadDialog.setButton("Do in background",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							downloadDialog.cancel();
						}
					});
					// Closing the stream ends the transfer. Clearing the status stops the polling
					// thread and keeps the episode out of the database. Cancelling the task skips
					// its onPostExecute.
					downloadDialog.setButton2("cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								downloadConn.stopDownload();
								downloadConn.setStatus(false);
								task.cancel(true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					});
					downloadDialog.show();
					// The task's polling thread updates downloadDialog, so it starts once that is set.
					task.execute((Void) null);
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

		} else {
			System.out.println("is null");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		System.out.println("onclick" + position);
		// An empty get_path() means the episode has no local copy, so the feed url is passed to
		// the play screen instead.
		News ns = li.get(position);
		Intent intent = new Intent();
		intent.setClass(episodesList.this, MusicPlayByService.class);

		Bundle bundle = new Bundle();
		Log.d("description=", ns.getDesc());
		bundle.putString("title", ns.getTitle());
		bundle.putString("desc", ns.getDesc());
		bundle.putString("date", ns.getDate());
		Log.d("episode onclick path", "path=" + ns.get_path());
		if (ns.get_path().length() != 0) {
			bundle.putString("url", ns.get_path());
			Log.d("onclick", "1");
		} else {
			bundle.putString("url", ns.getUrl());
			Log.d("onclick", "2");
		}

		if (mPlayer != null) {
			System.out.println("mplayer is not null");
			try {
				// Any failure from the player binder is ignored, so isPlayingUrl keeps its
				// previous value.
				isPlayingUrl = mPlayer.getUrl();
			} catch (Exception e) {
			}
		}
		
		
		Intent i;

		i = new Intent(episodesList.this, servicePlayer.class);
		Bundle setting = new Bundle();
		// When the player holds a different url, the play screen gets a "bind" extra in its
		// bundle; the service intent's own bundle stays empty.
		if (isPlayingUrl != null && !isPlayingUrl.equals(ns.getUrl())) {
			System.out.println(isPlayingUrl);
			Log.d("equals",
					"ddddddddddddddddddddddddddddddddddddddddddddddddddd");
			System.out.println(ns.getUrl());
			bundle.putString("bind", "bind");
		}
		i.putExtras(setting);
		// The player connection is dropped and bound again before the play screen opens.
		doUnbindService();
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);

		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Parses on the calling thread, so it runs inside AsyncLoader; it also sets title from the
	 * feed as a side effect. On any failure it returns an empty list and sets result code 99, with
	 * the exception text under "error", for whoever started this activity.
	 */
	private List<News> getRss(String url, Integer Max) {
		Log.d("get rss", "in function");
		List<News> data = new ArrayList<News>();
		try {
			URL u = new URL(url);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Get a SAXParser from the SAXPArserFactory.
			SAXParser sp = spf.newSAXParser();
			// Get the XMLReader of the SAXParser we created.
			XMLReader xr = sp.getXMLReader();
			// Keep external entities of the remote feed from being resolved
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// Create a new ContentHandler and apply it to the XML-Reader
			MyHandler feedHandler = new MyHandler(Max);
			xr.setContentHandler(feedHandler);
			xr.parse(new InputSource(u.openStream()));
			data = feedHandler.getParsedData();
			title = feedHandler.getRssTitle();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("in exception", "innnnnnnnnnnnnnnnnnnnnnnnnn");
			Intent data_intent = new Intent();
			Bundle data_bundle = new Bundle();
			data_bundle.putString("error", e + "");
			data_intent.putExtras(data_bundle);
			setResult(99, data_intent);
		}
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the exit dialog and is consumed; other keys and
		// held-back repeats get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Log.d("back", "back");
			dialog();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage("Sure to Exit");
		// Ok stops playback and the player service, then ends the process. A RemoteException from
		// stop still leads to the service being stopped and the process exiting.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				try {
					mPlayer.stop();
					stop_service();
				} catch (RemoteException e) {
					stop_service();
					System.exit(0);
				}
				System.exit(0);

			}
		});
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Stops the player service; any bindings still held by this activity are not released here.
	 */
	public void stop_service() {
		Intent i = new Intent(episodesList.this, servicePlayer.class);
		stopService(i);
	}

	/**
	 * download() runs on this task's worker and returns when the transfer ends, or throws when it
	 * breaks off, which cancels the task. Meanwhile a separate thread polls progress every 100 ms.
	 */
	class AsyncDownLoader extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			Integer f = 0;
			new Thread() {

				public void run() {
					try {
						// Progress never exceeds 100, so the loop in practice ends only through
						// the exception once the status is cleared. download() clears it in its
						// finally block and the cancel button clears it directly; either way the
						// dialog is cancelled.
						while (index <= 100) {
							index = downloadConn.getProgress();
							downloadDialog.setProgress(index);
							if (!downloadConn.getStatus()) {
								System.out.println("in stop");
								throw new RuntimeException("stop ");
							}
							sleep(100);
						}
						downloadDialog.cancel();
					} catch (Exception e) {
						downloadDialog.cancel();
					}

				}
			}.start();
			if (downloadConn != null) {
				try {
					System.out.println(downloadConn.getUrl());
					try {
						// Blocks until the file is fully written or the stream fails.
						downloadConn.download();
					} catch (Exception e) {
						// A broken or cancelled transfer arrives here as an exception; cancelling
						// keeps onPostExecute from announcing success.
						cancel(true);
					}
				} catch (RemoteException e1) {
					downloadDialog.cancel();
					e1.printStackTrace();
				}
			} else {
				System.out.println("is null");
			}
			return f;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.d("in progress", "innnnnnnnnnnnnnnnnnnnnnnnnnnnnn");

		}

		/**
		 * Reached only when download() returned normally. It announces the download, refreshes the
		 * list, clears the service status and closes the dialog.
		 */
		@Override
		protected void onPostExecute(Integer f) {
			if (f == null) {
				Toast.makeText(episodesList.this, "Url Error",
						Toast.LENGTH_SHORT).show();
				downloadDialog.cancel();
			}
			Toast.makeText(episodesList.this, "Episode has downloaded",
					Toast.LENGTH_SHORT).show();
			refresh();
			try {
				downloadConn.setStatus(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (downloadDialog != null) {
				downloadDialog.cancel();
			}

		}

	}

	/**
	 * Loads the feed off the UI thread, assigning li in the worker as well as returning it;
	 * onPostExecute shows the list with the feed title and closes the loading dialog.
	 */
	class AsyncLoader extends AsyncTask<Void, Void, List> {
		@Override
		protected List doInBackground(Void... params) {
			li = getRss(FEEDURL, MAX);
			return li;
		}

		@Override
		protected void onPostExecute(List li) {
			setListAdapter(new MyAdapter(episodesList.this, li));
			mText.setText(title);
			loadingDialog.dismiss();
		}
	}
}
