/*
 * Registers the device with Google Cloud Messaging in the background, then on the UI thread stores
 * the returned id and asks for a single location fix. When that fix arrives, the coordinates are
 * saved to MainActivity's shared preferences and, depending on the dating flags there, posted
 * through DatingPostTask and possibly used to fetch nearby dating entries. The fix is also added
 * to the local location database, and the friends fragment's timer and markers are refreshed.
 * MainActivity's mSp, mOpenHelper and mMainFriendsFragment must already be set before the first
 * fix arrives.
 */
package com.selnoro.best_friend_tracker.main;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.main.dating.DatingGetTask;
import com.selnoro.best_friend_tracker.send.DatingPostTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class FirstRegisterDeviceIdTask extends AsyncTask<String, Void, String> implements LocationListener{
	
	/**
	 * The minimum distance to receive updates (GPS constant)
	 */
	private static final int MIN_UPDATE_DISTANCE = 0;

	/**
	 * The minimum time to receive updates (GPS constant)
	 */
	private static final long MIN_UPDATE_SECONDS = 0;
	private MainActivity mMainActivity;
	private LocationManager mLocMgr;
	
	public FirstRegisterDeviceIdTask(MainActivity mainActivity) {
		mMainActivity = mainActivity;
		mLocMgr = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String regId = null;
		
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mMainActivity);
			// Blocks until registration returns; on an IOException the error is logged and null is
			// returned, which onPostExecute treats as failure.
			regId = gcm.register("YOUR_GCM_SENDER_ID");
			
		} catch (IOException ex) {
			Log.e(FirstRegisterDeviceIdTask.class.toString(), ex.toString());
		}
		
		return regId;
	}
	
	@Override
	protected void onPostExecute(String regId) {
		// A null id means registration failed, so nothing is stored and no location is requested.
		if (regId != null) {
			mMainActivity.mSp.setMyDeviceId(regId);
			
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			criteria.setCostAllowed(true);
			criteria.setSpeedRequired(false);
			criteria.setBearingRequired(false);
			criteria.setAltitudeRequired(false);

			// Zero time and distance ask for the first available fix; the null looper ties
			// callbacks to the calling thread, which here is the UI thread.
			mLocMgr.requestLocationUpdates(MIN_UPDATE_SECONDS, MIN_UPDATE_DISTANCE, criteria, this, null);
		}
		
		super.onPostExecute(regId);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		record(location.getLatitude(), location.getLongitude());
		
		// Updates are removed after the first fix, so a fix is normally recorded once for each
		// execution of this task.
		mLocMgr.removeUpdates(this);
	}
	
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	private void record(double lat, double lng) {
		mMainActivity.mSp.setMyLat(lat + "");
		mMainActivity.mSp.setMyLng(lng + "");
		
		String nickname = mMainActivity.mSp.getNickname();
		String photoPath = mMainActivity.mSp.getPhotoPath();
		long nowTime = System.currentTimeMillis();
		String deviceId = mMainActivity.mSp.getMyDeviceId();
		int gender = mMainActivity.mSp.getGender();
		int ageRange = mMainActivity.mSp.getAgeRange();
		int language = mMainActivity.mSp.getLanguage();
		String selfIntroduction = mMainActivity.mSp.getSelfIntroduction();
		// Gender 0 uses mark icon 1; every other gender value uses 6.
		int markIcon = (gender == 0) ? 1 : 6;
		
		// Open dating posts the entry with a final argument of 1 and then queries nearby entries;
		// otherwise, unless dating is closed, it posts with 0; when closed, nothing is posted.
		if (mMainActivity.mSp.getIsOpenDating()) {
			DatingData dating = new DatingData(deviceId, nickname, photoPath, gender, ageRange, language, selfIntroduction, lat, lng, markIcon, 0, nowTime, 1);
			DatingPostTask task = new DatingPostTask(mMainActivity.mSp, dating);
			task.execute();
			
			// 取datingData
			String urlString = "Lat=" + lat + "&Lng=" + lng + "&NowTime=" + nowTime + "&Gender=2&AgeRange="
					+ 5 + "&Language=" + 5 + "&Nickname=";

			// The query sends this fix and time with fixed Gender=2, AgeRange=5, Language=5 and an
			// empty Nickname.
			DatingGetTask datingGetTask = new DatingGetTask(mMainActivity);
			datingGetTask.execute(urlString);
		}
		else if (!mMainActivity.mSp.getDatingIsClosed()){
			DatingData dating = new DatingData(deviceId, nickname, photoPath, gender, ageRange, language, selfIntroduction, lat, lng, markIcon, 0, nowTime, 0);
			DatingPostTask task = new DatingPostTask(mMainActivity.mSp, dating);
			task.execute();
		}
		
		// 存入本地資料庫
		LocationData data = new LocationData(
				deviceId, nickname, nowTime, lat, lng, true);
		// The fix is stored locally in every dating state, flagged true.
		mMainActivity.mOpenHelper.mLocationMethod.add(data);

		mMainActivity.mMainFriendsFragment.setUpdateTimerContent();
		mMainActivity.mMainFriendsFragment.updateMarker(false);
	}
}
