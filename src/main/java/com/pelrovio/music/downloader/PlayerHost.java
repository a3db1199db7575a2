package com.pelrovio.music.downloader;

import java.util.ArrayList;

/**
 * Shows a fragment for the given list of tracks.
 */

public interface PlayerHost {
	public void showFragment(ArrayList<String> list, ArrayList<String> t, ArrayList<String> art, int pos, int off, boolean search, int searchyapmisti, boolean streaming);
}
