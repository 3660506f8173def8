/*
 * Registers the device with Google Cloud Messaging on a background thread while a non-cancelable
 * progress dialog is shown, and saves the returned registration id in preferences. onPreExecute
 * shows the dialog, doInBackground registers and stores the id, and onPostExecute closes the
 * dialog.
 */
package com.selnoro.best_friend_tracker.push;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmTask extends AsyncTask<Void, Void, String> {
    private ProgressDialog  mDialog;
    private Context         mContext;
    private MySharedPreferences mSp;

    public GcmTask(Context context, MySharedPreferences sp) {
        mDialog = new ProgressDialog(context);

        mContext = context;
        mSp = sp;
    }

    @Override
    protected void onPreExecute() {

        mDialog = new ProgressDialog(mContext);
        mDialog.setTitle(R.string.dialog_title_tips);
        mDialog.setMessage(mContext.getResources().getString(R.string.dialog_message_loading));
        mDialog.setCancelable(false);
        mDialog.show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String msg = null;
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

            final String SENDER_ID = "YOUR_GCM_SENDER_ID";
            // register blocks on the network, which is why it runs here; on IOException msg stays
            // null and nothing is saved.
            msg = gcm.register(SENDER_ID);
            mSp.setMyDeviceId(msg);
        } catch (IOException e) {
            Log.e(GcmTask.class.toString(), e.toString());
        }
        return msg;
    }

    @Override
    protected void onPostExecute(String msg) {
        // The dialog closes whether registration succeeded or failed.
        mDialog.cancel();
        super.onPostExecute(msg);
    }
}
