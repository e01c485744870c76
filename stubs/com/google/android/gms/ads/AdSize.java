/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, which is not rebuilt here): it loads and
 * shows no ads, and lets the app's banner and initialisation code run. See README.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
