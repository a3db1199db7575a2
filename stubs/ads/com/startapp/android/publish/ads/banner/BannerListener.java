/* Stand-in for the ad SDK (an outside ad service, not rebuilt): only the members the app calls. It serves no ad. */
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
