/* Stand-in for the ad SDK (an outside ad service, not rebuilt): only the members the app calls. It serves no ad. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner view: it stays empty, and tells its listener that no ad came. */
public class Banner extends FrameLayout {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerListener(BannerListener listener) {
        // Reports failure as soon as the listener is set, unlike the SDK, which calls back only
        // after trying to load an ad.
        listener.onFailedToReceiveAd(this);
    }
}
