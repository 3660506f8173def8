package com.selnoro.best_friend_tracker.send;

import android.os.AsyncTask;

import com.selnoro.best_friend_tracker.tool.MyTools;

import org.json.JSONObject;

/**
 * Posts a push message (a JSON string with registration_ids and data) to the GCM send endpoint.
 */
public class GcmPostTask extends AsyncTask<String, Void, JSONObject> {

	public static final String URL = System.getProperty("gcm.send.url", "https://android.googleapis.com/gcm/send");

	@Override
	protected JSONObject doInBackground(String... params) {
		return MyTools.postHttpToGcm(URL, params[0]);
	}
}
