/*
 * Stand-in for Google Mobile Ads, which is not served and is not rebuilt here: no ad is ever
 * requested, loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
