package com.selnoro.best_friend_tracker.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Own preferences file for the ad state. Ads stay on until a purchase stores the removal.
 */
public class MyAdSharedPreferences {
    private static final String REMOVE_AD = "removeAd";
    private SharedPreferences mSp;

    public MyAdSharedPreferences(Context context) {
        mSp = context.getSharedPreferences("com.selnoro.best_tracker.ad", Context.MODE_PRIVATE);
    }

    public boolean getRemoveAd() {
        return mSp.getBoolean(REMOVE_AD, false);
    }
}
