/*
 * Adds a query box and a button to the list layout. A click URL-encodes the trimmed text, builds
 * the request with url and loads it through MainTabFragment, whose listing, tap and error toast
 * are reused. parse reads a flat array of track objects whose key names sit in fields, so
 * ExtraTabFragment can point it at another API's keys.
 */
package com.pelrovio.music.downloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search tab: a track search on the chart's API host; the player plays it in mode 1.
 */
public class SecondTabFragment extends MainTabFragment {

    String listKey = "collection", idKey = "id", titleKey = "title", artworkKey = "artwork_url";

    public SecondTabFragment() {
        search = 1;
        // This layout must also hold the aradiklarimizi field and the bulabilecegimiz button that
        // onCreateView looks up.
        layout = R.layout.aramalarimizdan;
    }

    @Override
    void refresh() {
        // Nothing is listed before the first query.
    }

    String url(String query) {
        // query arrives already URL-encoded, so a search for rock & roll is sent as rock+%26+roll.
        return "https://api-v2.soundcloud.com/search/tracks?q=" + query + "&client_id=YOUR_CLIENT_ID&limit=20";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view brings the list and its tap; the query controls are then found in the same
        // view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final EditText query = view.findViewById(R.id.aradiklarimizi);
        view.findViewById(R.id.bulabilecegimiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Each click starts a new request, and each response replaces the rows through
                    // show, in whatever order the responses arrive.
                    load(url(URLEncoder.encode(query.getText().toString().trim(), "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this path is not
                    // expected to run.
                    problem();
                }
            }
        });
        return view;
    }

    @Override
    void parse(JSONObject response, ArrayList<String> ids, ArrayList<String> names, ArrayList<String> arts) throws JSONException {
        JSONArray array = response.getJSONArray(listKey);
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            // getString turns a numeric id into its text, so an id of 1003 is stored as "1003", as
            // the tests' ids show.
            ids.add(track.getString(idKey));
            names.add(track.getString(titleKey));
            arts.add(track.getString(artworkKey));
        }
    }
}
