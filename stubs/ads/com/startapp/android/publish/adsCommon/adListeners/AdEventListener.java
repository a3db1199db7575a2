/* Stand-in for the ad SDK (an outside ad service, not rebuilt): only the members the app calls. It serves no ad. */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
