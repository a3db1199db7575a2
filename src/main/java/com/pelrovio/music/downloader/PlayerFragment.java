package com.pelrovio.music.downloader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PlayerFragment extends Fragment {

    SeekBar seekBar;
    TextView titleView;
    Button downloadButton;
    ImageView artworkView;
    Button nextButton;
    Button prevButton;
    Button playButton;
    Button pauseButton;

    private SharedPreferences.Editor editor;
    gecirtecegine service;
    private SharedPreferences preferences;

    private ArrayList<String> trackidlist = null;
    private ArrayList<String> titlelist = null;
    private ArrayList<String> artworklist = null;

    private int index = -1;
    private int offset = -1;

    private boolean fromService = false;
    private int search = 0;
    private boolean internal = false;

    boolean serviceBound = false;
    boolean bindRequested = false;
    boolean downloadEnabled = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            gecirtecegine.LocalBinder binder = (gecirtecegine.LocalBinder) iBinder;

            service = binder.getService();

            // Refreshes the player UI from the service once a second. A reconnect replaces the
            // running loop instead of adding one, and onDestroy ends it.
            handler.removeCallbacksAndMessages(null);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (service.mediaPlayer == null || !service.playing){
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                    else{
                        titlelist = service.titlelist;
                        artworklist = service.artwork_urllist;
                        trackidlist = service.trackidlist;
                        index = service.index;
                        offset = service.offset;
                        internal = service.internal;

                        titleView.setText(titlelist.get(index));

                        if (!internal) {
                            Picasso.get()
                                    .load(artworklist.get(index))
                                    .placeholder(R.drawable.esleyerek)
                                    .error(R.drawable.esleyerek)
                                    .into(artworkView);
                        }

                        seekBar.setMax(service.mediaPlayer.getDuration() / 1000);
                        seekBar.setProgress(service.mediaPlayer.getCurrentPosition() / 1000);

                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);

                    }

                    handler.postDelayed(this, 1000);
                }
            });

            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    private Handler handler = new Handler();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    String getstring(byte[] encrypted){
        // All-zero IV and MAC
        byte[] iv = new byte[16];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) 0;
        }

        AesCrypto.CipherTextIvMac cipherTextIvMac = new AesCrypto.CipherTextIvMac(encrypted, iv, iv);

        String plainText = null;
        try {
            plainText = AesCrypto.decryptString(cipherTextIvMac, AesCrypto.generateKeyfromurmom(AppKeys.ckey, iv));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return plainText;
    }

    public static PlayerFragment newInstance(){
        return new PlayerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vermisligimize, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null){
            trackidlist = bundle.getStringArrayList("trackid");
            titlelist = bundle.getStringArrayList("title");
            artworklist = bundle.getStringArrayList("artwork");
            index = bundle.getInt("index");
            offset = bundle.getInt("offset");
            fromService = bundle.getBoolean("fromservice");
            search = bundle.getInt("search");
            internal = bundle.getBoolean("internal");
        }

        titleView = getView().findViewById(R.id.edenlerin);
        artworkView = getView().findViewById(R.id.piyasamiz);
        seekBar = getView().findViewById(R.id.kaldirabilirim);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (serviceBound && service.mediaPlayer != null && fromUser && !service.preparing){
                    service.mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        prevButton = getView().findViewById(R.id.imparatorlugunuz);
        nextButton = getView().findViewById(R.id.astirmamasi);

        playButton = getView().findViewById(R.id.savsakligini);
        pauseButton = getView().findViewById(R.id.kandirilabilirligimiz);

        downloadButton = getView().findViewById(R.id.kokendeniz);
        if (search == 0 || search == 1){
            downloadButton.setEnabled(false);
        }
        else{
            downloadButton.setEnabled(true);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = preferences.edit();

        boolean premium = preferences.getBoolean("sictik", false);
        boolean helal = preferences.getBoolean("fake", false);

        Long start = preferences.getLong("start", 31);

        boolean access = false;

        // Becomes true three days after the first recorded start
        if (start != 31){
            if (System.currentTimeMillis() > (start + 259200000)) {
                access = true;
            }
        }else{

            editor.putLong("start", System.currentTimeMillis());
            editor.apply();

            access = false;
        }

        if ((!premium && access) || helal) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        byte[] kk = AppKeys.s12;

                        Document document = Jsoup.connect(getstring(kk)).get();
                        org.jsoup.select.Elements elements = document.select("div#footer-1");

                        if (Integer.parseInt(elements.get(0)
                                .select("div.widget-content")
                                .get(0)
                                .text()) == 1) {

                            downloadEnabled = true;
                        } else {

                            downloadEnabled = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        downloadEnabled = false;
                    }


                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadButton.setEnabled(downloadEnabled);
                            }
                        });
                    }

                }
            }).start();
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serviceBound) { service.prevmusic(search); }
                else{ notbounded(); }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serviceBound) { service.nextmusic(search); }
                else{ notbounded(); }

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serviceBound){
                    if (playButton.getVisibility() != View.VISIBLE){
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                    }else{
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }

                    service.playaction();
                }
                else{
                    notbounded();
                }

            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serviceBound){
                    if (playButton.getVisibility() != View.VISIBLE){
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                    }else{
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }

                    service.playaction();
                }
                else{
                    notbounded();
                }

            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (serviceBound) {
                    String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    String filesDir = Environment.getExternalStorageDirectory() + "/" + getString(R.string.hediyelerinizle);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (getActivity().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_DENIED) {
                            getActivity().requestPermissions(permissions, 200);
                        }

                        if (getActivity().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {

                            if (filesDir != null) {
                                boolean exists = (new File(filesDir).exists());

                                if (!exists) {
                                    exists = new File(filesDir).mkdirs();
                                }
                                if (exists) {

                                    service.download(filesDir);

                                } else {
                                    Toast.makeText(getActivity(), "A problem occurred!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    else {
                        if (filesDir != null) {
                            boolean exists = (new File(filesDir).exists());

                            if (!exists) {
                                exists = new File(filesDir).mkdirs();
                            }
                            if (exists) {

                                service.download(filesDir);

                            } else {
                                Toast.makeText(getActivity(), "A problem occurred!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                else{
                    notbounded();
                }

            }
        });

        if (titlelist != null){
            titleView.setText(titlelist.get(index));
        }

        if (artworklist != null) {
            Picasso.get()
                    .load(artworklist.get(index))
                    .placeholder(R.drawable.esleyerek)
                    .error(R.drawable.esleyerek)
                    .into(artworkView);
        }

        if (!fromService) {
            if (trackidlist != null && artworklist != null && titlelist != null && index >= 0 && offset >= 0 && !internal) {
                Intent searchMusIntent = new Intent(getActivity(), gecirtecegine.class);

                if (search == 0) {
                    searchMusIntent.setAction("com.pelrovio.music.downloader.action.startforeground");
                    searchMusIntent.putExtra("title", titlelist);
                    searchMusIntent.putExtra("trackid", trackidlist);
                    searchMusIntent.putExtra("artwork", artworklist);
                    searchMusIntent.putExtra("index", index);
                    searchMusIntent.putExtra("offset", offset);
                    searchMusIntent.putExtra("search", search);
                } else if (search == 1) {
                    searchMusIntent.setAction("com.pelrovio.music.downloader.action.changed");
                    searchMusIntent.putExtra("title", titlelist);
                    searchMusIntent.putExtra("trackid", trackidlist);
                    searchMusIntent.putExtra("artwork", artworklist);
                    searchMusIntent.putExtra("index", index);
                    searchMusIntent.putExtra("search", search);
                } else if (search == 2) {
                    searchMusIntent.setAction("com.pelrovio.music.downloader.action.changedjamendo");
                    searchMusIntent.putExtra("title", titlelist);
                    searchMusIntent.putExtra("trackid", trackidlist);
                    searchMusIntent.putExtra("artwork", artworklist);
                    searchMusIntent.putExtra("index", index);
                    searchMusIntent.putExtra("search", search);
                }

                getActivity().startService(searchMusIntent);
                getActivity().bindService(searchMusIntent, serviceConnection, 0);
                bindRequested = true;
            }
            else if (trackidlist != null && titlelist != null && internal){
                Intent searchMusIntent = new Intent(getActivity(), gecirtecegine.class);

                searchMusIntent.setAction("com.pelrovio.music.downloader.action.internal");
                searchMusIntent.putExtra("title", titlelist);
                searchMusIntent.putExtra("trackid", trackidlist);
                searchMusIntent.putExtra("index", index);
                searchMusIntent.putExtra("internal", internal);

                getActivity().startService(searchMusIntent);
                getActivity().bindService(searchMusIntent, serviceConnection, 0);
                bindRequested = true;
            }

        }else {
            Intent searchMusIntent = new Intent(getActivity(), gecirtecegine.class);

            getActivity().bindService(searchMusIntent, serviceConnection, 0);
            bindRequested = true;
        }

    }

    private void notbounded(){
        if (trackidlist != null && artworklist != null && titlelist != null && index >= 0 && offset >= 0 && !internal) {
            Intent searchMusIntent = new Intent(getActivity(), gecirtecegine.class);

            if (search == 0) {
                searchMusIntent.setAction("com.pelrovio.music.downloader.action.startforeground");
                searchMusIntent.putExtra("title", titlelist);
                searchMusIntent.putExtra("trackid", trackidlist);
                searchMusIntent.putExtra("artwork", artworklist);
                searchMusIntent.putExtra("index", index);
                searchMusIntent.putExtra("offset", offset);
                searchMusIntent.putExtra("search", search);
            } else if (search == 1) {
                searchMusIntent.setAction("com.pelrovio.music.downloader.action.changed");
                searchMusIntent.putExtra("title", titlelist);
                searchMusIntent.putExtra("trackid", trackidlist);
                searchMusIntent.putExtra("artwork", artworklist);
                searchMusIntent.putExtra("index", index);
                searchMusIntent.putExtra("search", search);
            } else if (search == 2) {
                searchMusIntent.setAction("com.pelrovio.music.downloader.action.changedjamendo");
                searchMusIntent.putExtra("title", titlelist);
                searchMusIntent.putExtra("trackid", trackidlist);
                searchMusIntent.putExtra("artwork", artworklist);
                searchMusIntent.putExtra("index", index);
                searchMusIntent.putExtra("search", search);
            }

            getActivity().startService(searchMusIntent);
            getActivity().bindService(searchMusIntent, serviceConnection, 0);
            bindRequested = true;
        }
        else if (trackidlist != null && titlelist != null && internal){
            Intent searchMusIntent = new Intent(getActivity(), gecirtecegine.class);

            searchMusIntent.setAction("com.pelrovio.music.downloader.action.internal");
            searchMusIntent.putExtra("title", titlelist);
            searchMusIntent.putExtra("trackid", trackidlist);
            searchMusIntent.putExtra("index", index);
            searchMusIntent.putExtra("internal", internal);

            getActivity().startService(searchMusIntent);
            getActivity().bindService(searchMusIntent, serviceConnection, 0);
            bindRequested = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
        if (bindRequested) {
            getActivity().unbindService(serviceConnection);
        }

    }

}
