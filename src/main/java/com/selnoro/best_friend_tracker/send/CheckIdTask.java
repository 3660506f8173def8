/*
 * Checks in the background whether the stored GCM registration ID still works, and registers again
 * when it does not. The constructor builds a request addressed to the stored ID alone.
 * doInBackground posts it to the same endpoint GcmPostTask uses. Any "error" text in the reply
 * moves the current ID into the old-token slot and stores a newly registered ID.
 */
package com.selnoro.best_friend_tracker.send;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.selnoro.best_friend_tracker.tool.MyTools;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckIdTask extends AsyncTask<String, Void, Void> {

	private Context mContext;
	private MySharedPreferences mSp;
	private JSONObject mJObj;

	public CheckIdTask(Context context, MySharedPreferences sp) {
		mContext = context;
		mSp = sp;

		mJObj = new JSONObject();
		JSONArray idsArray = new JSONArray();
		idsArray.put(mSp.getMyDeviceId());

		try {
			mJObj.put("registration_ids", idsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		// The execute parameters are ignored, because the request body was built in the
		// constructor.
		JSONObject resultObj = MyTools.postHttpToGcm(GcmPostTask.URL, mJObj.toString());
		if (resultObj != null) {
			// Any occurrence of "error" anywhere in the serialized reply counts as a failure; a
			// null result leaves the stored ID unchanged.
			if (resultObj.toString().indexOf("error") != -1) {
				try {
					// The previous ID becomes the old token, which postPushData sends as oldToken
					// in every location payload.
					mSp.setOldToken(mSp.getMyDeviceId());
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
					// register() blocks on the network, so it must run here off the UI thread; on
					// IOException the device ID stays the same but has already been copied into
					// the old token.
					String regId = gcm.register("YOUR_GCM_SENDER_ID");
					mSp.setMyDeviceId(regId);
				} catch (IOException e) {
					Log.e(CheckIdTask.class.toString(), e.toString());
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
	}
}
