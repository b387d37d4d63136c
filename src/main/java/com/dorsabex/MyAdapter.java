/*
 * Builds one list row per News item and marks each episode as either downloaded or offering a
 * download button. The constructor opens a DataBaseAdapter, and getView queries it with getPath
 * using the row's shortened title. A record whose path or url equals the episode URL writes the
 * path into the News item and shows the downloaded icon. A non-matching record or no record wires
 * the download view to call downloadEpisode on the context, which must be an episodesList.
 * subString and subDate shorten the shown text.
 */
package com.dorsabex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Opened once in the constructor and queried again for every row that is drawn.
     */
    private DataBaseAdapter mdba = null;
    private DbHelper dbHelper;
    private LayoutInflater mInflater;
    private List<News> items;
    /**
     * Holds only the current row's query; getView closes it before returning.
     */
    private Cursor cursor;
    private Drawable downloaded;
    private Drawable downloading;
    private ImageView downloadView;

    public class ViewHolder {
        TextView text;
        ImageView download;
    }

    public MyAdapter(Context context, List<News> newsList) {

        mInflater = LayoutInflater.from(context);
        this.context = context;
        Log.d("in myadapter", "innnnnnnnnnnnnnnnnnnnnnnnnn");
        items = newsList;
        mdba = new DataBaseAdapter(context);
        mdba.open();


        downloading = context.getResources().getDrawable(R.drawable.downloading);  //downloading icon
        downloaded = context.getResources().getDrawable(R.drawable.downloaded);   // downloaded icon

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Ids are list positions, so they shift when the list changes.
        return position;
    }


    //get every single row
    public View getView(final int position, View convertView, ViewGroup parent) {


        System.out.println("excue" + position);

        // A fresh row is inflated on every call and convertView is never reused. Icons and click
        // listeners set for one row therefore cannot carry over to another.
        convertView = mInflater.inflate(R.layout.news_row, null);
        ViewHolder holder = new ViewHolder();
        holder.text = (TextView) convertView.findViewById(R.id.text);

        holder.download = (ImageView) convertView.findViewById(R.id.download);
        convertView.setTag(holder);

        Boolean hide = false;

        final News tmpN = items.get(position);

        // Titles over 30 chars become their first 30 plus "...". This shortened title is shown,
        // used as the database key and passed to downloadEpisode. For example, a 40-char title is
        // looked up by its first 30 chars plus "...".
        final String title = subString(tmpN.getTitle(), 30);  //get the title, substr,show in the list
        final String date = subDate(tmpN.getDate(), 25);

        final String desc = subString(tmpN.getDesc(), 30);
        final String url = tmpN.getUrl();
        final String path2 = tmpN.get_path();
        //get episode information

        cursor = mdba.getPath(title);   //get sdcard position by title

        Log.d(title, "begin");
        if (cursor != null) {

            // Only the first matching record is examined.
            if (cursor.moveToFirst()) {
                //the episode has a database record
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String dbUrl = cursor.getString(cursor.getColumnIndex("url"));  //get the url from the database

                Log.d("path=", path);
                Log.d("url=", url);
                Log.d("title=", title);
                Log.d("dburl=", dbUrl);
                Log.d("path2=", path2);

                //if the stored path or url matches the episode url
                if (path.equals(url) || dbUrl.equals(url)) {

                    System.out.println(title + "in 1");
                    // The path is written into the list's own News object, so it stays after this
                    // row view is discarded.
                    News news = items.get(position);
                    System.out.println("in here postionid");
                    news.set_path(path);

                    // Set only for a matching record; hide clears the download image below because
                    // a downloaded episode needs no download button.
                    hide = true;

                    //get and imageview
                    ImageView image = (ImageView) convertView.findViewById(R.id.icon);
                    //set the image with a downloaded icon
                    image.setImageDrawable(downloaded);

                } else {


                    System.out.println(title + "in 2");
                    //set a new download icon with all information
                    ImageView download = (ImageView) convertView.findViewById(R.id.download);
                    // The tag is set, but the listener uses the captured url, title, desc and date
                    // rather than the tag.
                    download.setTag(position);

                    //set a click listener
                    download.setOnClickListener(new View.OnClickListener() {

                        // The cast requires the adapter's context to be an episodesList; any other
                        // context throws ClassCastException on click.
                        @Override
                        public void onClick(View v) {
                            ((episodesList) context).downloadEpisode(url, title, desc, date);

                        }
                    }); //  set a click listener
                }
            } else if (cursor.getCount() == 0) {
                //no record yet, offer the download

                System.out.println(title + "in 3");

                // An empty cursor means this title has no record, so the download is offered just
                // as for a non-matching record.
                ImageView download = (ImageView) convertView.findViewById(R.id.download);
                download.setTag(position);

                //set a click listener
                download.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((episodesList) context).downloadEpisode(url, title, desc, date);

                    }
                }); //  set a click listener


            }

            cursor.close();
        }


        // Three lines: title, date, then description.
        holder.text.setText(title + "\n" + date + "\n" + desc);
        Log.d("hide", "test" + hide);
        if (hide) {
            holder.download.setImageDrawable(null);
        }

        Log.d(title, "end");


        return convertView;
    }

    //sub_string
    public String subDate(String value, int length) {
        // Plain cut without an ellipsis, e.g. a 31-char date string becomes its first 25 chars. A
        // null value throws NullPointerException.
        String rs_str = value;
        if (value.length() > length) {
            rs_str = value.substring(0, length);

        }
        return rs_str;
    }

    public String subString(String value, int length) {
        // With length 30, a 35-char value becomes 30 chars plus "...", 33 in all. A value of 30
        // chars or fewer is returned unchanged.
        String rs_str = value;
        if (value.length() > length) {  //  judge if the string is longer than length
            rs_str = value.substring(0, length);  //  subString the title, cut the tail, make "..."
            rs_str += "...";
        }

        return rs_str;
    }


}
