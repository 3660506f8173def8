/*
 * Uploads a profile photo to Azure blob storage in the background while a progress dialog that
 * cannot be cancelled covers the activity. The bitmap is first written to a cache file. That file
 * is then sent as a block blob named after the photo name stored in preferences, and on success
 * the photo URL is saved back to preferences. Whatever the outcome, onPostExecute closes the
 * dialog, sets SettingActivity.RESULT_UPDATE_PHOTO on the activity and finishes it. The task
 * therefore has to run from the activity that should close once the upload ends.
 */
package com.selnoro.best_friend_tracker.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileInputStream;

public class UploadPhotoTask extends AsyncTask<Void, Void, Boolean> {


    private String mCloudFileName;
    private Activity mActivity;
    private ProgressDialog mDialog;
    private Bitmap mUploadBitmap;
    private MySharedPreferences mSp;
    /**
     * SettingCommonFragment looks up this same name in the cache directory to show the local photo
     * before falling back to the remote copy.
     */
    public static final String LOCAL_CROP_NAME = "crop.jpg";

    /**
     * Used only when the azure.storage.connection system property is not set.
     */
    private static final String storageConnectionString = "DefaultEndpointsProtocol=http;"
            + "AccountName=YOUR_ACCOUNT_NAME;"
            + "AccountKey=YOUR_ACCOUNT_KEY";

    public UploadPhotoTask(Activity activity, MySharedPreferences sp, Bitmap uploadBitmap) {
        mActivity = activity;
        mSp = sp;
        // The blob name is read once, here, so a later change to the stored photo name does not
        // affect an upload already under way.
        mCloudFileName = sp.getPhotoName();
        mUploadBitmap = uploadBitmap;
    }

    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setTitle(R.string.dialog_title_tips);
        mDialog.setMessage(mActivity.getResources().getString(
                R.string.dialog_message_uploading));
        // Because the dialog cannot be cancelled, it stays on screen until onPostExecute cancels
        // it.
        mDialog.setCancelable(false);
        mDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean status = false;
        try {
            File uploadFile = CommonUtils.bitmapToCacheFile(mUploadBitmap, mActivity, LOCAL_CROP_NAME);

            CloudStorageAccount storageAccount = CloudStorageAccount
                    .parse(System.getProperty("azure.storage.connection", storageConnectionString));
            CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
            CloudBlobContainer container = blobClient
                    .getContainerReference("photo");
            // Creates the photo container if it is missing, so the first upload does not depend on
            // the container already existing.
            container.createIfNotExists();
            CloudBlockBlob blockBlob = container
                    .getBlockBlobReference(mCloudFileName);
            FileInputStream in = new FileInputStream(uploadFile);
            // The stream is closed in finally, so it is closed even when upload throws.
            try {
                blockBlob.upload(in, uploadFile.length());
            } finally {
                in.close();
            }
            // The stored URL is the photo.url property (or the default base) followed by the blob
            // name, so a blob named a.jpg is saved as base plus a.jpg. This line is reached only
            // after upload returns normally.
            mSp.setPhotoPath(System.getProperty("photo.url", "https://photo-storage.example/photo/")
                    + mCloudFileName);
            status = true;
        } catch (Exception ex) {
        }
        // Any exception from writing the cache file, parsing the connection string or uploading
        // leaves status false, and onPostExecute reports that with an error toast.
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        if (!status) {
            Toast.makeText(mActivity, R.string.toast_error, Toast.LENGTH_SHORT)
                    .show();
        }
        mDialog.cancel();
        // The result is set whether or not the upload worked, so the caller refreshes its photo
        // view in both cases.
        mActivity.setResult(SettingActivity.RESULT_UPDATE_PHOTO);
        mActivity.finish();
        super.onPostExecute(status);
    }
}
