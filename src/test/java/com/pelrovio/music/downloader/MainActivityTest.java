package com.pelrovio.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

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
        assertEquals(1, drawer.getHeaderViewsCount());
        assertEquals(4, drawer.getAdapter().getCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("start", 31) != 31);
        AppHost.waitFor("chart rows", () -> AppHost.rows((ListView) activity.findViewById(R.id.sarkilarimizi)) == 20);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
