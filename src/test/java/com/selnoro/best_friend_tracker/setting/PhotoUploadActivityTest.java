/*
 * Drives `PhotoUploadActivity` with a generated JPEG. Tapping upload writes a crop to the cache
 * and sends it to blob storage. On success, the bytes behind the saved photo URL must equal the
 * local crop, and the activity finishes with result code 1. `refusingStorage` swaps in a wrong
 * account key for the duration of a try block, so the failure test sees an error toast, no saved
 * path and no blob. The public static helpers are there for reuse by other tests.
 */
package com.selnoro.best_friend_tracker.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadActivityTest {

    private MySharedPreferences mSp;

    @Before
    public void setUp() {
        Services.setUp();
        mSp = new MySharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Writes a small real JPEG, as a camera or gallery would hand over. */
    public static File writeImage(File file) throws Exception {
        // Creates missing parent folders, so any target under the app's directories works.
        file.getParentFile().mkdirs();
        // A 600 by 500 solid blue bitmap, saved as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static boolean blobExists(String container, String name) throws Exception {
        // The connection string comes from a system property, so swapping it in `refusingStorage`
        // also affects this lookup; `exists()` asks the storage service itself.
        return CloudStorageAccount.parse(System.getProperty("azure.storage.connection")).createCloudBlobClient()
                .getContainerReference(container).getBlockBlobReference(name).exists();
    }

    private PhotoUploadActivity uploadPhoto() throws Exception {
        File image = writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg"));
        // The activity reads the source image path from this extra.
        Intent intent = new Intent().putExtra("APP_PHOTO_FILE_PATH_NAME", image.getPath());
        PhotoUploadActivity activity = Robolectric.buildActivity(PhotoUploadActivity.class, intent).setup().get();
        activity.findViewById(R.id.uploadIv).performClick();
        // Lets the crop and the upload finish before the results are checked.
        Services.idle();
        return activity;
    }

    @Test
    public void uploadedPhotoIsStoredAndItsPathKept() throws Exception {
        PhotoUploadActivity activity = uploadPhoto();

        File crop = new File(activity.getCacheDir(), UploadPhotoTask.LOCAL_CROP_NAME);
        assertTrue(crop.length() > 0);
        // Downloads from the saved URL and compares it byte for byte with the local crop, so the
        // stored blob must be exactly that file.
        try (InputStream stored = new URL(mSp.getPhotoPath()).openStream()) {
            assertArrayEquals(Files.readAllBytes(crop.toPath()), stored.readAllBytes());
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        ImageView shown = activity.findViewById(R.id.ImageView_image); // the crop view still draws it
        // The shown bitmap must not have been recycled while the crop view still uses it.
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }

    /**
     * Until closed, the storage refuses uploads: a wrong account key makes Azurite answer 403,
     * which the SDK does not retry (a closed port would be retried for minutes).
     */
    public static AutoCloseable refusingStorage() {
        String connection = System.getProperty("azure.storage.connection");
        // `replaceFirst` swaps only the value after `AccountKey=`, stopping at the next semicolon,
        // so the endpoint and account name stay valid.
        System.setProperty("azure.storage.connection",
                connection.replaceFirst("AccountKey=[^;]+", "AccountKey=d3Jvbmcta2V5"));
        // The returned closer restores the saved string, which try-with-resources does on exit
        // even when an assertion fails.
        return () -> System.setProperty("azure.storage.connection", connection);
    }

    @Test
    public void refusedUploadShowsErrorAndKeepsNoPath() throws Exception {
        try (AutoCloseable refusing = refusingStorage()) {
            PhotoUploadActivity activity = uploadPhoto();

            assertEquals(activity.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
            assertEquals("", mSp.getPhotoPath());
            assertTrue(activity.isFinishing());
        }
        // Checked after the real key is restored, so the query is not refused as well.
        assertFalse(blobExists("photo", mSp.getPhotoName()));
    }
}
