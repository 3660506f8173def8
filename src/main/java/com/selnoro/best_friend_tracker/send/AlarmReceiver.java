/*
 * Keeps a repeating location-sharing cycle going by chaining one-shot alarms. Each ACTION_ALARM or
 * boot broadcast reads the chosen interval from preferences and arms the next alarm. When the
 * network is up, it then either posts the coordinates carried in the intent through
 * MyLocationListener.postPushData or starts a MyLocationListener to get a fix. The two
 * sendLocation helpers fire the same action on demand, so an immediate send also restarts the
 * schedule from the current moment.
 */
package com.selnoro.best_friend_tracker.send;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_ALARM = "com.selnoro.best_friend_tracker.alarm";
	public static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	/**
	 * Extra keys for coordinates; whether they are present decides if onReceive posts directly or
	 * asks for a new fix.
	 */
	private static final String KEY_LAT = "KEY_LAT";
	private static final String KEY_LNG = "KEY_LNG";

	private MySharedPreferences mSp;

	/**
	 * With no extras attached, onReceive takes the branch that requests a new location fix.
	 */
	public static void sendLocation(Context context) {
		Intent alarmIntent = new Intent();
		alarmIntent.setAction(ACTION_ALARM);
		context.sendBroadcast(alarmIntent);
	}

	public static void sendLocation(Context context, Location location) {
		Intent alarmIntent = new Intent();
		alarmIntent.setAction(ACTION_ALARM);
		alarmIntent.putExtra(KEY_LAT, location.getLatitude());
		alarmIntent.putExtra(KEY_LNG, location.getLongitude());
		context.sendBroadcast(alarmIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		mSp = new MySharedPreferences(context);

		// Index of the sharing-interval setting: 0 means off, and 1 to 8 map to the delays below.
		int shareTimeItem = mSp.getShareTimeItem();

		long triggerAtTime = SystemClock.elapsedRealtime();

		// sharing turned off: no further alarms are scheduled
		if (shareTimeItem != 0) {
			// Turns the index into a delay from now; for example, item 4 adds 900000 ms, which is
			// 15 minutes. An index above 8 adds nothing, so the alarm is due at once.
			switch (shareTimeItem) {
				case 1:
					triggerAtTime += 30000;
					break;
				case 2:
					triggerAtTime += 120000;
					break;
				case 3:
					triggerAtTime += 300000;
					break;
				case 4:
					triggerAtTime += 900000;
					break;
				case 5:
					triggerAtTime += 1800000;
					break;
				case 6:
					triggerAtTime += 3600000;
					break;
				case 7:
					triggerAtTime += 21600000;
					break;
				case 8:
					triggerAtTime += 86400000;
					break;
				default:
					break;
			}

			if (intent.getAction().equals(ACTION_ALARM)) {
				// The next alarm is armed before any send, so the cycle continues even when the
				// network check fails.
				nextAlarm(context, triggerAtTime);
				if (CommonUtils.checkNetwork(context) && shareTimeItem != 0) {
					if (intent.hasExtra(KEY_LAT)) {
						double lat = intent.getDoubleExtra(KEY_LAT, 0);
						double lng = intent.getDoubleExtra(KEY_LNG, 0);
						// A helper is opened only for this post and closed right after it.
						MyOpenHelper openHelper = new MyOpenHelper(context);
						MyLocationListener.postPushData(context, openHelper, mSp, lat, lng);
						openHelper.close();
					} else {
						new MyLocationListener(context);
					}
				}
			} else if (intent.getAction().equals(ACTION_BOOT)) {
				nextAlarm(context, triggerAtTime);
				if (CommonUtils.checkNetwork(context) && shareTimeItem != 0) {
					new MyLocationListener(context);
				}
			}
		}
	}

	private void nextAlarm(Context context, long triggerAtTime) {
		Intent alarmIntent = new Intent();
		alarmIntent.setAction(ACTION_ALARM);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same action, request code 0 and FLAG_UPDATE_CURRENT yield the same PendingIntent
		// each time, so set() replaces any pending alarm instead of adding a second one.
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME counts from boot, matching SystemClock.elapsedRealtime() above, and
		// does not wake a sleeping device.
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, alarmPendingIntent);
	}
}
