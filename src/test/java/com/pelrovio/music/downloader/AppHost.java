/*
 * Gives the tests one way to launch MainActivity through a launcher intent, with the Picasso
 * provider registered and every media source lasting ten minutes after 100 ms of preparation. It
 * pumps the main looper against a wall-clock deadline while background threads and requests
 * finish. It also seeds the download folder and plays Android's part when the app binds to
 * gecirtecegine or starts it.
 */
package com.pelrovio.music.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Android's part in the tests: launches the app as the launcher does, and runs its service. */
class AppHost {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<MainActivity> launch() {
        // Picasso takes its context from this provider, so it is set up before anything can load
        // artwork.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelrovio.music.downloader.com.squareup.picasso");
        // The audio device: every data source takes 100 ms to prepare and lasts ten minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
        // setup runs the activity through create, start and resume and makes it visible, as a real
        // launch would.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's threads and requests work. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The 15 s budget is real time, because the awaited work runs on other threads that the
        // looper's clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass moves the shadow clock on by 20 ms and runs what became due, so posted
            // delays such as the 100 ms preparation elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after the condition, so a condition that holds on the
            // last pass still succeeds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The real sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The download folder, holding the named (empty) files. */
    static File downloads(String... names) throws IOException {
        // The folder name must match the app's download folder so LastTabFragment lists these
        // files.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music Downloader");
        // mkdirs and createNewFile leave an existing folder or file as they are, so calling this
        // again with no names just returns the folder.
        dir.mkdirs();
        for (String name : names) {
            new File(dir, name).createNewFile();
        }
        return dir;
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Holds the last service made by bindableService; PlayerServiceTest reads it after a tap.
     */
    static gecirtecegine service;

    /** Creates the service and answers the app's bindService with it, as Android would. */
    static gecirtecegine bindableService() {
        service = Robolectric.buildService(gecirtecegine.class).create().get();
        // The binder is taken once with a null intent, and every later bindService for this
        // component receives it.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), gecirtecegine.class), service.onBind(null));
        // onServiceConnected then runs inside bindService itself, so the caller is connected
        // before the call returns.
        shadowOf(app()).setBindServiceCallsOnServiceConnectedDirectly(true);
        return service;
    }

    /**
     * Delivers the start intents that the app sent to the service. Robolectric records each
     * bindService among them too: a bind gives no onStartCommand.
     */
    static void deliverStarts(gecirtecegine service) {
        Intent intent, last = null;
        // Drains every recorded start in order, leaving the record empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Only intents with an action are delivered, and an intent equal to the one just
            // before it is skipped; the first is compared with null, which never matches.
            if (intent.getAction() != null && !intent.filterEquals(last)) {
                service.onStartCommand(intent, 0, 1);
            }
            last = intent;
        }
    }
}
