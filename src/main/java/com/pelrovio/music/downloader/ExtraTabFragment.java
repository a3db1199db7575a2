/*
 * Reuses SecondTabFragment's query box, parser and tap, changing only the search mode to 2, the
 * JSON keys that parse reads and the request URL built from the already-encoded query.
 */
package com.pelrovio.music.downloader;

/**
 * The free-music tab (4-tab mode only): a Jamendo track search. The audio URL is the track id,
 * which the player plays and downloads as it is, in mode 2.
 */
public class ExtraTabFragment extends SecondTabFragment {

    public ExtraTabFragment() {
        search = 2;
        listKey = "results";
        // Each row's id is the track's audio value, which the tap hands to the player as the track
        // id.
        idKey = "audio";
        titleKey = "name";
        artworkKey = "image";
    }

    @Override
    String url(String query) {
        return "https://api.jamendo.com/v3.0/tracks/?client_id=YOUR_CLIENT_ID&format=json&limit=20&search=" + query;
    }
}
