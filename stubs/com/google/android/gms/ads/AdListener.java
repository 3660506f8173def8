/*
 * Stand-in for Google Mobile Ads' AdListener (ads can't run here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
