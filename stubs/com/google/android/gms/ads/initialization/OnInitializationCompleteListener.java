/*
 * Stand-in for Google Mobile Ads' initialization listener: see MobileAds. It is never called.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
