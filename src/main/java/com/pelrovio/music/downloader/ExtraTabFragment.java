package com.pelrovio.music.downloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The free-music tab (4-tab mode only): a Jamendo track search. The audio URL is the track id,
 * which the player plays and downloads as it is, in mode 2.
 */
public class ExtraTabFragment extends SecondTabFragment {

    public ExtraTabFragment() {
        search = 2;
    }

    @Override
    String url(String query) {
        return "https://api.jamendo.com/v3.0/tracks/?client_id=YOUR_CLIENT_ID&format=json&limit=20&search=" + query;
    }

    @Override
    void parse(JSONObject response, ArrayList<String> ids, ArrayList<String> names, ArrayList<String> arts) throws JSONException {
        JSONArray array = response.getJSONArray("results");
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            ids.add(track.getString("audio"));
            names.add(track.getString("name"));
            arts.add(track.getString("image"));
        }
    }
}
