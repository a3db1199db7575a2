/*
 * Runs the app under Robolectric as a standalone program: main runs this class's one test through
 * JUnitCore, prints any failure traces and exits with 0 on success or 1 otherwise. The test prints
 * the tab titles, then the chart rows once they load, and saves the screen. It then taps the first
 * chart row with TabsTest's helpers and delivers the service's starts. Once the service plays and
 * the player's button shows, it prints the player's title and download state and saves the screen
 * again.
 */
package com.pelrovio.music.downloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the launcher does: the host's part only (Picasso's
 * provider, the audio device, the service that the player starts and binds). Prints what the
 * screen shows and saves it as target/start.png (the chart) and target/start-player.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        MainActivity activity = AppHost.launch().get();
        TabLayout tabs = activity.findViewById(R.id.genclestirdi);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        System.out.println("tabs:" + titles);
        ListView chart = TabsTest.list(activity, MainTabFragment.class);
        AppHost.waitFor("the chart", () -> AppHost.rows(chart) > 0);
        for (int i = 0; i < AppHost.rows(chart); i++) System.out.println("  " + (i + 1) + ". " + chart.getAdapter().getItem(i));
        save(activity, "target/start.png");

        TabsTest.tap(activity, chart, 0);
        AppHost.deliverStarts(AppHost.service);
        AppHost.waitFor("playing", () -> AppHost.service.playing);
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.oynatabilecegimiz);
        AppHost.waitFor("the player", () -> player.playButton.getVisibility() == View.VISIBLE);
        System.out.println("player: " + player.titleView.getText() + " (playing, Pause shown; download "
                + (player.downloadButton.isEnabled() ? "on" : "off") + ")");
        save(activity, "target/start-player.png");
    }

    static void save(MainActivity activity, String file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view, which must already be laid out, because a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because the class runs in native graphics mode.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the file fails unless the
        // target folder exists.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
