/*
 * Lets the user crop and rotate a picture before upload. onCreate loads the picture, requested at
 * 400 by 400, from either a file path extra (camera) or a content URI extra (gallery). It shows
 * the picture in a CropImageView with a fixed aspect ratio, or closes with an error toast if
 * nothing loads. The upload button takes the current crop, shrinks it to at most 400 wide, and
 * hands it with mSp to UploadPhotoTask. The loaded bitmap stays in mBitmap until onDestroy
 * recycles it.
 */
package com.selnoro.best_friend_tracker.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.tool.MyTools;
import com.edmodo.cropper.CropImageView;

import java.io.File;

public class PhotoUploadActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mRotateIv;
	private ImageView mUploadIv;
	private CropImageView mCropImageView;
	private Bitmap mBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload);
		
		mRotateIv = (ImageView)findViewById(R.id.rotateIv);
		mUploadIv = (ImageView)findViewById(R.id.uploadIv);
		mCropImageView = (CropImageView)findViewById(R.id.cropImageView);
		
		mRotateIv.setOnClickListener(this);
		mUploadIv.setOnClickListener(this);
		
		int width = 400;
		int height = 400;
		// The path extra is checked first, so it wins if both are present. With neither, mBitmap
		// stays null and the screen closes below.
		if(getIntent().hasExtra("APP_PHOTO_FILE_PATH_NAME")){
			String filePath = getIntent().getStringExtra("APP_PHOTO_FILE_PATH_NAME");
			File file = new File(filePath);
			mBitmap = MyTools.getBitmap(file.getAbsolutePath(), width, height);
		}else if(getIntent().hasExtra("APP_PHOTO_FILE_URI")){
			
			Uri imgUri = (Uri) getIntent().getParcelableExtra("APP_PHOTO_FILE_URI");
			mBitmap = MyTools.getBitmap(childActivity(), imgUri, width, height);
		}
		
		if(mBitmap != null){
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setImageBitmap(mBitmap);
		}else{
			Toast.makeText(childActivity(), R.string.toast_error, Toast.LENGTH_SHORT).show();
			// Closing here means the crop view is never used without an image.
			finish();
		}
	}

	@Override
	public Activity childActivity() {
		return PhotoUploadActivity.this;
	}
	
	@Override
	public boolean showHomeButton() {
		return true;
	}
	
    private Bitmap getDisplaySizeBitmap(Bitmap bitmap){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;
        int displayHeight = size.y;
		//Get variables
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		float widthRatio = 1;
		float heightRatio = 1;
		float ratio = 1;
		if(bitmapWidth > displayWidth){
			widthRatio = (float)displayWidth / bitmapWidth;
		}
		if(bitmapHeight > displayHeight){
			heightRatio = (float)displayHeight / bitmapHeight;
		}
		
		if(widthRatio < 1 || heightRatio < 1){
			ratio = (widthRatio > heightRatio) ? widthRatio : heightRatio;
		}
		
		// Scale the bitmap
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
        return resizedBitmap;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotateIv:
			// Each tap turns the image a further 90 degrees.
			mCropImageView.rotateImage(90);
			break;
		case R.id.uploadIv:
			Bitmap bitmap = mCropImageView.getCroppedImage();
			// Only the width is checked, and a wider crop is scaled to exactly 400 by 400 whatever
			// its height. An 800 by 800 crop becomes 400 by 400, while a 300 by 300 crop is sent
			// as is.
			if(bitmap.getWidth() > 400){
				bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
			}
			// The task gets the activity and mSp along with the bitmap.
			UploadPhotoTask uploadPhotoTask = new UploadPhotoTask(childActivity(), mSp, bitmap);
			uploadPhotoTask.execute();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Released only here: the crop view draws this bitmap until the screen closes, and an
		// uncropped, unrotated upload compresses this same bitmap in the background.
		if(mBitmap != null){
			mBitmap.recycle();
		}
		super.onDestroy();
	}
}
