/*
 * Stand-in for Google Mobile Ads' InterstitialAd (ads can't run here): an ad network that never
 * fills. Each request is counted and answered with ERROR_CODE_NO_FILL, so nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /** Ad requests made in this process, so a run can see whether the app asked for an ad. */
    public static int sRequestCount = 0;

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        sRequestCount++;
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
