/*
 * Decodes a photo named in the launching intent, either by file path or by content Uri, shows it,
 * and lets the user rotate it a quarter turn per tap or upload it. Both decoders get the same
 * 720x1280 target size through MyTools.getBitmap. Each rotation replaces mBitmap with a new
 * rotated bitmap, so the upload task started from the upload button receives the current
 * orientation. If no bitmap results, the screen shows an error toast and closes. onDestroy
 * recycles whichever bitmap is current at that point.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.tool.MyTools;

import java.io.File;

public class PictureUploadActivity extends BaseActivity implements View.OnClickListener
{
    private Bitmap mBitmap;
    private ImageView mRotateIv;
    private ImageView mUploadIv;
    private ImageView mPictureIv;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_upload);

        mRotateIv = (ImageView) findViewById(R.id.rotateIv);
        mUploadIv = (ImageView) findViewById(R.id.uploadIv);
        mPictureIv = (ImageView) findViewById(R.id.pictureIv);

        mRotateIv.setOnClickListener(this);
        mUploadIv.setOnClickListener(this);

        // The target size is fixed here rather than read from the screen, and both branches below
        // pass the same values.
        int displayWidth = 720;
        int displayHeight = 1280;
        // When both extras are present the file path is used and the Uri is ignored.
        if (getIntent().hasExtra("APP_PHOTO_FILE_PATH_NAME"))
        {
            String filePath = getIntent().getStringExtra("APP_PHOTO_FILE_PATH_NAME");
            File file = new File(filePath);
            mBitmap = MyTools.getBitmap(file.getAbsolutePath(), displayWidth, displayHeight);
        }
        else if (getIntent().hasExtra("APP_PHOTO_FILE_URI"))
        {
            Uri imgUri = getIntent().getParcelableExtra("APP_PHOTO_FILE_URI");
            mBitmap = MyTools.getBitmap(childActivity(), imgUri, displayWidth, displayHeight);
        }

        // mBitmap is still null when neither extra was supplied, so that case also takes the error
        // branch.
        if (mBitmap != null)
        {
            mPictureIv.setImageBitmap(mBitmap);
        }
        else
        {
            Toast.makeText(childActivity(), R.string.toast_error, Toast.LENGTH_SHORT).show();
            // Closing here keeps the rotate and upload handlers from ever running with a null
            // bitmap.
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rotateIv :
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // With the rotation matrix, createBitmap returns a bitmap with width and height
                // swapped, so 720x1280 becomes 1280x720; the true flag turns on filtering while
                // resampling.
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                mPictureIv.setImageBitmap(mBitmap);
                break;
            }
            case R.id.uploadIv :
            {
                // The task sets this activity's result on success and finishes the activity on
                // both success and failure.
                PictureUploadTask task = new PictureUploadTask(PictureUploadActivity.this, mBitmap);
                task.execute();
                break;
            }
            default :
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Released only here: the picture view draws this bitmap until the screen closes.
        if (mBitmap != null)
        {
            mBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public Activity childActivity()
    {
        // Returned as the Context for the toast and the Uri decoder in onCreate.
        return PictureUploadActivity.this;
    }

    @Override
    public boolean showHomeButton()
    {
        return true;
    }
}
