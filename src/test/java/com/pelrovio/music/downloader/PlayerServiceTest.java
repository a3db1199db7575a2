/*
 * Drives the player end to end. play launches the app, taps a row of a tab, delivers the start
 * intents to the service bound through AppHost and returns the player fragment. The tests then
 * check playback, queue wrapping and chart paging in the service, the notification's buttons and
 * tap intent, and the downloads tab's internal mode and its recovery after Back. They also cover
 * failing artwork, a ringing call and the download button. Each test waits on service fields,
 * because preparing, paging and downloading finish on other threads or after looper time.
 */
package com.pelrovio.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    gecirtecegine service;

    /** Launches the app, taps a row of a tab and runs the service that the player starts. */
    PlayerFragment play(Class<?> tab, String query, int rows, int row, String action) {
        controller = AppHost.launch();
        activity = controller.get();
        // The pager makes the third tab's fragment only when that page is selected, so the test
        // selects it and waits for three fragments.
        if (tab == LastTabFragment.class) {
            activity.<ViewPager>findViewById(R.id.kilitledigimizi).setCurrentItem(2);
            AppHost.waitFor("downloads tab", () -> activity.getSupportFragmentManager().getFragments().size() == 3);
        }
        ListView list = query == null ? TabsTest.list(activity, tab) : TabsTest.search(activity, tab, query, rows);
        AppHost.waitFor("rows", () -> AppHost.rows(list) == rows);
        // The tap opens the player, which binds to the service and records a start intent.
        TabsTest.tap(activity, list, row);
        service = AppHost.service;
        // The first start's action shows the mode chosen: startforeground for the chart, changed
        // for search, changedjamendo for free music and internal for downloads.
        assertEquals("com.pelrovio.music.downloader.action." + action, shadowOf(AppHost.app()).peekNextStartedService().getAction());
        // No start reaches a service on its own under Robolectric, so the recorded starts are
        // handed to it here.
        AppHost.deliverStarts(service);
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.oynatabilecegimiz);
    }

    void playing() {
        AppHost.waitFor("playing", () -> service.playing);
    }

    View notification(int id) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's RemoteViews are inflated anew on each call, so the views read always
        // reflect the last notification posted.
        return notification.contentView.apply(AppHost.app(), null).findViewById(id);
    }

    @Test
    public void chartRowPlaysInTheServiceAndThePlayerControlsIt() {
        PlayerFragment player = play(MainTabFragment.class, null, 20, 0, "startforeground");
        playing();
        assertEquals(0, service.search);
        assertEquals("Morning Light", player.titleView.getText().toString());
        assertEquals(R.drawable.esleyerek, shadowOf(player.artworkView.getDrawable()).getCreatedFromResId());
        AppHost.waitFor("pause button shown", () -> player.playButton.getVisibility() == View.VISIBLE);
        // A chart track can't be downloaded from the player: the button stays disabled, unlike in
        // mode 2.
        assertFalse(player.downloadButton.isEnabled());
        assertEquals("Morning Light", ((TextView) notification(R.id.sulandirilamaz)).getText().toString());
        // kalcalardaki shows while playing and pauses; layihalardaki replaces it when paused and
        // resumes.
        assertEquals(View.VISIBLE, notification(R.id.kalcalardaki).getVisibility());

        // playButton shows while playing and pauses, and pauseButton shows while paused and
        // resumes.
        player.playButton.performClick();
        assertFalse(service.playing);
        assertEquals(View.VISIBLE, player.pauseButton.getVisibility());
        assertEquals(View.VISIBLE, notification(R.id.layihalardaki).getVisibility());
        player.pauseButton.performClick();
        assertTrue(service.playing);

        player.nextButton.performClick();
        // Each change of track prepares a new source for 100 ms of looper time, so index and
        // playing are awaited together.
        AppHost.waitFor("next", () -> service.index == 1 && service.playing);
        player.prevButton.performClick();
        AppHost.waitFor("prev", () -> service.index == 0 && service.playing);
    }

    @Test
    public void searchQueueWrapsBothWaysAndAFinishedTrackPlaysTheNext() {
        play(SecondTabFragment.class, "love", 4, 0, "changed");
        playing();
        // prev from index 0 wraps to 3, the last of the four search rows; next from 3 wraps back
        // to 0.
        service.prevmusic(1);
        AppHost.waitFor("wrap to the last", () -> service.index == 3 && service.playing);
        service.nextmusic(1);
        AppHost.waitFor("wrap to the first", () -> service.index == 0 && service.playing);
        // Firing the completion listener directly plays the part of the track reaching its end.
        shadowOf(service.mediaPlayer).getOnCompletionListener().onCompletion(service.mediaPlayer);
        AppHost.waitFor("next after completion", () -> service.index == 1 && service.playing);
    }

    @Test
    public void chartFetchesTheNextPageAtTheEndAndWrapsOnAnEmptyPage() {
        play(MainTabFragment.class, null, 20, 18, "startforeground");
        playing();
        // From row 18, one next lands on 19, the last of the 20 loaded, and the service appends
        // the chart page at offset 20, whose six tracks make 26.
        service.nextmusic(0);
        AppHost.waitFor("second page", () -> service.trackidlist.size() == 26 && service.index == 19 && service.playing);
        assertEquals(20, service.offset);
        assertEquals("Last Summer", service.titlelist.get(24));
        // From index 24, next asks for the page at offset 40; it is empty, so the queue keeps 26
        // tracks and playback wraps to 0.
        service.index = 24;
        service.nextmusic(0);
        AppHost.waitFor("wrap after an empty page", () -> service.offset == 40 && service.index == 0 && service.playing);
        assertEquals(26, service.trackidlist.size());
    }

    @Test
    public void downloadsTabPlaysFilesInternallyAndWraps() throws Exception {
        // Two empty files; sorted by path, two.mp3 is row 1.
        File dir = AppHost.downloads("one.mp3", "two.mp3");
        PlayerFragment player = play(LastTabFragment.class, null, 2, 1, "internal");
        playing();
        assertTrue(service.internal);
        assertEquals(new File(dir, "two.mp3").getAbsolutePath(), service.trackidlist.get(1));
        player.nextButton.performClick();
        AppHost.waitFor("wrap to the first", () -> service.index == 0 && service.playing);
        player.prevButton.performClick();
        AppHost.waitFor("wrap to the last", () -> service.index == 1 && service.playing);

        // Back pops the player while the service plays on, and the notification's content intent
        // then opens a new player that binds to the same service.
        activity.onBackPressed();
        controller.newIntent(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
        AppHost.waitFor("player bound again", () -> {
            PlayerFragment again = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.oynatabilecegimiz);
            return again != player && again.service == service;
        });
        PlayerFragment again = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.oynatabilecegimiz);
        assertEquals("two", again.titleView.getText().toString());
        again.nextButton.performClick();
        AppHost.waitFor("next in the new player", () -> "one".equals(again.titleView.getText().toString()));
        // Over a second of looper time lets anything the old player had scheduled run before its
        // title is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The player that Back destroyed no longer follows the service.
        assertEquals("two", player.titleView.getText().toString());

        // The files are deleted while their queue plays: one pass over them, then it stops.
        for (String path : service.trackidlist) {
            new File(path).delete();
            // The shadow media player never reads files, so the registered exception is what makes
            // setting each deleted path as the source fail.
            ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("deleted"));
        }
        again.nextButton.performClick();
        AppHost.waitFor("the pass over the deleted files ends", () -> {
            Object current = service.mediaPlayer;
            for (int i = 0; i < 2; i++) { // a task's result is handed on, and the task it launches runs
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Ends once a whole check leaves mediaPlayer the same object and index is back at 0,
            // so no further track is being tried.
            return current == service.mediaPlayer && service.index == 0;
        });
    }

    @Test
    public void notificationButtonsReachTheServiceItsTapReopensThePlayerAndCloseEndsTheApp() {
        play(SecondTabFragment.class, "love", 4, 1, "changed");
        playing();
        // musir is the notification's next control and vurgulamis its prev; each click records a
        // start that deliverStarts hands on.
        notification(R.id.musir).performClick();
        AppHost.deliverStarts(service);
        AppHost.waitFor("next", () -> service.index == 2 && service.playing);
        notification(R.id.vurgulamis).performClick();
        AppHost.deliverStarts(service);
        AppHost.waitFor("prev", () -> service.index == 1 && service.playing);
        notification(R.id.kalcalardaki).performClick();
        AppHost.deliverStarts(service);
        assertFalse(service.playing);
        notification(R.id.layihalardaki).performClick();
        AppHost.deliverStarts(service);
        assertTrue(service.playing);

        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        // The tap intent carries the ids of the four search tracks, so the player it opens gets
        // the same queue.
        assertEquals(Arrays.asList("1003", "1007", "1017", "1026"), tap.getStringArrayListExtra("trackid"));
        controller.newIntent(tap);
        AppHost.waitFor("player from the service", () -> {
            PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.oynatabilecegimiz);
            return player.getArguments().getBoolean("fromservice") && player.service == service;
        });
        // The reopened player records only its bind, an intent with no action, and index stays 1,
        // so the queue did not restart.
        assertNull(shadowOf(AppHost.app()).getNextStartedService().getAction());
        assertEquals(1, service.index);

        // yazlarin is the close control: the service stops itself and leaves the foreground, its
        // notifications are cleared, and the activity finishes.
        notification(R.id.yazlarin).performClick();
        AppHost.deliverStarts(service);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(AppHost.app().getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        AppHost.waitFor("app closed", activity::isFinishing);

        // After a kill, the system restarts the sticky service with no intent.
        gecirtecegine restarted = Robolectric.buildService(gecirtecegine.class).create().get();
        // A null intent with the retry flag is how the system restarts a sticky service, and the
        // service must accept it and keep START_STICKY.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2));
    }

    /** Offline artwork: every artwork of the queue fails to load, while the audio still does. */
    void nextPlaysThoughTheArtworkFails(int mode) {
        // Waits for the first track's notification so that the URL swap below affects only what
        // follows.
        AppHost.waitFor("first track shown", () -> service.playing && shadowOf(service).getLastForegroundNotification() != null);
        for (int i = 0; i < service.artwork_urllist.size(); i++) {
            // Every artwork URL in the queue now fails, so the next track meets a failing artwork
            // in whatever mode is playing.
            service.artwork_urllist.set(i, "https://api.soundcloud.com/art/0.png");
        }
        String next = service.titlelist.get(service.index + 1);
        service.nextmusic(mode);
        // The notification's title moving on shows that the failed artwork did not stop the change
        // of track.
        AppHost.waitFor("next track shown", () -> next.equals(((TextView) notification(R.id.sulandirilamaz)).getText().toString()));
        assertEquals(next, service.titlelist.get(service.index));
        AppHost.waitFor("playing", () -> service.playing);
    }

    @Test
    public void aTrackWhoseArtworkFailsStillPlaysInEveryMode() {
        play(MainTabFragment.class, null, 20, 0, "startforeground");
        nextPlaysThoughTheArtworkFails(0);
        play(SecondTabFragment.class, "love", 4, 0, "changed");
        nextPlaysThoughTheArtworkFails(1);
        // Stored before play launches again, so the new activity reads them when it builds its
        // tabs.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean("fake", true).putBoolean("sictik", false).commit();
        play(ExtraTabFragment.class, "love", 4, 0, "changedjamendo");
        nextPlaysThoughTheArtworkFails(2);
    }

    @Test
    public void ringingPausesThePlayingTrack() {
        play(SecondTabFragment.class, "love", 4, 0, "changed");
        playing();
        // The shadow telephony manager tells its listeners of the new state at once, so the pause
        // is checked without waiting.
        shadowOf(AppHost.app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.playing);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, notification(R.id.layihalardaki).getVisibility());
    }

    @Test
    public void downloadWritesTheServedBytesOrSaysItFailed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean("fake", true).putBoolean("sictik", false).commit();
        // The download writes to external storage, so the permission is granted first.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayerFragment player = play(ExtraTabFragment.class, "love", 4, 3, "changedjamendo");
        assertTrue(player.downloadButton.isEnabled());
        player.downloadButton.performClick();
        AppHost.waitFor("download", () -> "Succesfully downloaded!".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file sits in the download folder under the track's name with .mp3 added.
        File file = new File(AppHost.downloads(), "Love _ Hate.mp3");
        byte[] served;
        // Fetches the track's audio URL again and compares those bytes with the saved file byte
        // for byte.
        try (java.io.InputStream in = new java.net.URL("https://api.jamendo.com/audio/1026").openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(Arrays.equals(served, Files.readAllBytes(file.toPath())));

        // An id that the server does not serve makes the download fail and show the failure toast.
        service.trackidlist.set(3, "https://api.jamendo.com/audio/9999");
        player.downloadButton.performClick();
        AppHost.waitFor("failure", () -> "Unsuccesful!".equals(ShadowToast.getTextOfLatestToast()));
        // The refused remote config (AesCrypto) then turns the button off, the code's catch path.
        assertFalse(player.downloadButton.isEnabled());

        // A download that the server never answers holds no playback back.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            service.trackidlist.set(3, "http://localhost:" + silent.getLocalPort() + "/audio");
            player.downloadButton.performClick();
            player.nextButton.performClick();
            // From row 3, the last of four, next wraps to index 0 while the download is still
            // blocked.
            AppHost.waitFor("next during the download", () -> service.index == 0 && service.playing);
        }
    }
}
