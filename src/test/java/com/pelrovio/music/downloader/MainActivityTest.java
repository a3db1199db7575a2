/*
 * Launches MainActivity and checks the first screen: three tabs, a drawer list with a header and
 * four rows, a banner, a stored start time, and twenty chart rows with no dialog. Drives the
 * drawer through its rows, the home button and Back, running the drawer's slide with settle. Also
 * checks the rate dialog that appears when start is set four days back, and that an activity
 * finished before the config thread answers shows no second dialog.
 */
package com.pelrovio.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsAndTheDrawerAndStoresTheStart() {
        MainActivity activity = AppHost.launch().get();
        TabLayout tabs = activity.findViewById(R.id.genclestirdi);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Top 50", tabs.getTabAt(0).getText());
        assertEquals("Search", tabs.getTabAt(1).getText());
        assertEquals("Downloads", tabs.getTabAt(2).getText());
        ListView drawer = activity.findViewById(R.id.akillarindaydi);
        // With a header, the adapter's count includes it, so 4 means the header plus three rows at
        // positions 1 to 3.
        assertEquals(1, drawer.getHeaderViewsCount());
        assertEquals(4, drawer.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.biniciye) instanceof com.startapp.android.publish.ads.banner.Banner);
        // The default 31 is far from any current time in milliseconds, so any other result means
        // launch stored start.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("start", 31) != 31);
        // The chart request runs on Volley threads, so its 20 rows are awaited rather than checked
        // at once.
        AppHost.waitFor("chart rows", () -> AppHost.rows((ListView) activity.findViewById(R.id.sarkilarimizi)) == 20);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerRowsOpenTheirDialogsAndTheMailChooser() {
        MainActivity activity = AppHost.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.toplumcuyu);
        ListView rows = activity.findViewById(R.id.akillarindaydi);
        // The home button opens the drawer, and settle then runs the slide until it is fully open.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer, rows, true);

        // dialogText dismisses each dialog, so the dialog read after the next click is the one
        // that click opened.
        rows.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.bilgilerinizi), dialogText());
        rows.performItemClick(null, 3, 3);
        assertEquals(activity.getString(R.string.hakkimizdaki), dialogText());
        rows.performItemClick(null, 2, 2);
        // The mail row starts a chooser around an ACTION_SENDTO intent and also closes the drawer,
        // which settle awaits.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settle(drawer, rows, false);

        drawer.openDrawer(rows);
        settle(drawer, rows, true);
        // Position 0 is the header, and tapping it closes the drawer.
        rows.performItemClick(null, 0, 0);
        settle(drawer, rows, false);
        drawer.openDrawer(rows);
        settle(drawer, rows, true);
        // Back with the drawer open is consumed: onKeyDown returns true, the drawer closes and the
        // activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(drawer, rows, false);
        assertFalse(activity.isFinishing());
    }

    /** Runs the drawer's slide, which frames would drive on a device, until it is open or closed. */
    private static void settle(DrawerLayout drawer, ListView rows, boolean open) {
        AppHost.waitFor(open ? "drawer open" : "drawer closed", () -> {
            // computeScroll moves the drawer's scroller one step; with waitFor's clock steps, the
            // slide advances until the state matches.
            drawer.computeScroll();
            return drawer.isDrawerOpen(rows) == open;
        });
    }

    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is a TextView, whose text is compared with the string resource.
        String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void refusedConfigBehindTheThreeDayGateShowsTheRateDialogOnce() throws InterruptedException {
        // Four days, 4 * 86400000 ms, before now puts start past the three-day mark, and sictik is
        // stored false.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putLong("start", System.currentTimeMillis() - 4 * 86400000L).putBoolean("sictik", false).commit();
        MainActivity activity = AppHost.launch().get();
        // The dialog comes after a background config attempt, so it is awaited.
        AppHost.waitFor("rate dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getView().findViewById(R.id.asistanlaridirlar) != null);
        // The neutral button stores showed and starts an ACTION_VIEW intent; both are checked
        // next.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.waitFor("showed", () -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showed", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The user leaves before the config thread answers: the finished activity shows no dialog.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("showed", false).commit();
        MainActivity left;
        // Holding the main queue's monitor keeps the config thread from posting its answer until
        // finish has run, so the answer reaches an activity that is already finishing.
        synchronized (Looper.getMainLooper().getQueue()) { // the thread can't hand its answer over until we let go
            left = AppHost.launch().get();
            left.finish();
        }
        // shouldShowPopup is set on the config thread just before it posts, so once it is true the
        // post is moments away.
        AppHost.waitFor("config refused", () -> left.shouldShowPopup);
        Thread.sleep(200); // the thread posts its answer right after
        // Runs the posted answer on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first one, so the finished activity showed none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
