/*
 * Fetches the nearby-people list off the main thread while a non-cancelable progress dialog covers
 * the screen. The query string passed to execute is appended to the base URL. On success the raw
 * response body is stored in preferences and handed to the activity's dating fragment to redraw
 * its markers; on failure a toast is shown.
 */
package com.selnoro.best_friend_tracker.main.dating;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.MainActivity;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 取得“附近人”
 */

public class DatingGetTask extends AsyncTask<String, Void, String> {

    private MainActivity mMainActivity;
    private ProgressDialog mDialog;
    /**
     * The base URL can be overridden by a system property. Its trailing "?" lets the caller's
     * query be appended directly.
     */
    private final static String URL = System.getProperty("dating.api.url", "https://dating-backend.example/api/Dating") + "?";

    public DatingGetTask(MainActivity activity) {
        mMainActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(mMainActivity);
        mDialog.setTitle(R.string.dialog_title_tips);
        mDialog.setMessage(mMainActivity.mResources.getString(R.string.dialog_message_updating));
        mDialog.setCancelable(false);
        mDialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // On an IOException null is returned, so a failed request is not taken for an empty list.
        // Only the connect time is limited, to 10 s.
        String result = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            // Only the first parameter is used, and it must already be URI-encoded where needed,
            // as the caller does for the nickname.
            HttpGet getRequest = new HttpGet(URL + params[0]);
            HttpResponse getResponse = client.execute(getRequest);
            // The body is returned whatever the HTTP status, so a non-2xx response is still stored
            // and passed on as a result.
            result = EntityUtils.toString(getResponse.getEntity());
        } catch (IOException e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A failed request keeps the earlier stored result and shows an error instead.
        if (result != null) {
            mMainActivity.mSp.setDatingJSON(result);
            mMainActivity.mMainDatingFragment.updateMarker(result, true, true, false);
        } else {
            Toast.makeText(mMainActivity, R.string.toast_error, Toast.LENGTH_SHORT).show();
        }
        // The dialog is closed on both the success and the failure path.
        mDialog.cancel();
        super.onPostExecute(result);
    }
}
