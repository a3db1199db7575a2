/*
 * Lists the .mp3 files of the download folder instead of fetching from the network. refresh
 * overrides MainTabFragment's request and reads the folder sorted by path. It passes full paths as
 * ids and file names without the extension as titles to show. internal is set in the constructor,
 * so a tap sends no artworks and the player runs in internal mode.
 */
package com.pelrovio.music.downloader;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The downloads tab: the .mp3 files in the folder that PlayerFragment downloads into, read again
 * whenever the tab is shown; the player plays them in internal mode.
 */
public class LastTabFragment extends MainTabFragment {

    public LastTabFragment() {
        internal = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base onCreate already lists once, but a file downloaded since then appears only on a
        // later resume or tab switch.
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the fragment is attached; getString needs an attached
        // fragment, so the refresh waits.
        if (isVisibleToUser && getActivity() != null) {
            refresh();
        }
    }

    @Override
    void refresh() {
        ArrayList<String> paths = new ArrayList<String>(), names = new ArrayList<String>();
        File[] files = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.hediyelerinizle)).listFiles();
        // listFiles returns null when the folder is missing or can't be read, and the tab then
        // shows an empty list.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith(".mp3")) {
                    paths.add(file.getAbsolutePath());
                    // Cuts the four characters of .mp3, so one.mp3 is listed as one.
                    names.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        // The artwork list can stay empty because internal taps send null in its place.
        show(paths, names, new ArrayList<String>());
    }
}
