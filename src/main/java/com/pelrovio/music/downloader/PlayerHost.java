package com.pelrovio.music.downloader;

import java.util.ArrayList;

/**
 * Shows a fragment for the given list of tracks.
 */

public interface PlayerHost {
	public void showFragment(ArrayList<String> trackids, ArrayList<String> titles, ArrayList<String> artworks, int index, int offset, boolean fromService, int search, boolean internal);
}
