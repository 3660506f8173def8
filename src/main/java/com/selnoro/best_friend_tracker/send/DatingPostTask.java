/*
 * Uploads one DatingData record as JSON in a background HTTP POST and records success in
 * preferences. doInBackground returns the HTTP status, or 500 when the request throws.
 * onPostExecute runs on the UI thread and acts only on a 200.
 */
package com.selnoro.best_friend_tracker.send;

import android.os.AsyncTask;

import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DatingPostTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * The dating.api.url system property overrides the endpoint; without it, the built-in default
	 * is used.
	 */
	private static final String URL = System.getProperty("dating.api.url", "http://tracker-api.example/api/Dating");

	private MySharedPreferences mSp;
	private DatingData mDatingData;

	public DatingPostTask(MySharedPreferences sp, DatingData datingData) {
		mSp = sp;
		mDatingData = datingData;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int statusCode;

		// Gson serializes the whole record, including the isOpen value chosen by postPushData.
		String data = new Gson().toJson(mDatingData);

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(URL);
		// Only the connect timeout of 10 seconds is set; the read timeout stays at the client's
		// default.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

		try {
			postRequest.setHeader("Content-Type", "application/json");
			postRequest.setHeader("Accept", "application/json");

			StringEntity entity = new StringEntity(data, "UTF-8");
			postRequest.setEntity(entity);

			HttpResponse response = httpClient.execute(postRequest);
			StatusLine status = response.getStatusLine();
			statusCode = status.getStatusCode();
		} catch (IOException e) {
			// Network failures become 500, so onPostExecute treats them like any other non-200
			// reply and changes nothing.
			statusCode = 500;
		} finally {
			// Releases the client's connections on every path, including after an exception.
			httpClient.getConnectionManager().shutdown();
		}
		return statusCode;
	}

	@Override
	protected void onPostExecute(Integer statusCode) {
		if (statusCode == 200) {
			// The stamp starts the 30-minute wait that postPushData checks before the next dating
			// post; after a failure it is not updated, so the next cycle tries again.
			mSp.setLastPostTime(System.currentTimeMillis());
			if (!mSp.getIsOpenDating()) {
				// A successful post while dating is switched off marks dating as closed, so later
				// cycles skip the isOpen = 0 record while that flag stays set.
				mSp.setDatingIsClosed(true);
			}
		}
		super.onPostExecute(statusCode);
	}
}
