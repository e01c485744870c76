/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, which is not rebuilt here): it loads and
 * shows no ads, and lets the app's banner and initialisation code run. See README.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
