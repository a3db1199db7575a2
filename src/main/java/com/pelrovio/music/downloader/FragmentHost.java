/*
 * Turns a tab's track lists and play settings into a PlayerFragment. The values go into an
 * argument Bundle under fixed keys, and the fragment goes into the player container with a
 * back-stack entry so that Back returns to the tabs. One instance is cached per activity.
 */
package com.pelrovio.music.downloader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Shows PlayerFragment over the tabs, in dovmesiydi's player container, on the back stack.
 */
public class FragmentHost implements PlayerHost {
	private static FragmentHost mInstance;
	private final FragmentActivity activity;

	private FragmentHost(FragmentActivity activity) {
		this.activity = activity;
	}

	public static FragmentHost getmInstance(FragmentActivity activity) {
		// A different activity replaces the cached instance, so transactions never run through an
		// older activity; the static field still holds the last activity until the next call.
		if (mInstance == null || mInstance.activity != activity) {
			mInstance = new FragmentHost(activity);
		}
		return mInstance;
	}

	@Override
	public void showFragment(ArrayList<String> trackids, ArrayList<String> titles, ArrayList<String> artworks, int index, int offset, boolean fromService, int search, boolean internal) {
		// artworks is null when MainTabFragment's list is internal, and that null is stored under
		// its key as it is.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("trackid", trackids);
		bundle.putStringArrayList("title", titles);
		bundle.putStringArrayList("artwork", artworks);
		bundle.putInt("index", index);
		bundle.putInt("offset", offset);
		bundle.putBoolean("fromservice", fromService);
		bundle.putInt("search", search);
		bundle.putBoolean("internal", internal);
		PlayerFragment fragment = PlayerFragment.newInstance();
		fragment.setArguments(bundle);
		// replace drops any player already in the container, and addToBackStack lets Back pop this
		// one; the downloads test relies on that.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.oynatabilecegimiz, fragment)
				.addToBackStack(null)
				.commit();
	}
}
