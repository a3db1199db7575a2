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
		if (mInstance == null || mInstance.activity != activity) {
			mInstance = new FragmentHost(activity);
		}
		return mInstance;
	}

	@Override
	public void showFragment(ArrayList<String> list, ArrayList<String> t, ArrayList<String> art, int pos, int off, boolean search, int searchyapmisti, boolean streaming) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("trackid", list);
		bundle.putStringArrayList("title", t);
		bundle.putStringArrayList("artwork", art);
		bundle.putInt("index", pos);
		bundle.putInt("offset", off);
		bundle.putBoolean("fromservice", search);
		bundle.putInt("search", searchyapmisti);
		bundle.putBoolean("internal", streaming);
		PlayerFragment fragment = PlayerFragment.newInstance();
		fragment.setArguments(bundle);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.oynatabilecegimiz, fragment)
				.addToBackStack(null)
				.commit();
	}
}
