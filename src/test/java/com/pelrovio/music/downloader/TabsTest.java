/*
 * Robolectric tests that launch MainActivity through AppHost, open one tab, wait until its
 * ListView fills, then tap a row and check the Bundle that the player fragment is shown with. The
 * static helpers build on each other: tab finds a live fragment by its exact class, list takes
 * that tab's rows, search switches the page and runs a query, and tap clicks a row and steps the
 * main looper until the player's view exists. Start reuses list and tap, so the checks in tap also
 * hold for its run.
 */
package com.pelrovio.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Matches the exact runtime class, so a subclass never counts; a missing tab fails the test
     * with an AssertionError naming the class.
     */
    static Fragment tab(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ListView list(MainActivity activity, Class<?> type) {
        // Works only once the tab's view exists, because getView() is null before that; callers
        // wait for the view first when the page may not be built yet.
        return tab(activity, type).getView().findViewById(R.id.sarkilarimizi);
    }

    /** Taps a row and returns the arguments of the player that it shows. */
    static Bundle tap(MainActivity activity, ListView list, int row) {
        AppHost.bindableService();
        list.performItemClick(null, row, row);
        Fragment player;
        // Task by task, so that the player is seen as it is first shown.
        while ((player = activity.getSupportFragmentManager().findFragmentById(R.id.oynatabilecegimiz)) == null || player.getView() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Bundle args = player.getArguments();
        // Every tap must start a fresh play of that row: not resumed from the service, index equal
        // to the row, and offset zero.
        assertFalse(args.getBoolean("fromservice"));
        assertEquals(row, args.getInt("index"));
        assertEquals(0, args.getInt("offset"));
        return args;
    }

    static ListView search(MainActivity activity, Class<?> type, String query, int expected) {
        ((ViewPager) activity.findViewById(R.id.kilitledigimizi)).setCurrentItem(type == ExtraTabFragment.class ? 0 : 1);
        // The pager may not have built this page's view yet, so the tab is polled until its view
        // appears.
        AppHost.waitFor("search tab", () -> tab(activity, type).getView() != null);
        ((EditText) tab(activity, type).getView().findViewById(R.id.aradiklarimizi)).setText(query);
        tab(activity, type).getView().findViewById(R.id.bulabilecegimiz).performClick();
        ListView list = list(activity, type);
        // Waits for exactly the expected count, so any other number of rows keeps it waiting.
        AppHost.waitFor("search rows", () -> AppHost.rows(list) == expected);
        return list;
    }

    @Test
    public void chartTabListsTheFirstPageAndPlaysTheTappedRowInMode0() {
        MainActivity activity = AppHost.launch().get();
        ListView list = list(activity, MainTabFragment.class);
        AppHost.waitFor("chart rows", () -> AppHost.rows(list) == 20);
        assertEquals("Morning Light", list.getAdapter().getItem(0));
        Bundle args = tap(activity, list, 2);
        assertEquals(0, args.getInt("search"));
        assertEquals("1003", args.getStringArrayList("trackid").get(2));
        assertEquals("Summer Love", args.getStringArrayList("title").get(2));
        assertEquals("https://api-v2.soundcloud.com/art/1003.png", args.getStringArrayList("artwork").get(2));
        // A track without artwork is carried as the string "null", not as a null entry, while row
        // 2 carries its URL.
        assertEquals("null", args.getStringArrayList("artwork").get(0));
    }

    @Test
    public void searchTabListsMatchingTracksAndPlaysInMode1() {
        MainActivity activity = AppHost.launch().get();
        ListView list = search(activity, SecondTabFragment.class, "LOVE", 4);
        assertEquals("Love Letters", list.getAdapter().getItem(1));
        Bundle args = tap(activity, list, 1);
        assertEquals(1, args.getInt("search"));
        assertEquals(Arrays.asList("1003", "1007", "1017", "1026"), args.getStringArrayList("trackid"));
    }

    @Test
    public void freeMusicTabIsTheFirstOfFourAndPlaysAudioUrlsInMode2() {
        // Written and committed before launch so the activity reads them at startup; these values
        // give the four-tab layout with ExtraTabFragment on page 0.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean("fake", true).putBoolean("sictik", false).commit();
        MainActivity activity = AppHost.launch().get();
        ListView list = search(activity, ExtraTabFragment.class, "love", 4);
        Bundle args = tap(activity, list, 3);
        assertEquals(2, args.getInt("search"));
        assertEquals("Love / Hate", args.getStringArrayList("title").get(3));
        // In this mode the trackid list carries each result's audio URL instead of an id.
        assertEquals("https://api.jamendo.com/audio/1026", args.getStringArrayList("trackid").get(3));
    }

    @Test
    public void downloadsTabListsTheMp3FilesEachTimeItIsShownAndPlaysThemInternally() throws Exception {
        // Only the two .mp3 files become rows, listed by name without the extension, so a comes
        // first although b was created first.
        File dir = AppHost.downloads("b.mp3", "a.mp3", "notes.txt");
        MainActivity activity = AppHost.launch().get();
        ViewPager pager = activity.findViewById(R.id.kilitledigimizi);
        pager.setCurrentItem(2);
        AppHost.waitFor("downloads", () -> tab(activity, LastTabFragment.class).getView() != null);
        ListView list = list(activity, LastTabFragment.class);
        assertEquals(2, AppHost.rows(list));
        assertEquals("a", list.getAdapter().getItem(0));
        AppHost.downloads("c.mp3");
        // Leaving the page and coming back makes the tab read the folder again, which picks up
        // c.mp3.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        AppHost.waitFor("a third file", () -> AppHost.rows(list) == 3);
        Bundle args = tap(activity, list, 1);
        // Row 1 is b.mp3 once a, b and c are sorted; downloads are played from their absolute path
        // and have no artwork list.
        assertEquals(new File(dir, "b.mp3").getAbsolutePath(), args.getStringArrayList("trackid").get(1));
        assertNull(args.getStringArrayList("artwork"));
        assertEquals(true, args.getBoolean("internal"));
    }
}
