/*
 * Uploads one bitmap in the background. onPreExecute shows a blocking progress dialog on the UI
 * thread. doInBackground writes the bitmap to a cache file and uploads it as a block blob to the
 * "picture" container, named by the creation time in milliseconds. onPostExecute reports back to
 * the activity: on success it sets a result carrying PICTURE_TITLE followed by the blob name, and
 * on failure it shows a toast. Either way it dismisses the dialog and finishes the activity.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileInputStream;

public class PictureUploadTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Can be overridden with the picture.url system property; nothing in this class reads it.
     */
    public static final String PICTURE_DOMAIN = System.getProperty("picture.url", "https://picturestore.example/picture/");
    /**
     * Prefix for the chat message, so a blob named 1234.jpg is reported as
     * "Picture:Image200:1234.jpg".
     */
    public static final String PICTURE_TITLE = "Picture:Image200:";
    private static final String LOCAL_PICTURE_NAME = "picture.jpg";
    /**
     * Used only when the azure.storage.connection system property is not set.
     */
    private static final String storageConnectionString = "DefaultEndpointsProtocol=https;AccountName=picturestore;AccountKey=YOUR_ACCOUNT_KEY";

    private PictureUploadActivity mActivity;

    private Bitmap mUploadBitmap;

    private String mCloudFileName;

    private ProgressDialog mDialog;

    public PictureUploadTask(PictureUploadActivity activity, Bitmap uploadBitmap)
    {
        mActivity = activity;
        // The name is fixed at construction, so the uploaded blob and the returned message always
        // refer to the same name.
        mCloudFileName = System.currentTimeMillis() + ".jpg";
        mUploadBitmap = uploadBitmap;
    }

    @Override
    protected void onPreExecute()
    {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setTitle(R.string.dialog_title_tips);
        mDialog.setMessage(mActivity.getResources().getString(R.string.dialog_message_uploading));
        // The dialog cannot be dismissed while the upload runs; only onPostExecute cancels it.
        mDialog.setCancelable(false);
        mDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean status;
        try
        {
            // The local cache name is the same on every upload; only the remote blob name changes.
            File uploadFile = CommonUtils.bitmapToCacheFile(mUploadBitmap, mActivity, LOCAL_PICTURE_NAME);

            // Retrieve storage account from connection-string
            CloudStorageAccount storageAccount = CloudStorageAccount.parse(System.getProperty("azure.storage.connection", PictureUploadTask.storageConnectionString));

            // Create the blob client
            CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

            CloudBlobContainer container = blobClient.getContainerReference("picture");
            // Creates the container on first use; later calls find it already there.
            container.createIfNotExists();
            CloudBlockBlob blockBlob = container.getBlockBlobReference(mCloudFileName);

            FileInputStream in = new FileInputStream(uploadFile);
            try
            {
                // The file length is passed so the blob client knows the upload size up front.
                blockBlob.upload(in, uploadFile.length());
            }
            finally
            {
                // The stream is closed even when the upload throws; the exception then reaches the
                // outer catch.
                in.close();
            }
            status = true;
        }
        catch (Exception e)
        {
            // Any failure (cache file, connection string, container or upload) becomes false, and
            // the exception itself is discarded.
            status = false;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status)
    {
        if (status)
        {
            Intent intent = new Intent();
            intent.putExtra("KEY_CHAT_MESSAGE", PictureUploadTask.PICTURE_TITLE + mCloudFileName);
            // The caller receives this custom result code with the message under KEY_CHAT_MESSAGE.
            mActivity.setResult(ChatRoomActivity.RESULT_ADD_PICTURE_MESSAGE, intent);
        }
        else
        {
            Toast.makeText(mActivity, R.string.toast_error, Toast.LENGTH_SHORT).show();
        }
        mDialog.cancel();
        // The activity closes on failure too, after the toast is shown.
        mActivity.finish();
        super.onPostExecute(status);
    }
}
