/*
 * Keeps three parallel lists of ids, titles and artwork URLs, which an ArrayAdapter shows by
 * title. A Volley JSON request fills them: parse splits the response into fresh lists, and show
 * copies those in. Subclasses change the URL, the parsing, the layout, the search mode and
 * internal. A row tap hands copies of the lists and the tapped index to FragmentHost. refresh runs
 * in onCreate, before any view exists, so show must cope with a null adapter.
 */
package com.pelrovio.music.downloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chart tab: the first chart page, the one gecirtecegine pages on from (offset 0). The other
 * tabs share its list, its request and its tap, which hands the list to the player.
 */
public class MainTabFragment extends Fragment {

    /**
     * These lists stay the same objects for the fragment's life because the adapter holds titles;
     * they are cleared and refilled, never replaced, and index i in each belongs to the same
     * track.
     */
    final ArrayList<String> trackids = new ArrayList<String>();
    final ArrayList<String> titles = new ArrayList<String>();
    final ArrayList<String> artworks = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    RequestQueue queue;
    /**
     * Mode passed to the player: 0 here, 1 in SecondTabFragment and 2 in ExtraTabFragment.
     */
    int search = 0;
    /**
     * When true, the ids are file paths and the tap sends null in place of the artworks.
     */
    boolean internal = false;
    /**
     * Inflated by onCreateView; it must hold the ListView sarkilarimizi, and subclasses swap it
     * for their own layout.
     */
    int layout = R.layout.listelerimizden;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh();
    }

    void refresh() {
        // Always offset 0 and limit 20, the 20 rows the start test waits for.
        load("https://api-v2.soundcloud.com/charts?kind=top&genre=soundcloud%3Agenres%3Aall-music&client_id=YOUR_CLIENT_ID&limit=20&offset=0");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        ListView list = view.findViewById(R.id.sarkilarimizi);
        // The adapter reads titles directly, so show's in-place refill plus notifyDataSetChanged
        // updates the rows.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies are passed so a later refresh of this tab can't alter the queue the
                // player got; offset is 0 and fromService false because a tap always starts a new
                // queue at the tapped row.
                FragmentHost.getmInstance(getActivity()).showFragment(new ArrayList<String>(trackids), new ArrayList<String>(titles),
                        internal ? null : new ArrayList<String>(artworks), i, 0, false, search, internal);
            }
        });
        return view;
    }

    void load(String url) {
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing into fresh lists means a JSONException partway through leaves
                        // the shown rows untouched instead of half replaced.
                        ArrayList<String> ids = new ArrayList<String>(), names = new ArrayList<String>(), arts = new ArrayList<String>();
                        try {
                            parse(response, ids, names, arts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            problem();
                            return;
                        }
                        show(ids, names, arts);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                problem();
            }
        });
        // The queue is made on the first load from the application; getActivity is dereferenced
        // here, so load must run while the fragment is attached.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity().getApplication());
        }
        queue.add(request);
    }

    void parse(JSONObject response, ArrayList<String> ids, ArrayList<String> names, ArrayList<String> arts) throws JSONException {
        // A missing key or a non-object entry makes a get call throw, and onResponse then drops
        // the whole page and shows the problem toast.
        JSONArray array = response.getJSONArray("collection");
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i).getJSONObject("track");
            String uri = track.getString("uri");
            // Keeps the text after the last slash: a uri ending in /tracks/42 gives 42, and a uri
            // with no slash is kept whole because lastIndexOf returns -1.
            ids.add(uri.substring(uri.lastIndexOf("/") + 1).trim());
            names.add(track.getString("title"));
            arts.add(track.getString("artwork_url"));
        }
    }

    void show(ArrayList<String> ids, ArrayList<String> names, ArrayList<String> arts) {
        trackids.clear();
        trackids.addAll(ids);
        titles.clear();
        titles.addAll(names);
        artworks.clear();
        artworks.addAll(arts);
        // adapter is null when a response lands before onCreateView; the lists are still filled,
        // and the adapter created later shows them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void problem() {
        // A response can arrive after the fragment has been detached, and then no toast is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "A problem occurred!", Toast.LENGTH_SHORT).show();
        }
    }
}
