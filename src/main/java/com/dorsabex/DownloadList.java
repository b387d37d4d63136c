/*
 * Shows the downloaded episodes stored in the database as a list, with tab buttons that switch to
 * the contact and episodes screens. onCreate opens the database, shows a loading dialog, binds to
 * the player service and starts AsyncLoader, which fills the shared li list off the UI thread and
 * then installs the adapter. A list click asks the bound player which url it is playing, rebinds,
 * and starts MusicPlayByService with the chosen episode's details before finishing. onDestroy
 * unbinds and closes the database.
 */
package com.dorsabex;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DownloadList extends ListActivity{

	private DataBaseAdapter mdba=null;
	private DbHelper dbHelper;
	/**
	 * Shared by the loader and the click handler; positions in the list view index into it,
	 * because the adapter is built from this same list.
	 */
	private List<News> li=new ArrayList();
	private ProgressDialog loadingDialog;
	private ProgressDialog downloadDialog;
	private IDownload downloadConn;
	private TextView mText;
	private String FEEDURL;
    private String title = "";
    private Drawable downloading;
    private ImageButton contact;
    private ImageButton downloaded;
    private ImageButton episodes;
    private ImageButton icon;
    private String isPlayingUrl;
    private String selectUrl;
    /**
     * Null until onServiceConnected runs, so a click before the bind completes cannot ask for the
     * playing url.
     */
    private IPlayer mPlayer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("where", "has started");
	    doUnbindService();
	    mdba.close();
	}

    
	void doBindService() {
	    
		 bindService(new Intent(DownloadList.this, 
	              servicePlayer.class), mConnection,  BIND_AUTO_CREATE);
		
	   
	}

	void doUnbindService() {
		unbindService(mConnection);
	}
	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// gets an instance of the player interface of the service
			mPlayer = IPlayer.Stub.asInterface(service);
		}

		// Called when the connection with the service disconnects
		// unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) {
		
		}
	};
	//show a progress dialog while loading the downloaded episodes
    private void showDialog()
    {
    	// loadingDialog must already exist, which is why onCreate creates it before calling this.
    	loadingDialog.setIcon(R.drawable.desktopicon);
    	loadingDialog.setTitle("Thank you for using podbeanPlayer");
    	loadingDialog.setMessage("Loading....");
    	loadingDialog.setCancelable(false);
    	loadingDialog.show();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						
		mdba=new DataBaseAdapter(this);
		mdba.open();
		setContentView(R.layout.download_list);
		downloading=getBaseContext().getResources().getDrawable(R.drawable.downloading);
		
		contact=(ImageButton)findViewById(R.id.contact);
		downloaded=(ImageButton)findViewById(R.id.downloaded);
		episodes=(ImageButton)findViewById(R.id.episodes);
		// White marks this tab as the current one.
		downloaded.setBackgroundColor(Color.WHITE);
		
		downloaded=(ImageButton)findViewById(R.id.downloaded);
		
		/**
		 * Setting up the OnclickListener
		 */		
		contact.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent contactIntent = new Intent();
				contactIntent.setClass(DownloadList.this, contact.class);
				contactIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				Bundle bundle = new Bundle();
				bundle.putString("from", "list");
				contactIntent.putExtras(bundle);
                startActivity(contactIntent);
               
                // The database is closed on these tab switches, and again in onDestroy.
                mdba.close();
                finish();
			}
		});
		
		
		episodes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				mdba.close();
				Intent contactIntent = new Intent();
				contactIntent.setClass(DownloadList.this, episodesList.class);
				contactIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(contactIntent);
                finish();
			}
		});
		
		loadingDialog=new ProgressDialog(this);//show the loading dialog
		mText = (TextView )findViewById(R.id.myText);
		showDialog();
		// The extras bundle is empty; this bind only makes mPlayer available.
		Intent playerIntent=new Intent(this,servicePlayer.class);
		Bundle setting=new Bundle();
		playerIntent.putExtras(setting);
		 bindService(playerIntent, mConnection, BIND_AUTO_CREATE);
		new AsyncLoader().execute((Void[])null);
	}
	/**
	 * Reloads the rows the same way onCreate does, showing the loading dialog until AsyncLoader
	 * finishes.
	 */
	public void refresh()
	{
		showDialog();
		new AsyncLoader().execute((Void[])null);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
       News ns=li.get(position);
       Intent intent=new Intent();
       intent.setClass(DownloadList.this, MusicPlayByService.class);
       Bundle bundle=new Bundle();
       bundle.putString("title", ns.getTitle());
       bundle.putString("desc", ns.getDesc());
       bundle.putString("date", ns.getDate());
       bundle.putString("url", ns.getUrl());
       try {
   	// If the player is not connected or getUrl throws, isPlayingUrl stays null and no bind flag is
   	// added.
   	if(mPlayer!=null){
   		System.out.println("mplayer is not null");
   		isPlayingUrl= mPlayer.getUrl();
		}
    	
   } catch (Exception e) { 
  
}
       System.out.println("in downloadlist"+isPlayingUrl);
       Intent playerIntent=new Intent(this,servicePlayer.class);
		Bundle setting=new Bundle();
		if(isPlayingUrl!=null)
		{
		// Example: the player is on a.mp3 and the clicked item is b.mp3, so the bundle for
		// MusicPlayByService gets bind=bind; the same url, or an unknown one, adds nothing.
		if(!isPlayingUrl.equals(ns.getUrl()))
			{
				System.out.println(isPlayingUrl);
				Log.d("equals", "ddddddddddddddddddddddddddddddddddddddddddddddddddd");
				System.out.println(ns.getUrl());
				bundle.putString("bind", "bind");
			}
		}
		playerIntent.putExtras(setting);
		
		  // The old binding is released before binding again, so onDestroy's unbind releases the
		  // only remaining binding.
		  doUnbindService();
		bindService(playerIntent, mConnection, BIND_AUTO_CREATE);
       intent.putExtras(bundle);
       startActivity(intent);
       finish();
	}
	
	private List<News> getEpsiodes()
	{ 
		Cursor cursor=mdba.getDownloadedEpsiodes();
		int i=0;
		// Cleared first so a refresh does not append duplicates of rows already shown.
		li.clear();
		if(cursor.moveToFirst()){
			do{
				// The stored local path, not the download url, becomes the News url, so
				// MusicPlayByService receives the file path as its url.
				String path=cursor.getString(cursor.getColumnIndex("path"));
				String title=cursor.getString(cursor.getColumnIndex("title"));
				String desc=cursor.getString(cursor.getColumnIndex("description"));
				String date=cursor.getString(cursor.getColumnIndex("date"));
			
				News news=new News();
		
				news.setUrl(path);
				news.setTitle(title);
				news.setDate(date);
				news.setDesc(desc);
				
				li.add(news);
				i++;
				System.out.println(i);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return li;
	}
	class AsyncLoader extends AsyncTask<Void, Void, List<News>> {

		@Override
		protected List<News> doInBackground(Void... arg0) {
			 // Runs on a worker thread; getEpsiodes refills and returns the same list object, so
			 // li is unchanged as a reference.
			 li=getEpsiodes();
             return li;
		}
		@Override
		protected void onPostExecute(List li) {
			// Runs on the UI thread after loading, so setting the adapter and dismissing the
			// dialog are allowed here.
			setListAdapter(new DownloadAdapter(DownloadList.this,li));//set the contents into the downloaded list
			loadingDialog.dismiss();// dismiss the dialog when finish loading
		}

	}

}
