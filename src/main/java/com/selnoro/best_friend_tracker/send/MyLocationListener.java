/*
 * Gets a single location fix and passes it on: to friends through a GCM push, to the dating server
 * when a post is due, to the local location history and to the map screen. The constructor starts
 * fine-accuracy updates, and onLocationChanged hands the first fix to postPushData and then stops
 * listening. A static reference keeps one listener current, since each new instance unregisters
 * the previous one. AlarmReceiver also calls postPushData directly when the coordinates are
 * already known.
 */
package com.selnoro.best_friend_tracker.send;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationListener implements LocationListener {

	/**
	 * Zero minimum time and distance let the provider report as soon as it has a fix; the listener
	 * stops after the first one anyway.
	 */
	private static final int MIN_UPDATE_DISTANCE = 0;
	private static final long MIN_UPDATE_SECONDS = 0;

	/**
	 * The most recently created listener; it stays set after closeGPS, and the constructor
	 * unregisters it before replacing it.
	 */
	private static MyLocationListener sListener;

	private Context mContext;
	private LocationManager mLocMgr;

	public MyLocationListener(Context context) {
		mLocMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mContext = context;

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setCostAllowed(true);
		criteria.setSpeedRequired(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);

		// an earlier request still waiting for a fix is replaced, not kept beside this one
		if (sListener != null) {
			sListener.closeGPS();
		}
		sListener = this;
		mLocMgr.requestLocationUpdates(MIN_UPDATE_SECONDS, MIN_UPDATE_DISTANCE, criteria, this, null);
	}

	public static String postPushData(Context context, MyOpenHelper mOpenHelper, MySharedPreferences mSp, double lat, double lng) {

		// The coordinates are saved to preferences before anything is sent, so the last position
		// is kept even when no post follows.
		mSp.setMyLat("" + lat);
		mSp.setMyLng("" + lng);

		JSONObject jObj = new JSONObject();
		JSONArray idsArray = new JSONArray();

		// Each stored friend's device ID becomes a recipient of the push.
		ArrayList<FriendData> friendDataArrayList = mOpenHelper.mFriendMethod.getArray();
		for (FriendData data : friendDataArrayList) {
			idsArray.put(data.getDeviceID());
		}

		String nickname = mSp.getNickname();
		String photoPath = mSp.getPhotoPath();

		long createTime = System.currentTimeMillis();

		String token = mSp.getMyDeviceId();
		String oldToken = mSp.getOldToken();

		JSONObject jObjData = new JSONObject();

		try {
			jObjData.put("type", "type_location");
			jObjData.put("name", nickname);
			jObjData.put("photoPath", photoPath);
			jObjData.put("time", createTime);
			jObjData.put("deviceID", token);
			jObjData.put("oldToken", oldToken);
			jObjData.put("lat", lat);
			jObjData.put("lng", lng);
			// oldToken carries the ID that CheckIdTask replaced, alongside the current one in
			// deviceID.
			jObjData.put("notificationID", mSp.getFriendNotificationID());

			jObj.put("registration_ids", idsArray);
			jObj.put("data", jObjData);
		} catch (JSONException ignored) {

		}

		// The push is skipped when there are no friends; the dating post, local storage and map
		// update still run.
		if (mOpenHelper.mFriendMethod.getCount() > 0) {
			new GcmPostTask().execute(jObj.toString());
		}

		long lastPostTime = mSp.getLastPostTime();
		// Seconds since the last successful dating post; for example, 1,900,000 ms elapsed gives
		// 1900, which passes the 1800 check below.
		long timeDiff = (createTime - lastPostTime) / 1000;

		// 只有已完成資料登錄、已超過30分鐘post時間
		if (mSp.getIsFirstSetting() && timeDiff >= 1800) {
			int gender = mSp.getGender();
			int ageRange = mSp.getAgeRange();
			int language = mSp.getLanguage();
			String introduction = mSp.getSelfIntroduction();
			// Gender 0 gets marker color 1, and any other value gets 6.
			int markerColor = (gender == 0) ? 1 : 6;
			int impeachCount = 0;

			// With dating on, an isOpen = 1 record is sent on every due cycle; with it off, isOpen
			// = 0 records are sent until DatingPostTask marks dating as closed.
			if (mSp.getIsOpenDating()) {
				int isOpen = 1;
				DatingData datingData = new DatingData(token, nickname, photoPath, gender, ageRange, language, introduction, lat, lng, markerColor, impeachCount, createTime, isOpen);
				DatingPostTask task = new DatingPostTask(mSp, datingData);
				task.execute();
			} else {
				if (!mSp.getDatingIsClosed()) {
					int isOpen = 0;
					DatingData datingData = new DatingData(token, nickname, photoPath, gender, ageRange, language, introduction, lat, lng, markerColor, impeachCount, createTime, isOpen);
					DatingPostTask task = new DatingPostTask(mSp, datingData);
					task.execute();
				}
			}
		}

		// The user's own positions go into the same location table that friends' locations use,
		// with the last constructor flag set to true.
		LocationData data = new LocationData(token, nickname, createTime, lat, lng, true);
		addMyLocation(mOpenHelper, data);

		// The map screen is notified only while getOnMap() is set, and it receives the new
		// LocationData under KEY_LOCATION_DATA.
		if (mSp.getOnMap()) {
			Intent mapIntent = new Intent();
			mapIntent.setAction("com.selnoro.best_friend_tracker.main_map_update");
			mapIntent.putExtra("KEY_LOCATION_DATA", data);
			context.sendBroadcast(mapIntent);
		}

		mSp.setLsatSendTime(System.currentTimeMillis());

		// Returns the push body even when no push was sent.
		return jObj.toString();
	}

	/**
	 * Keeps the location table at about 300 rows. With 305 rows, removeSize is 5 and the loop
	 * deletes the first six entries from getArray(), indices 0 to 5, leaving 299 before the new
	 * row brings it to 300.
	 */
	private static void addMyLocation(MyOpenHelper mOpenHelper, LocationData data) {

		int maxSize = 300;
		int removeSize = mOpenHelper.mLocationMethod.getCount() - maxSize;

		if (removeSize > 0) {
			ArrayList<LocationData> locationArray = mOpenHelper.mLocationMethod.getArray();
			for (int i = 0; i <= removeSize; i++) {
				LocationData removeData = locationArray.get(i);
				mOpenHelper.mLocationMethod.delete(removeData.getAutoId());
			}
		}

		mOpenHelper.mLocationMethod.add(data);
	}

	@Override
	public void onLocationChanged(Location loc) {
		// A database helper and preferences are created for each fix, because this listener holds
		// only a Context.
		MyOpenHelper mOpenHelper = new MyOpenHelper(mContext);
		MySharedPreferences mSp = new MySharedPreferences(mContext);

		// doing everything in postPushData().
		postPushData(mContext, mOpenHelper, mSp, loc.getLatitude(), loc.getLongitude());

		mOpenHelper.close();
		// Unregistering after the first fix makes each listener one-shot; the next fix comes from
		// a new listener started by a later alarm.
		closeGPS();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void closeGPS() {
		mLocMgr.removeUpdates(MyLocationListener.this);
	}
}
