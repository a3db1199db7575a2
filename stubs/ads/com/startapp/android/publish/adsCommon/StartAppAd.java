/* Stand-in for the ad SDK (an outside ad service, not rebuilt): only the members the app calls. It serves no ad. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/** An interstitial that never loads: loadAd answers onFailedToReceiveAd, showAd shows nothing. */
public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void enableAutoInterstitial() {
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }

    public static void onBackPressed(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        // Fails at once without making any request, unlike the SDK, which calls back after trying
        // to load.
        listener.onFailedToReceiveAd(this);
    }

    public boolean showAd() {
        return false;
    }
}
