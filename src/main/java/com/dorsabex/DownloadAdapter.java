/*
 * Turns a list of News into the downloaded tab's rows, each showing title, date and description
 * beside a delete control. The constructor opens one DataBaseAdapter that the delete clicks of
 * every row share. A click removes that row's episode by title and url, then asks the hosting
 * DownloadList to refresh, so the list reflects the database again.
 */
package com.dorsabex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Builds the downloaded tab's rows. Each row's delete control removes its episode from
 * DOWNLOAD_LIST and refreshes the list, so the context passed in must be a DownloadList.
 */
public class DownloadAdapter extends BaseAdapter {

    private Context context;
    private DataBaseAdapter mdba;
    private LayoutInflater mInflater;
    private List<News> items;

    public DownloadAdapter(Context context, List<News> newsList) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        items = newsList;
        // Opened once here so that delete clicks can use it straight away without opening it each
        // time.
        mdba = new DataBaseAdapter(context);
        mdba.open();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row's click
        // listener holds its own News.
        convertView = mInflater.inflate(R.layout.download_row, null);
        final News tmpN = items.get(position);

        TextView text = (TextView) convertView.findViewById(R.id.text);
        // Three lines in a row, e.g. "First\n1 Dec\nda" for a title "First", date "1 Dec" and
        // description "da".
        text.setText(tmpN.getTitle() + "\n" + tmpN.getDate() + "\n" + tmpN.getDesc());

        ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DownloadList keeps the local path as the url.
                mdba.deleteDownloadEpsiode(tmpN.getTitle(), tmpN.getUrl());
                ((DownloadList) context).refresh();
            }
        });
        return convertView;
    }
}
