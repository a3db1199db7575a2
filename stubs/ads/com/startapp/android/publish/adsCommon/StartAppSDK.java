/* Stand-in for the ad SDK (an outside ad service, not rebuilt): only the members the app calls. It serves no ad. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /**
     * Ignores its arguments and starts nothing, unlike the SDK's initialisation.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
