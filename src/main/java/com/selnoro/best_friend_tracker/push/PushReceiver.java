package com.selnoro.best_friend_tracker.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to MyPushService while holding a wake lock, which
 * MyPushService releases through completeWakefulIntent.
 */
public class PushReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), MyPushService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
