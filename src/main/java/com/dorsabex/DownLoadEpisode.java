package com.dorsabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Has no layout. It only passes its url extra on to ServiceDownload, then finishes.
 */
public class DownLoadEpisode extends Activity{

	private IDownload downloadConn;
	private String currentTempFilePath = "";
	private String url;
	private String fileEx = "", fileNa = "";
	
	@Override
	protected void onDestroy() {
		Log.d("on activity destory", "dddddddddddddddddddddddddddddddddd");
     	super.onDestroy();
	}
	
	//get download action intent
	 public Intent getDownloadIntent(){
			
			// The service receives the url under the key "url".
			Intent DownloadService = new Intent(DownLoadEpisode.this,
					ServiceDownload.class);
			Bundle setting=new Bundle();
			setting.putString("url", url);
			DownloadService.putExtras(setting);
			return DownloadService;
			
		}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		// The launching intent must carry extras with a "url" entry. With no extras, getExtras()
		// returns null and this throws.
		url=intent.getExtras().getString("url");
		doStartService();
		finish();
		
	}

	/**
	 * start the download service for the current url
	 */
	private void doStartService() {
		startService(getDownloadIntent());

	}
	
	}
