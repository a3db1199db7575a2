/*
 * Runs music playback as a foreground service. A start action hands it a queue of parallel lists
 * plus an index, and a chain of AsyncTasks then plays one track at a time. Each task that plays a
 * track releases the shared MediaPlayer, builds a new one for the trackidlist entry at index and
 * prepares it asynchronously. It also sets a completion listener that launches the next task of
 * the same family, so playback moves forward on its own. The family is chosen by search (0, 1 or
 * 2) and by internal; in family 0 the next task fetches another chart page through Volley when the
 * loaded list runs out. After a track change, showNotification puts up a notification whose
 * buttons send prev, play, next and stopforeground actions back to onStartCommand, and index,
 * playing and preparing are shared by the tasks, the notification, the call listener and clients
 * bound through LocalBinder.
 */
package com.pelrovio.music.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gecirtecegine extends Service {
    private static final String LOG_TAG = "playService";
    /**
     * The one player the service drives. Every task releases the current instance and sets the
     * field to null before creating the next, and onDestroy releases it as well. It is public, so
     * a client bound through LocalBinder can reach it directly.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Set true by each onPrepared after start(). Cleared by next, prev, completion, playaction and
     * a ringing call. playaction reads it to choose between pause and resume.
     */
    public boolean playing = false;
    /**
     * Set by istheremoresctop50 once the fetched page has appended at least one track.
     * mynextmusiclast reads it to decide whether to keep the advanced index or wrap back to 0.
     */
    private boolean sarkivar = false;
    /**
     * titlelist, trackidlist and artwork_urllist are parallel: the one index selects the
     * same track in all three.
     */
    public ArrayList<String> artwork_urllist = null,titlelist=null;
    /**
     * When search is 0 or 1 the entries are track ids that the tasks splice into a stream URL.
     * When search is 2, or a queue is internal, each entry is passed as it stands to
     * setDataSource, so it must already be a URL or a path.
     */
    public ArrayList<String> trackidlist=null;
    /**
     * The bitmap shown in the notification. A null value makes showNotification decode the bundled
     * drawable instead. It is reset to null on every queue change, and the internal tasks leave it
     * null.
     */
    public Bitmap artwork=null;
    public static boolean varmadigimiz;
    /**
     * The position of the current track in the parallel lists, -1 until a start action sets it.
     * Next and prev tasks move it on the worker thread, and every list access uses it.
     */
    public int index=-1;
    /**
     * Matches the limit of 20 in the chart request, so each fetch moves offset forward by exactly
     * one page.
     */
    private int pageSize =20  ;
    /**
     * The chart paging offset. mynextmusic raises it by pageSize before each fetch. It is also put
     * into the notification's content intent, so MainActivity learns how far paging has gone.
     */
    public int offset=0;
    /**
     * Selects the task family that prevmusic and nextmusic use: 0 the chart tasks, 1 the search
     * tasks, 2 the jamendo-named tasks. It is ignored whenever internal is true.
     */
    public int search=0;
    /**
     * When true, next and prev go to the internal tasks whatever search holds, because prevmusic
     * and nextmusic test it on every branch.
     */
    public  boolean internal=false;
    /**
     * True from a task's onPreExecute until onPrepared. While it is set, playaction and the call
     * listener leave the player alone. At that point the player may still be preparing, or may be
     * a released instance about to be replaced, and start or pause would be invalid on either.
     */
    public boolean preparing=false;
    /**
     * Counts completed prepares in all tasks except mynextmusiclast. It wraps from 8 back to 0, so
     * it stays in the range 0 to 7.
     */
    public int preparedCount=0;
    /** Files in a row that failed to open while the internal queue moved on by itself. */
    private int skipped=0;

    /**
     * Registered on the first start command and unregistered in onDestroy. A null value means it
     * has not been registered yet.
     */
    PhoneListener phoneListener=null;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        // The null check means that each notification button, which arrives as a separate start
        // command, does not register a second listener.
        if(phoneListener==null)
        {
            TelephonyManager telephonyManager=(TelephonyManager)getApplicationContext().getSystemService( Context.TELEPHONY_SERVICE );
            phoneListener=new PhoneListener();
            telephonyManager.listen( phoneListener,PhoneStateListener.LISTEN_CALL_STATE );
        }

        // A sticky restart after the system killed the service passes no intent: there is no
        // queue to play until a start action comes.
        if(intent==null)
            return Service.START_STICKY;
        // The four start actions each replace the queue, reset the playback flags and launch a
        // task that plays the track at index. The remaining actions only act on the queue that is
        // already loaded.
        if(intent.getAction().equals("com.pelrovio.music.downloader.action.startforeground"))
        {
            // Clears the state of the previous queue before the new one arrives, so no stale
            // artwork or playing flag reaches the next notification. preparing is set again by the
            // task's onPreExecute.
            playing=false;
            sarkivar=false;
            artwork=null;
            preparing=false;
            // The task reads all three lists at index, so each must be present and long enough for
            // it.
            titlelist=intent.getStringArrayListExtra("title");
            trackidlist=intent.getStringArrayListExtra("trackid");
            artwork_urllist=intent.getStringArrayListExtra("artwork");
            // index defaults to 0 when the caller sends no extra.
            index=intent.getIntExtra("index",0);
            // The caller passes the offset of the page these lists came from, so chart paging
            // carries on from there rather than from 0.
            offset=intent.getIntExtra("offset",0);
            search=intent.getIntExtra("search",0);
            internal=intent.getBooleanExtra("internal",false);
            // mymainnextthread plays index as given without advancing it. Its completion listener
            // then hands over to mynextmusic, which drives chart playback after the first track.
            new mymainnextthread().execute();
        }
        else if(intent.getAction().equals("com.pelrovio.music.downloader.action.changed"))
        {
            // The same reset as startforeground. The queue is then played by
            // mymainnextsearchthread, whose completion chains into the wrapping search tasks
            // instead of chart paging.
            playing=false;
            sarkivar=false;
            artwork=null;
            preparing=false;
            titlelist=intent.getStringArrayListExtra("title");
            trackidlist=intent.getStringArrayListExtra("trackid");
            artwork_urllist=intent.getStringArrayListExtra("artwork");
            index=intent.getIntExtra("index",0);
            offset=intent.getIntExtra("offset",0);
            search=intent.getIntExtra("search",0);
            index=intent.getIntExtra("index",0);
            internal=intent.getBooleanExtra("internal",false);
            new mymainnextsearchthread().execute();
        }
        else if(intent.getAction().equals("com.pelrovio.music.downloader.action.changedjamendo"))
        {
            // The same reset again. mymainnextjamendosearchthread treats trackidlist entries as
            // direct stream URLs.
            playing=false;
            sarkivar=false;
            artwork=null;
            preparing=false;
            titlelist=intent.getStringArrayListExtra("title");
            trackidlist=intent.getStringArrayListExtra("trackid");
            artwork_urllist=intent.getStringArrayListExtra("artwork");
            index=intent.getIntExtra("index",0);
            offset=intent.getIntExtra("offset",0);
            search=intent.getIntExtra("search",0);
            index=intent.getIntExtra("index",0);
            internal=intent.getBooleanExtra("internal",false);
            new mymainnextjamendosearchthread().execute();
        }
        else if(intent.getAction().equals("com.pelrovio.music.downloader.action.internal"))
        {
            playing=false;
            sarkivar=false;
            artwork=null;
            preparing=false;
            // No artwork list is read for this action. The internal tasks never touch
            // artwork_urllist and always set artwork to null, so the notification shows the
            // bundled drawable.
            trackidlist=intent.getStringArrayListExtra("trackid");
            titlelist=intent.getStringArrayListExtra("title");
            // Restarts the failed-file count, so the skip limit in mynextinternalmusic measures
            // passes over this queue only.
            skipped=0;
            index=intent.getIntExtra("index",0);
            // The internal tasks run whatever this flag holds. Only prevmusic and nextmusic
            // consult it, so the prev and next buttons stay on internal files only when the caller
            // sets it true.
            internal=intent.getBooleanExtra("internal",false);
            new mymainnextinternalthread().execute();
        }
        else if(intent.getAction().equals("com.pelrovio.music.downloader.action.prev"))
        {
            // The notification buttons carry no extras, so prev, play and next act on the mode and
            // queue stored by the last start action.
            prevmusic(search);
        }
        else if(intent.getAction().equals("com.pelrovio.music.downloader.action.play"))
        {
            playaction();
        }
        else if(intent.getAction().equals("com.pelrovio.music.downloader.action.next"))
        {
            nextmusic(search);
        }
        else if(intent.getAction().equals("com.pelrovio.music.downloader.action.stopforeground"))
        {
            // stopForeground(true) also removes the notification. stopSelf then leads to
            // onDestroy, which releases the player. The close broadcast finishes MainActivity.
            stopForeground(true);
            stopSelf();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelrovio.music.downloader.action.close"));
        }
        // START_STICKY asks the system to recreate the service after killing it, and that restart
        // arrives with the null intent handled above.
        return Service.START_STICKY;
    }
    /**
     * Routes to the prev task of the active mode. Because internal is tested on every branch, it
     * wins over searchMode. With internal false and a searchMode outside 0 to 2, nothing runs.
     * execute calls onPreExecute on this thread before returning, so preparing is already true
     * when this method returns.
     */
    public void prevmusic (int searchMode)
    {
        playing=false;
        if(searchMode==0&&!internal)
            new myprevmusic().execute();
        else if(searchMode==1&&!internal)
            new myprevsearchmusic().execute();
        else if(searchMode==2&&!internal)
            new myprevjamendosearchmusic().execute();
        else if(internal)
            new myprevinternalmusic().execute();
    }
    /**
     * Toggles between pause and resume on the current player, then redraws the notification so its
     * visible button matches: false shows the play view and true the pause view. When there is no
     * player, or one is still preparing, a tap does nothing.
     */
    public void playaction()
    {
        if(mediaPlayer!=null&&!preparing) {
            if(playing) {
                mediaPlayer.pause();
                playing=false;
                showNotification(false);
            }
            else {
                mediaPlayer.start();
                playing=true;
                showNotification(true);
            }
        }
    }

    /**
     * Forward counterpart of prevmusic with the same routing: internal first, then searchMode 0, 1
     * or 2. playing is cleared at once, and the chosen task sets it again in onPrepared.
     */
    public void nextmusic(int searchMode)
    {
        playing=false;
        if(searchMode==0&&!internal)
            new mynextmusic().execute();
        else if(searchMode==1&&!internal)
            new mynextsearchmusic().execute();
        else if(searchMode==2&&!internal)
            new mynextjamendosearchmusic().execute();
        else if(internal)
            new mynextinternalmusic().execute();

    }

    /**
     * Saves the current track at index into the directory adress, under a file name taken from its
     * title. Any search value other than 0, 1 or 2 leaves downloadlink null, and nothing starts.
     */
    public void download (String adress)
    {
        String downloadlink=null;
        if(search==0||search==1)
        {
            downloadlink= "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
        }
        else if(search==2)
        {
            downloadlink=trackidlist.get(index);
        }
        if(downloadlink!=null)
            new DownloadFileAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,downloadlink,adress);
    }



    /**
     * Takes two params, the source URL first and the target directory second. It returns true when
     * the whole stream was copied, and onPostExecute turns the result into a toast.
     */
    class DownloadFileAsync extends AsyncTask<String, String, Boolean> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {

                // The first connection is opened only to read the content length. The bytes
                // themselves come through the separate stream that openStream opens below.
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();

                input = new BufferedInputStream(url.openStream());
                // path separators in the title would escape the target folder
                output = new FileOutputStream(aurl[1]+"/"+ titlelist.get(index).replace("/", "_") +".mp3");

                // A 1 KB buffer. count holds the bytes actually read, and only that many are
                // written.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // For example, with 512000 bytes expected and 256000 read, the value is 256000
                    // * 100 / 512000 = 50. total is a long, so multiplying by 100 does not
                    // overflow for large files.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // Closes the streams on the success path. The catch below closes whichever of them
                // was opened and ignores close errors, so a failed copy still releases the file.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                try { if (input != null) input.close(); } catch (IOException ignored) { }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the main thread, which is where Toast must be shown.
            if(success)
                Toast.makeText(gecirtecegine.this,"Succesfully downloaded!",Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(gecirtecegine.this,"Unsuccesful!",Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Fetches the chart page at pageOffset and appends its tracks to the three lists. Whatever the
     * outcome, it then starts mynextmusiclast. It is called from mynextmusic's worker thread, but
     * Volley delivers the response and error listeners on the main thread, so the lists grow
     * there.
     */
    private void istheremoresctop50(int pageOffset)
    {
            // Only a page that adds tracks sets it again, so an empty page wraps to the start.
            sarkivar=false;

            String url = "https://api-v2.soundcloud.com/charts?kind=top&genre=soundcloud%3Agenres%3Aall-music&client_id=YOUR_CLIENT_ID&limit=20&offset="+pageOffset;
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Each collection entry wraps its track object under a "track"
                                // key.
                                JSONArray array = response.getJSONArray("collection");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject objectf = array.getJSONObject(i);
                                    JSONObject object = objectf.getJSONObject("track");
                                    String title = object.getString("title");
                                    String artwork_url = object.getString("artwork_url");
                                    // The id is the text after the last '/' of the uri, trimmed. A
                                    // uri ending in "/tracks/12345" gives "12345", which the tasks
                                    // splice into the stream URL.
                                    String track_id = object.getString("uri").substring(object.getString("uri").lastIndexOf("/") + 1).trim();

                                    // getString and getInt throw JSONException when a key is
                                    // missing. An entry that lacks any of the keys read here
                                    // therefore ends the loop, and the tracks appended before it
                                    // stay.
                                    String wave = object.getString("waveform_url");
                                    // For example, a duration of 215000 ms gives 3 minutes and 215
                                    // - 180 = 35 seconds, so the text is "3 min, 35 sec".
                                    String lenght = String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(object.getInt("duration")), TimeUnit.MILLISECONDS.toSeconds(object.getInt("duration")) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(object.getInt("duration"))));
                                    int likes_count = object.getInt("likes_count");
                                    int playback_count = object.getInt("playback_count");
                                    // The three adds happen together for each entry, which keeps
                                    // the lists parallel and the same length.
                                    titlelist.add(title);
                                    trackidlist.add(track_id);
                                    artwork_urllist.add(artwork_url);
                                    sarkivar = true;


                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                                // A parse failure clears the flag even when earlier entries were
                                // already appended, so mynextmusiclast then restarts from index 0.
                                sarkivar=false;
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error also clears the flag. Playback then wraps to the
                    // first loaded track instead of stopping.
                    sarkivar=false;
                }
            });

            final RequestQueue requestQueue = Volley.newRequestQueue(getApplication());
            requestQueue.add(jsObjRequest);
            // The queue is new for each fetch and holds only this request, so the listener fires
            // exactly once, after success and after error alike. That is what keeps chart playback
            // going when the network fails. The queue is then stopped, so its threads end.
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.stop();
                    // Volley runs this listener after the response or error listener has finished.
                    // Both sarkivar and the lists are therefore final when mynextmusiclast starts
                    // reading them.
                    new mynextmusiclast().execute();
                }
            });


    }







    /**
     * Builds the custom notification from the current index and artwork and promotes the service
     * to the foreground with id 101, replacing any earlier notification with that id. The
     * parameter shadows the playing field: it only chooses which of the two play and pause views
     * is visible.
     */
    private void showNotification(boolean playing)
    {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The content intent carries the whole queue, position and mode, so MainActivity can
        // rebuild its list at the current track. CLEAR_TOP reuses an existing MainActivity instead
        // of stacking a new one on top of it.
        notificationIntent.putExtra("trackid", trackidlist);
        notificationIntent.putExtra("title", titlelist);
        notificationIntent.putExtra("artwork", artwork_urllist);
        notificationIntent.putExtra("index",index);
        notificationIntent.putExtra("offset",offset);
        notificationIntent.putExtra("search",search);
        // FLAG_UPDATE_CURRENT rewrites the extras of the existing pending intent with request code
        // 0. A tap therefore opens the current index, not the one from the first notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(this, gecirtecegine.class);
        previousIntent.setAction("com.pelrovio.music.downloader.action.prev");
        // The four service intents share request code 0 but differ in action, so each stays a
        // distinct pending intent. Flag 0 reuses an existing one as it is, which is enough because
        // these intents carry no extras.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, gecirtecegine.class);
        playIntent.setAction("com.pelrovio.music.downloader.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, gecirtecegine.class);
        nextIntent.setAction("com.pelrovio.music.downloader.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, gecirtecegine.class);
        closeIntent.setAction("com.pelrovio.music.downloader.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        if(artwork==null)
            artwork=BitmapFactory.decodeResource(getResources(),R.drawable.esleyerek);

        RemoteViews views = new RemoteViews(getPackageName(),R.layout.giyemiyormusuz);
        // Requires artwork to be non-null, which the fallback just above ensures.
        views.setImageViewBitmap(R.id.feslerinin,artwork);
        // Requires titlelist to be set and index to be within its range.
        views.setTextViewText(R.id.sulandirilamaz,titlelist.get(index));
        // Paused: layihalardaki is shown and kalcalardaki hidden. Playing: the reverse. Both views
        // send the same play action, and playaction decides whether that means pause or resume.
        if(!playing) {
            views.setViewVisibility(R.id.layihalardaki,View.VISIBLE);
            views.setViewVisibility(R.id.kalcalardaki,View.GONE);
        }
        else {
            views.setViewVisibility(R.id.layihalardaki,View.GONE);
            views.setViewVisibility(R.id.kalcalardaki,View.VISIBLE);

        }
        // The prev and next buttons go through onStartCommand to prevmusic and nextmusic with the
        // stored search mode.
        views.setOnClickPendingIntent(R.id.vurgulamis, ppreviousIntent);
        views.setOnClickPendingIntent(R.id.layihalardaki, pplayIntent);
        views.setOnClickPendingIntent(R.id.kalcalardaki, pplayIntent);
        views.setOnClickPendingIntent(R.id.musir, pnextIntent);
        views.setOnClickPendingIntent(R.id.yazlarin, pcloseIntent);
        Notification notification=null;
        // Below Android O the builder takes no channel.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
             notification = new NotificationCompat.Builder(this)
                    .setContent(views)
                    .setSmallIcon(R.drawable.salvarlilarin)
                    .setContentIntent(pendingIntent)
                     .build();
            // Calling startForeground again with the same id updates the existing foreground
            // notification rather than adding a second one.
            startForeground(101, notification);

        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //Oreo onwards you need a channel for notification
            String CHANNEL_ID = "com.freemp3downloader.zaaxd";
            // Creating a channel that already exists with the same id does not alter it. Running
            // this on every update therefore keeps a single channel with low importance.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "My Freemp3downloader Service",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                    .setSmallIcon(R.drawable.salvarlilarin)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContent(views)
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(101, notification);
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the call listener with LISTEN_NONE, so no callbacks reach a destroyed
        // service.
        if(phoneListener!=null)
            ((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,PhoneStateListener.LISTEN_NONE);
        if(mediaPlayer != null)
        {
            // Releasing stops the audio and frees the native player. The field is nulled so later
            // checks against null see that no player exists.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public IBinder onBind(Intent intent){
        // Returns the same LocalBinder each time, so clients in this process can call getService
        // and use the public fields and methods directly.
        return binder;
    }
    /**
     * An in-process binder that hands back this service instance itself rather than a proxy.
     */
    public class LocalBinder extends Binder
    {
        public gecirtecegine getService() {
            return gecirtecegine.this;
        }

    }
    /**
     * Created once with the service, so every bind returns the same object.
     */
    private final IBinder binder=new LocalBinder();




    /**
     * Starts chart-mode playback at index without moving it. Its completion listener launches
     * mynextmusic, which carries chart playback from track to track after this one.
     */
    private class mymainnextthread extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread as the task is launched, before the worker releases the
            // player: playaction, which runs there too, leaves the player alone from now on.
            preparing=true;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The old player is released before it is replaced, because a player holds native
                // resources until release. Release also stops any audio it is still making.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Chart and search queues store track ids, so the stream URL is built from the id.
                String musicadress = "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicadress);
                // prepareAsync returns at once. A player created on a thread without a Looper
                // posts its events to the main looper, so the listeners set just below are in
                // place before onPrepared and onCompletion run there.
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // For example, the eighth prepare raises the count from 7 to 8, and it is
                        // reset to 0.
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        // onPrepared runs on the main thread. Clearing preparing here is what lets
                        // playaction and the call listener act on the player again.
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;


                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // onCompletion runs on the main thread. execute runs the next task's
                        // onPreExecute at once, so preparing is true again before any tap can
                        // reach playaction.
                        playing=false;
                        new mynextmusic().execute();

                    }
                });
                // Picasso's get() loads synchronously and must not run on the main thread. If it
                // throws, artwork stays null and showNotification falls back to the bundled
                // drawable.
                artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Shows the pause view, on the expectation that playback starts once preparation
            // completes.
            showNotification(true);
        }
    }
    /**
     * Advances index in chart mode. Near the end of the loaded list it fetches the next page
     * instead of playing. Result 0 means the fetch was started, 1 that a player was set up, and 2
     * a failure that moves on to the following track.
     */
    private class mynextmusic extends AsyncTask<Void,Void,Integer>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs on the worker thread, while onPrepared and button handlers read index on the
            // main thread.
            index++;


            // With a 20-entry chart page, stepping from index 18 to 19 meets size() - 1 and
            // triggers the fetch. The offset grows by pageSize (0 to 20, then 40) to request the
            // next page. Returning 0 makes onPostExecute do nothing; playback resumes from
            // mynextmusiclast once the request finishes.
            if(index>=trackidlist.size()-1)
            {
                offset+=pageSize;
                istheremoresctop50(offset);
                return 0;
            }

            try {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                String musicadress = "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicadress);
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        new mynextmusic().execute();

                    }
                });
                // org.json returns the text "null" for a JSON null artwork_url, which fails
                // isValidUrl. Such tracks get the bundled drawable without a network attempt. An
                // artwork that fails to load gets it too: the track itself still plays.
                if(!URLUtil.isValidUrl(artwork_urllist.get(index)))artwork=BitmapFactory.decodeResource(getResources(),R.drawable.esleyerek);
                else try { artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get(); } catch (Exception e) { artwork=null; }
            }
            catch (Exception e){
                e.printStackTrace();
                return 2;
            }
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // For result 0 nothing happens here, because istheremoresctop50 resumes playback
            // through mynextmusiclast.
            if(result==1)
                showNotification(true);
            else if(result==2)
                new mynextmusic().execute();
        }
    }
    /**
     * Steps back one track in chart mode, wrapping from 0 to the last loaded entry: with 40 tracks
     * loaded, index 0 becomes 39. It never fetches, and a failure only logs without retrying,
     * unlike mynextmusic.
     */
    private class myprevmusic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on the worker thread after onPreExecute has already set preparing, so a play
            // tap in between is ignored.
            index--;
            if(index<0)
            {
                index=trackidlist.size()-1;
            }


            try {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                String musicadress = "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicadress);
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        // Completion returns to mynextmusic, so after going back, playback moves
                        // forward and pages as before.
                        new mynextmusic().execute();
                    }
                });
                if(!URLUtil.isValidUrl(artwork_urllist.get(index)))artwork=BitmapFactory.decodeResource(getResources(),R.drawable.esleyerek);
                else try { artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get(); } catch (Exception e) { artwork=null; }

            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the previous notification stays as it was, and the released player leaves
            // nothing to play.
            if(result)
                showNotification(true);

        }

    }

    /**
     * Plays the track at index as it stands, without advancing it, because mynextmusic already
     * advanced the index before starting the fetch. Unlike the other tasks, it does not bump
     * preparedCount.
     */
    private class mynextmusiclast extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        /**
         * Runs once istheremoresctop50's request has finished, whether the fetch succeeded or not.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // sarkivar is false when the page added nothing or failed, so playback wraps to the
            // first track. Otherwise the index advanced by mynextmusic now lies inside the larger
            // list. For example, index 19 triggered the fetch with 20 tracks loaded; with 40
            // loaded it is in range and plays.
            if (!sarkivar) {
                index = 0;
            }


            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // The stream URL is built from the id, as in the other chart tasks.
                String musicadress = "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicadress);
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        // Completion returns to mynextmusic, so the next end of the list starts
                        // another page fetch.
                        new mynextmusic().execute();

                    }
                });
                // There is no isValidUrl check here. An invalid URL reaches Picasso, and any
                // exception leaves artwork null, which showNotification replaces with the bundled
                // drawable.
                try { artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get(); } catch (Exception e) { artwork=null; }
            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // false means setting up the player threw. The notification then stays as it was.
            if(result)
                showNotification(true);

        }
    }


    /**
     * Starts search-mode playback (search 1) at index without moving it. Track ids become stream
     * URLs as in chart mode, but completion chains into mynextsearchmusic, which wraps instead of
     * fetching.
     */
    private class mymainnextsearchthread extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                String musicadress = "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicadress);
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        // Search results are not paged, so the following track always comes from
                        // the lists already loaded.
                        new mynextsearchmusic().execute();

                    }
                });
                // Loaded after the player is fully set up, so if Picasso throws here the outer
                // catch only loses the artwork and playback still proceeds.
                artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            showNotification(true);
        }
    }
    /**
     * Advances through the loaded search results with wraparound. An IOException from the data
     * source makes onPostExecute try the next entry.
     */
    private class mynextsearchmusic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            index++;


            // Wraps past the end: with 10 results, index 9 advances to 10 and becomes 0.
            if(index>=trackidlist.size())
            {
                index=0;
            }


            try {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                String musicadress = "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicadress);
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        new mynextsearchmusic().execute();
                    }
                });
                // Entries whose artwork_url is not a valid URL, including the text "null" that
                // org.json yields for a JSON null, get the bundled drawable without a network
                // attempt.
                if(!URLUtil.isValidUrl(artwork_urllist.get(index)))artwork=BitmapFactory.decodeResource(getResources(),R.drawable.esleyerek);
                else try { artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get(); } catch (Exception e) { artwork=null; }

            }
            catch (IOException e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result)
                showNotification(true);
            else
                new mynextsearchmusic().execute();
        }
    }
    /**
     * Steps back one search result, wrapping from 0 to the last entry. Completion still hands over
     * to mynextsearchmusic, so playback then runs forward again from this track.
     */
    private class myprevsearchmusic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            index--;
            if(index<0)
            {
                index=trackidlist.size()-1;
            }


            try {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                String musicadress = "https://api.soundcloud.com/tracks/" + trackidlist.get(index) + "/stream?client_id=YOUR_CLIENT_ID";
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicadress);
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        new mynextsearchmusic().execute();
                    }
                });
                if(!URLUtil.isValidUrl(artwork_urllist.get(index))) artwork=BitmapFactory.decodeResource(getResources(),R.drawable.esleyerek);
                else try { artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get(); } catch (Exception e) { artwork=null; }

            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // On failure only the log records it, and no other entry is tried.
            if(result)
                showNotification(true);

        }

    }

    /**
     * Plays a trackidlist entry directly as a data source at index, without moving index. No
     * artwork is looked up, and completion chains into mynextinternalmusic.
     */
    private class mymainnextinternalthread extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Internal entries are handed to setDataSource exactly as stored, with no URL
                // building.
                mediaPlayer.setDataSource(trackidlist.get(index));
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        new mynextinternalmusic().execute();

                    }
                });
                // A null artwork makes showNotification use the bundled drawable for internal
                // files.
                artwork= null;
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            showNotification(true);
        }
    }
    /**
     * Advances through the internal queue with wraparound. A file that fails to open is skipped,
     * up to one full pass of consecutive failures, counted in skipped.
     */
    private class mynextinternalmusic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            index++;

            // With 5 files, index 4 advances to 5, which wraps to 0.
            if(index>=trackidlist.size())
            {
                index=0;
            }

            try {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(trackidlist.get(index));
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        new mynextinternalmusic().execute();
                    }
                });
                artwork=null;

            }
            catch (IOException e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                // A successful open resets the count, so any later run of failures is allowed a
                // full pass again.
                skipped=0;
                showNotification(true);
            }
            // A file that fails to open is skipped, but after a whole pass of them (all deleted,
            // say) it stops instead of cycling forever.
            else if(++skipped<trackidlist.size())
                new mynextinternalmusic().execute();
        }
    }
    /**
     * Steps back one internal file, wrapping from 0 to the last. A failure is only logged, and
     * skipped is left untouched.
     */
    private class myprevinternalmusic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            index--;
            if(index<0)
            {
                index=trackidlist.size()-1;
            }


            try {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(trackidlist.get(index));
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        // Completion goes forward through mynextinternalmusic, not back.
                        new mynextinternalmusic().execute();
                    }
                });
                artwork=null;

            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result)
                showNotification(true);

        }

    }


    /**
     * Starts playback at index for search 2, where entries are already stream URLs passed straight
     * to setDataSource. Artwork still comes from artwork_urllist.
     */
    private class mymainnextjamendosearchthread extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(trackidlist.get(index));
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        // Chains into mynextjamendosearchmusic, which wraps within the loaded
                        // list.
                        new mynextjamendosearchmusic().execute();
                    }
                });

                // Picasso's get() is synchronous, so it stays on this worker thread. A failure
                // here comes after the player is set up and only loses the artwork.
                artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get();

            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            showNotification(true);
        }
    }
    /**
     * Forward step for search 2, with wraparound. An IOException from the data source makes
     * onPostExecute start another step that skips the entry.
     */
    private class mynextjamendosearchmusic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            index++;

            // For example, with 8 entries loaded, index 7 advances to 8, which wraps to 0.
            if(index>=trackidlist.size())
            {
                index=0;
            }

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(trackidlist.get(index));
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        new mynextjamendosearchmusic().execute();
                    }
                });
                // Invalid artwork URLs get the bundled drawable without a network attempt, as in
                // the other stepping tasks.
                if(!URLUtil.isValidUrl(artwork_urllist.get(index))) artwork=BitmapFactory.decodeResource(getResources(),R.drawable.esleyerek);
                else try { artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get(); } catch (Exception e) { artwork=null; }

            }
            catch (IOException e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result)
                showNotification(true);
            else
                new mynextjamendosearchmusic().execute();
        }
    }
    /**
     * Backward step for search 2, wrapping from 0 to the last entry. Completion resumes forward
     * stepping through mynextjamendosearchmusic.
     */
    private class myprevjamendosearchmusic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preparing=true;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            index--;
            if(index<0)
            {
                index=trackidlist.size()-1;
            }


            try {

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(trackidlist.get(index));
                mediaPlayer.prepareAsync();
                preparing=true;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedCount++;
                        if (preparedCount>=8)
                            preparedCount=0;
                        mediaPlayer.start();
                        playing = true;
                        preparing=false;

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playing=false;
                        new mynextjamendosearchmusic().execute();
                    }
                });
                // If artwork loading throws inside the inner try, artwork is set to null, and the
                // track still counts as started.
                if(!URLUtil.isValidUrl(artwork_urllist.get(index))) artwork=BitmapFactory.decodeResource(getResources(),R.drawable.esleyerek);
                else try { artwork= Picasso.get().load(artwork_urllist.get(index)).placeholder(R.drawable.esleyerek).error(R.drawable.esleyerek).get(); } catch (Exception e) { artwork=null; }

            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the notification is left unchanged, and no other entry is tried.
            if(result)
                showNotification(true);

        }

    }

    /**
     * Reacts to call-state changes. Only a ringing call pauses playback; offhook and idle leave
     * the player as it is, so playback resumes only when the play button is pressed.
     */
    class PhoneListener extends PhoneStateListener {
        String TAG = getClass().getName();

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                //Hangup
                case TelephonyManager.CALL_STATE_IDLE:

                    break;
                //Received call
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                //Waiting
                case TelephonyManager.CALL_STATE_RINGING:

                    // Uses the same guard as playaction: nothing happens without a player or while
                    // one is preparing. A call that rings during loading therefore does not stop
                    // the track that starts afterwards.
                    if(mediaPlayer!=null&&!preparing) {
                        if(playing) {
                            mediaPlayer.pause();
                            playing=false;
                            // false shows the play view, so the notification offers resume after
                            // the call.
                            showNotification(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
