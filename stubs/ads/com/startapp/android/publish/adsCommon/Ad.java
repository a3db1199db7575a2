/* Stand-in for the ad SDK (an outside ad service, not rebuilt): only the members the app calls. It serves no ad. */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
