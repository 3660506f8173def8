package com.selnoro.best_friend_tracker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: the app folder on external storage, the GCM post, bitmap loading and the
 * location provider checks.
 */
public class MyTools {

	/** App folder on external storage, where the camera writes camera.jpg. */
	public static final String MY_APP_SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/BestFriendTracker";

	/** The FileProvider (AndroidManifest.xml) that hands the camera a content URI into that folder. */
	public static final String FILE_PROVIDER_AUTHORITY = "com.selnoro.best_friend_tracker.fileprovider";

	private static final String GCM_API_KEY = "YOUR_GCM_API_KEY";

	/**
	 * Posts the JSON body to the GCM send endpoint and returns its answer, or null when the post
	 * fails or the answer is not JSON.
	 */
	public static JSONObject postHttpToGcm(String url, String json) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpPost postRequest = new HttpPost(url);
		try {
			postRequest.setHeader("Content-Type", "application/json");
			postRequest.setHeader("Authorization", "key=" + GCM_API_KEY);
			postRequest.setEntity(new StringEntity(json, "UTF-8"));

			HttpResponse response = httpClient.execute(postRequest);
			return new JSONObject(EntityUtils.toString(response.getEntity()));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	/**
	 * Decodes the image file scaled down to fit within width x height, or null when it is
	 * unreadable.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return fit(BitmapFactory.decodeFile(path, options), width, height);
	}

	/**
	 * Decodes the image behind the uri scaled down to fit within width x height, or null when it is
	 * unreadable.
	 */
	public static Bitmap getBitmap(Context context, Uri uri, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = getSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return fit(bitmap, width, height);
		} catch (IOException e) {
			return null;
		}
	}

	private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	private static Bitmap fit(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
			return bitmap;
		}
		float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}

	public static boolean hasGpsProvider(LocationManager locationManager) {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean hasNetworkProvider(LocationManager locationManager) {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
