/*
 * The contact tab shows four buttons that open an email draft or a web page from the current
 * ContactInfo, and two tab buttons that swap this screen for another. It starts with the default
 * details from resources, then starts an AsyncLoader that reads the served details in the
 * background. onPostExecute runs on the main thread and replaces info only when the read gave a
 * result, and every click reads info at that moment, so it uses the newest details available.
 */
package com.dorsabex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * The contact tab. The details are read from contactSourceUrl off the main thread; until then, and
 * when they can't be read or parsed, the R.string.default* values stand.
 */
public class contact extends Activity {
	private ImageButton contact, downloaded, episodes;
	private ContactInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		Resources resource = getResources();
		// Set before any listener exists, so a click made before the background read ends still
		// has an address to use.
		info = new ContactInfo(resource.getString(R.string.defaultEmail),
				resource.getString(R.string.defaultWebsiteUrl),
				resource.getString(R.string.defaultTwitterUrl),
				resource.getString(R.string.defaultFacebookUrl));

		contact = (ImageButton) findViewById(R.id.contact);
		downloaded = (ImageButton) findViewById(R.id.downloaded);
		episodes = (ImageButton) findViewById(R.id.episodes);
		// Marks this tab as the current one; the other tabs keep their own background.
		contact.setBackgroundColor(Color.WHITE);

		episodes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTo(episodesList.class);
			}
		});
		downloaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTo(DownloadList.class);
			}
		});

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address goes after "mailto:" as it stands, so ACTION_SENDTO opens an email
				// draft to it.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + info.getEmail())));
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view(info.getWebsiteUrl());
			}
		});
		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view(info.getTwitterUrl());
			}
		});
		findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view(info.getFacebookUrl());
			}
		});

		// Started last, once every listener is in place; only onPostExecute changes info after
		// this.
		new AsyncLoader().execute(resource.getString(R.string.contactSourceUrl));
	}

	private void switchTo(Class<?> tab) {
		Intent intent = new Intent();
		intent.setClass(contact.this, tab);
		// REORDER_TO_FRONT brings an existing instance of the target tab forward instead of
		// stacking a new one, and finish then drops this screen, so switching tabs does not pile
		// up contact screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	private void view(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	class AsyncLoader extends AsyncTask<String, Void, ContactInfo> {
		@Override
		protected ContactInfo doInBackground(String... url) {
			try {
				// Returning null, as the catch below does, makes onPostExecute keep the details
				// already in place.
				return new ContactJsonData(url[0]).praseJsonData();
			} catch (ClassCastException e) {
				// a value that is not a string
				return null;
			}
		}

		@Override
		protected void onPostExecute(ContactInfo result) {
			// A null result leaves info as it was: the defaults from onCreate, or details an
			// earlier load set.
			if (result != null) {
				info = result;
			}
		}
	}
}
