/*
 * Shows one episode's title and description and controls its playback through a bound player
 * service. onCreate reads url, title, desc and bind from the intent extras and binds to
 * servicePlayer with the URL as an extra. mConnection then stores the IPlayer proxy in mPlayer.
 * The play/pause button either pauses the service or shows a buffering dialog, runs AsyncLoader to
 * prepare the URL off the UI thread and play it when done, and starts the service with the same
 * URL. updateThread polls the player every 100 ms to move the seek bar and swap the button icon,
 * dragging the seek bar sends the new position back, and onDestroy stops the polling and unbinds.
 */
package com.dorsabex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Play music with service
 */
public class MusicPlayByService extends Activity {
    private ImageButton mPlay;
    private ImageButton mStop;
    private ImageButton mPause;
    private ImageButton mReset;
    private SeekBar seekbar;
    private TextView mTitle;
    private TextView description;
    private ImageButton list;
    private ImageButton contact;
    private ImageButton downloaded;
    private ImageButton episodes;
    private Drawable play;
    private Drawable pause;

    //the bind is a flag passed in the intent extras

    private String bind;

    /**
     * Set from the "url" extra in onCreate. It is what prepareMp3 sends to the service and what
     * isEquelsUrl compares with the service's current URL.
     */
    private String strAudioURL = "";//mp3 url

    private boolean bIsReleased = false;

    private boolean bIsPaused = false;

    private boolean bIsComplate = false;

    /**
     * Null until onServiceConnected runs. The seek and click handlers and updateThread check for
     * null first, and prepareMp3 and playMp3 are only reached from the click handler after that
     * check.
     */
    private IPlayer mPlayer;

    //Pop up a dialog when music is loading
    ProgressDialog loadingDialog;

    public String isPlayingUrl;

    /**
     * handler that runs the progressbar sync
     */
    Handler mHandler = new Handler() {

        // Messages are ignored. The handler only runs updateThread on the main thread through post
        // and postDelayed, which lets it touch the views.
        public void handleMessage(Message msg) {
        }
    };


    /**
     * connect to the service
     */
    void doBindService() {

        // Binding starts servicePlayer if it is not already running.
        bindService(new Intent(MusicPlayByService.this, servicePlayer.class), mConnection, BIND_AUTO_CREATE);

    }

    /**
     * disconnect from service
     */

    void doUnbindService() {
        // This only unbinds. A service also started with startService keeps running, so playback
        // begun by the pause button can outlive this screen.
        unbindService(mConnection);
    }

    /**
     * destroy doUnbindService()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If we have received the service, and hence registered with it,
        // then now is the time to unregister.

        Log.d("where", "has started");
        // Removing the pending callback ends the 100 ms polling loop. Without it, updateThread
        // would keep updating this destroyed activity's views.
        mHandler.removeCallbacks(updateThread);
        doUnbindService();
    }

    /**
     * prepare mp3
     */
    public void prepareMp3() {
        try {
            // Runs on AsyncLoader's background thread because the remote prepare of a stream URL
            // may block. A RemoteException is only printed, and playMp3 still runs afterwards.
            mPlayer.prepare(strAudioURL);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * play mp3
     */
    public void playMp3() {
        try {
            // Runs on the UI thread from onPostExecute, after prepareMp3 has returned.
            mPlayer.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * progress dialog
     */
    private void showDialog() {
        // set the title
        loadingDialog.setTitle("Buffering");
        // set the message to display
        loadingDialog.setMessage(" Please Wait");
        // the dialog cannot be cancelled
        loadingDialog.setCancelable(false);
        // Display the progress dialog
        loadingDialog.show();
    }

    /**
     * judge if URLs are same
     *
     * @return
     * @throws RemoteException
     */
    private boolean isEquelsUrl() throws RemoteException {
        boolean resultValue = false;
        // True only when the service holds this screen's URL. For example, a service still on
        // episode A while this screen shows episode B gives false, which makes the pause button
        // stop A and load B. A RemoteException goes to the caller's catch.
        if (strAudioURL.equals(mPlayer.getUrl())) {
            resultValue = true;
            Log.d("in isequelsurl function", "===============================================");
        }
        return resultValue;
    }


    /**
     * Thread for updating the progress seekbar
     */
    private Runnable updateThread = new Runnable() {
        public void run() {
            if (mPlayer != null) {
                try {
                    // Only a playing player updates the bar, so while paused the bar keeps its
                    // last position.
                    if (mPlayer.isPlaying()) {
                        mPause.setImageDrawable(pause);
                        // Max is reset on every tick, so the bar's range follows whatever track
                        // the service currently has, in the same units as getCurrentTime.
                        seekbar.setMax(mPlayer.getDuration());
                        seekbar.setProgress(mPlayer.getCurrentTime());
                        // This fires only on an exact match, e.g. a position of 180000 with a
                        // duration of 180000. It resets the icon to play and the bar to 0.
                        if (mPlayer.getCurrentTime() == mPlayer.getDuration()) {
                            mPause.setImageDrawable(play);
                            seekbar.setProgress(0);
                        }

                    }
                } catch (RemoteException e) {
                    // A failed remote call is only logged, and the loop still reschedules below.
                    Log.e("Error", "Unable to get Time------------->>");
                }
            }
            // Re-posts itself every 100 ms, until onDestroy removes it, whether or not mPlayer is
            // connected or playing. Tracking therefore starts as soon as the service connects.
            mHandler.postDelayed(updateThread, 100);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);
        contact = (ImageButton) findViewById(R.id.contact);
        downloaded = (ImageButton) findViewById(R.id.downloaded);
        episodes = (ImageButton) findViewById(R.id.episodes);
        episodes.setBackgroundColor(Color.WHITE);

        // Opens the contact screen with from=list and reuses an existing instance through
        // FLAG_ACTIVITY_REORDER_TO_FRONT. Finishing this screen then leads to onDestroy and its
        // unbind.
        contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MusicPlayByService.this, contact.class);
                Bundle paraData = new Bundle();
                paraData.putString("from", "list");
                intent.putExtras(paraData);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                MusicPlayByService.this.finish();

            }
        });

        // Same navigation as the contact button, but to DownloadList.
        downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MusicPlayByService.this, DownloadList.class);
                Bundle paraData = new Bundle();
                paraData.putString("from", "list");
                intent.putExtras(paraData);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                MusicPlayByService.this.finish();
            }
        });


        loadingDialog = new ProgressDialog(this);


        Intent intent = getIntent();
        // getExtras returns null for an intent without extras, so this screen must be started with
        // a bundle holding url, title and desc. The bind extra may be absent.
        Bundle bunde = intent.getExtras();
        String url = bunde.getString("url");
        String title = bunde.getString("title");
        String desc = bunde.getString("desc");
        seekbar = (SeekBar) findViewById(R.id.seekBar1);
        list = (ImageButton) findViewById(R.id.list);

        // A null bind selects the simple pause/play branch and starts polling at once. A present
        // bind makes the pause button first compare URLs with the service.
        bind = bunde.getString("bind");


        strAudioURL = url;

        Log.d("oncreate", "url=" + url);

        mTitle = (TextView) findViewById(R.id.myTextView1);
        description = (TextView) findViewById(R.id.description);
        mTitle.setText(title);
        description.setText(desc);


        mPause = (ImageButton) findViewById(R.id.pause);


        play = getResources().getDrawable(R.drawable.play);
        pause = getResources().getDrawable(R.drawable.pause);

        // Starts on the play icon; updateThread switches it to pause once the service reports
        // playing.
        mPause.setImageDrawable(play);


        // Unlike doBindService, this bind carries the URL. BIND_AUTO_CREATE creates the service if
        // needed, and mConnection sets mPlayer asynchronously, so mPlayer is still null when
        // onCreate returns.
        Intent playerIntent = new Intent(MusicPlayByService.this, servicePlayer.class);
        Bundle setting = new Bundle();
        setting.putString("URL", strAudioURL);
        Log.d("new url", strAudioURL);
        playerIntent.putExtras(setting);
        bindService(playerIntent, mConnection, BIND_AUTO_CREATE);

//        start post handler which is the sync thread
        if (bind == null) {
            // With bind present, polling starts only in the different-URL branch of the pause
            // button.
            mHandler.post(updateThread);
        }

        list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Returns to the list by finishing this screen.
                MusicPlayByService.this.finish();
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is sent once, when the user releases the thumb, and only after the
                // service has connected.
                if (mPlayer != null) {
                    try {
                        mPlayer.setCurrent(seekbar.getProgress());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

//      set up clickListener for pause button
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks before the service connects do nothing.
                if (mPlayer != null) {
                    try {
                        if (bind != null) { //only when the url equals the one the service holds can it be paused or resumed
                            Log.d("where", "bind is null");
                            if (isEquelsUrl()) {//the url is equal the posted service url
                                // Same URL and playing: pause. Same URL but not playing: buffer
                                // and play again.
                                if (mPlayer.isPlaying()) {
                                    Log.d("in pause", "in pauseeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                                    mPlayer.pause();
                                    mPause.setImageDrawable(play);
                                } else {//just play again

                                    // The dialog cannot be cancelled. AsyncLoader.onPostExecute
                                    // dismisses it after prepare and play.
                                    showDialog();
                                    Log.d("where", "in else");
                                    new AsyncLoader().execute(new Void[]{null});
                                    Intent MusicService = new Intent(MusicPlayByService.this, servicePlayer.class);

                                    Bundle playerurl = new Bundle();
                                    playerurl.putString("URL", strAudioURL);

                                    MusicService.putExtras(playerurl);
                                    // Starting the service as well as binding keeps it alive after
                                    // this screen unbinds.
                                    startService(MusicService);
                                    mPause.setImageDrawable(pause);
                                }
                            } else {//the url clicked is not same as the posted service,need to stop the posted url,play this one

                                Intent MusicService = new Intent(MusicPlayByService.this, servicePlayer.class);
                                // Different URL: the service is stopped, and its player is stopped
                                // and replaced through newPlayer before AsyncLoader prepares
                                // strAudioURL.
                                stopService(MusicService);//stop the previous service

                                mPlayer.stop();
                                mPlayer.newPlayer();
                                showDialog();
                                new AsyncLoader().execute(new Void[]{null});
                                MusicService = new Intent(MusicPlayByService.this, servicePlayer.class);

                                Bundle playerurl = new Bundle();
                                playerurl.putString("URL", strAudioURL);

                                MusicService.putExtras(playerurl);
                                startService(MusicService);
                                mPause.setImageDrawable(pause);
                                // Polling starts here because onCreate did not post updateThread
                                // when bind was present.
                                mHandler.post(updateThread);
                            }
                        }
                        else {
                            System.out.println("isplaying=" + mPlayer.isPlaying());
                            // Without bind there is no URL comparison; the service's playing state
                            // alone decides between pause and play.
                            if (mPlayer.isPlaying()) {
                                Log.d("in pause", "in pauseeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                                mPlayer.pause();
                                mPause.setImageDrawable(play);

                            } else {
                                showDialog();
                                Log.d("where", "in else");
                                new AsyncLoader().execute(new Void[]{null});
                                System.out.println(3);
                                Intent MusicService = new Intent(MusicPlayByService.this, servicePlayer.class);

                                Bundle playerurl = new Bundle();
                                playerurl.putString("URL", strAudioURL);

                                MusicService.putExtras(playerurl);
                                startService(MusicService);
                                mPause.setImageDrawable(pause);

                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * PrepareMp3 by async
     */
    class AsyncLoader extends AsyncTask<Void, Void, Integer> {

        /**
         * doInBackground always returns 1, so onPostExecute always plays and dismisses the dialog,
         * even when prepareMp3 caught an exception.
         */
        protected Integer doInBackground(Void... params) {
            // prepare the mp3..
            MusicPlayByService.this.prepareMp3();
            return 1;
        }

        protected void onPostExecute(Integer result) {
            // When done, dismiss the progress dialog
            if (result == 1) {
                // Start the display
                MusicPlayByService.this.playMp3();
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * getIMusicInterface
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface turns the binder into an IPlayer proxy. From here on, the click and seek
            // handlers and updateThread reach the service.
            mPlayer = IPlayer.Stub.asInterface(service);
        }

        // mPlayer is not cleared here, so it keeps the last proxy after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };


}
