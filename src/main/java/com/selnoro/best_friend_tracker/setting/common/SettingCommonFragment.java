/*
 * Shows and edits the general settings tab of SettingActivity: device id, nickname, profile photo,
 * style color, share cycle, marker limit, two switches, and icons showing the network and location
 * provider state. Each value is read from and written straight to the host activity's preferences
 * object, mSp. Changes that affect the main screen are reported through setResult on the host.
 * onAttach must run first because all work goes through the cast SettingActivity; onCreateView
 * then binds the views, fills them and refreshes the status icons. Changing the photo runs camera
 * or gallery, then PhotoUploadActivity, and refreshes the thumbnail when RESULT_UPDATE_PHOTO comes
 * back.
 */
package com.selnoro.best_friend_tracker.setting.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.main.MainTool;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.setting.PhotoUploadActivity;
import com.selnoro.best_friend_tracker.setting.SettingActivity;
import com.selnoro.best_friend_tracker.setting.UploadPhotoTask;
import com.selnoro.best_friend_tracker.tool.MyTools;

import info.hoang8f.widget.FButton;

import java.io.File;

public class SettingCommonFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onAttach by a cast, so attaching this fragment to any activity other than
     * SettingActivity throws ClassCastException.
     */
    private SettingActivity mActivity;

    private TextView mMyDeviceIdTv, mNicknameTv;
    private Spinner mShareCycleSp;
    private Spinner mStyleColorSp;
    private Spinner mMaxMarkerSp;
    private FButton mShareDeviceIdFBtn;
    private ImageView mPhotoIv;

    /**
     * These status icons show ic_open or ic_close; clicking one opens a system settings screen.
     */
    private ImageView mNetworkIv, mWlanIv, mGpsIv;
    private Switch mAllowUpdateLocationRequestSw;
    private Switch mPathSw;
    private LinearLayout mNicknameLayout;
    private View mStyleColorView;

    /**
     * Assigned in init and queried by updateStatusIv for provider state.
     */
    private LocationManager mLocationManager;

    @Override
    public void onAttach(Activity activity) {
        mActivity = (SettingActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_common,
                container, false);
        // The order matters: initContent and updateStatusIv both use the views and location
        // manager that init assigns.
        init(rootView);
        initContent();
        updateStatusIv();
        return rootView;
    }


    /**
     * Prefers the locally cached crop, decoded with 150 by 150 passed to MyTools.getBitmap. If
     * that gives null or throws, it loads the stored remote photo path through AQuery with memory
     * and file caching, a target width of 100 and the default photo as fallback.
     */
    private void updatePhotoIv() {
        try {
            File file = new File(mActivity.getCacheDir(), UploadPhotoTask.LOCAL_CROP_NAME);
            Bitmap myBitmap = MyTools.getBitmap(file.getPath(), 150, 150);
            if (myBitmap != null) {
                mPhotoIv.setImageBitmap(myBitmap);
            } else {
                mActivity.mAQuery.id(mPhotoIv).image(mActivity.mSp.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);
            }
        } catch (Exception er) {
            mActivity.mAQuery.id(mPhotoIv).image(mActivity.mSp.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);
        }
    }

    @Override
    public void onStart() {
        // Runs on every start, so the icons catch up with changes the user made in the system
        // settings screens opened from onClick.
        updateStatusIv();
        super.onStart();
    }

    private void updateStatusIv() {
        // Guards against being called before init has bound the views. init assigns all three
        // icons together, so checking one is enough.
        if (mNetworkIv != null) {
            if (CommonUtils.checkNetwork(mActivity)) {
                mNetworkIv.setImageResource(R.drawable.ic_open);
            } else {
                mNetworkIv.setImageResource(R.drawable.ic_close);
            }
            if (MyTools.hasGpsProvider(mLocationManager)) {
                mGpsIv.setImageResource(R.drawable.ic_open);
            } else {
                mGpsIv.setImageResource(R.drawable.ic_close);
            }
            // The wlan icon follows MyTools.hasNetworkProvider, the gps icon follows
            // MyTools.hasGpsProvider.
            if (MyTools.hasNetworkProvider(mLocationManager)) {
                mWlanIv.setImageResource(R.drawable.ic_open);
            } else {
                mWlanIv.setImageResource(R.drawable.ic_close);
            }
        }
    }

    private void init(View rootView) {
        // find
        mLocationManager = (LocationManager) mActivity
                .getSystemService(Context.LOCATION_SERVICE);
        mMyDeviceIdTv = (TextView) rootView.findViewById(R.id.myDeviceIdTv);
        mNicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
        mStyleColorSp = (Spinner) rootView.findViewById(R.id.styleColorSp);
        mShareCycleSp = (Spinner) rootView.findViewById(R.id.shareCycleSp);
        mMaxMarkerSp = (Spinner) rootView.findViewById(R.id.maxMarkerSp);
        mShareDeviceIdFBtn = (FButton) rootView
                .findViewById(R.id.shareDeviceIdFBtn);

        mNetworkIv = (ImageView) rootView.findViewById(R.id.networkIv);
        mWlanIv = (ImageView) rootView.findViewById(R.id.wlanIv);
        mGpsIv = (ImageView) rootView.findViewById(R.id.gpsIv);

        mAllowUpdateLocationRequestSw = (Switch) rootView
                .findViewById(R.id.allowUpdateLocationRequestSw);
        mPathSw = (Switch) rootView.findViewById(R.id.pathSw);
        mNicknameLayout = (LinearLayout) rootView
                .findViewById(R.id.nicknameLayout);
        mStyleColorView = rootView.findViewById(R.id.styleColorView);

        mPhotoIv = (ImageView) rootView.findViewById(R.id.photoIv);

    }

    private void initContent() {
        // set text
        mMyDeviceIdTv.setText(mActivity.mSp.getMyDeviceId());

        // Text fields are filled once here; only the nickname dialog updates mNicknameTv
        // afterwards.
        mNicknameTv.setText(mActivity.mSp.getNickname());

        // set style color
        String[] stylecolorArray = mActivity.getResources().getStringArray(
                R.array.setting_21);
        mStyleColorSp.setAdapter(new ArrayAdapter<String>(mActivity,
                R.layout.item_spinner, stylecolorArray));
        // The stored index is restored as the selection, so it must lie within the setting_21
        // array.
        mStyleColorSp.setSelection(mActivity.mSp.getStyleColorItem());
        mStyleColorSp
                .setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The spinner also reports its starting selection after layout. Comparing
                        // against the stored index turns that call, and any reselection of the
                        // same item, into a no-op.
                        if (mActivity.mSp.getStyleColorItem() != position) {
                            mActivity.mSp.setStyleColorItem(position);
                            // The new index is stored before getStyleColor is called, so the color
                            // is computed from the new choice. It is then applied to the preview
                            // swatch, the action bar and the tabs.
                            int styleColor = MainTool.getStyleColor(
                                    mActivity.mSp, mActivity.mResources);
                            mStyleColorView.setBackgroundColor(styleColor);
                            mActivity.setActionBarColor(styleColor);
                            mActivity.updateTabsColor(styleColor);
                            // setResult replaces any earlier result, so only the latest kind of
                            // change reaches the caller. For example, a style change followed by a
                            // path toggle returns RESULT_UPDATE_MAP.
                            mActivity.setResult(MainActivity.RESULT_UPDATE_STYLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // set share time cycle
        String[] shareTimeArray = mActivity.getResources().getStringArray(
                R.array.setting_04);
        mShareCycleSp.setAdapter(new ArrayAdapter<String>(mActivity,
                R.layout.item_spinner, shareTimeArray));
        // Same restore-then-compare pattern as the style spinner, using the setting_04 array.
        mShareCycleSp.setSelection(mActivity.mSp.getShareTimeItem());
        mShareCycleSp
                .setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (mActivity.mSp.getShareTimeItem() != position) {
                            mActivity.mSp.setShareTimeItem(position);
                            // Any new index other than 6 triggers an immediate location send
                            // through AlarmReceiver.sendLocation; choosing index 6 only stores the
                            // value.
                            if (position != 6) {
                                AlarmReceiver.sendLocation(mActivity);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // set max location
        String[] maxLocationArray = mActivity.getResources().getStringArray(
                R.array.setting_11);
        mMaxMarkerSp.setAdapter(new ArrayAdapter<String>(mActivity,
                R.layout.item_spinner, maxLocationArray));
        // The stored index must fit the setting_11 array.
        mMaxMarkerSp.setSelection(mActivity.mSp.getMaxLocationItem());
        mMaxMarkerSp
                .setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        if (mActivity.mSp.getMaxLocationItem() != position) {
                            mActivity.mSp.setMaxLocationItem(position);
                            // Tells the caller to rebuild the map with the new marker limit.
                            mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // set listener
        mShareDeviceIdFBtn.setOnClickListener(this);
        mNetworkIv.setOnClickListener(this);
        mWlanIv.setOnClickListener(this);
        mGpsIv.setOnClickListener(this);
        // Each switch's checked state is set before its listener is attached, so restoring it
        // neither writes back to preferences nor sets a result.
        mAllowUpdateLocationRequestSw.setChecked(mActivity.mSp
                .getAllowUpdateLocationRequest());
        mAllowUpdateLocationRequestSw.setOnCheckedChangeListener(this);
        mPathSw.setChecked(mActivity.mSp.getShowPath());
        mPathSw.setOnCheckedChangeListener(this);
        // Tapping the nickname row opens the edit dialog handled in onClick.
        mNicknameLayout.setOnClickListener(this);

        // Shows the current color when the screen opens; after that the style spinner listener
        // keeps it updated.
        mStyleColorView.setBackgroundColor(MainTool.getStyleColor(
                mActivity.mSp, mActivity.mResources));

        mPhotoIv.setOnClickListener(this);

        // Runs last, after the photo view has been bound and given its click listener.
        updatePhotoIv();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.allowUpdateLocationRequestSw:
                // This is only stored, and no result is set, unlike the path switch below.
                mActivity.mSp.setAllowUpdateLocationRequest(isChecked);
                break;
            case R.id.pathSw:
                mActivity.mSp.setShowPath(isChecked);
                mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoIv:
                // Without a network connection, only a toast appears and the camera or gallery
                // chooser never opens.
                if (!CommonUtils.checkNetwork(mActivity)) {
                    Toast.makeText(mActivity, R.string.dialog_error_network,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                final CharSequence[] items = mActivity.mResources
                        .getStringArray(R.array.setting_photo_chooser);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:// camera
                                // This target must match the path onActivityResult passes to
                                // PhotoUploadActivity (MY_APP_SD_PATH plus /camera.jpg). The
                                // camera app writes to it through the FileProvider URI.
                                File photoFile = new File(MyTools.MY_APP_SD_PATH, "camera.jpg");
                                Uri uriMyImage = FileProvider.getUriForFile(mActivity, MyTools.FILE_PROVIDER_AUTHORITY, photoFile);
                                Intent imageIntent = new Intent(
                                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                imageIntent.putExtra(
                                        android.provider.MediaStore.EXTRA_OUTPUT,
                                        uriMyImage);
                                // Started from the fragment rather than the activity, so the
                                // result comes to this fragment's onActivityResult.
                                startActivityForResult(imageIntent, SettingActivity.REQUEST_CAMERA);
                                break;
                            case 1:// gallery
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(
                                        Intent.createChooser(intent,
                                                "Select Picture"), SettingActivity.REQUEST_IMAGE_FILE);
                                break;

                            default:
                                break;
                        }
                    }
                });
                builder.show();
                break;
            case R.id.nicknameLayout:
                final EditText nicknameEt = new EditText(mActivity);
                nicknameEt.setHint(R.string.setting_06);
                nicknameEt.setText(mActivity.mSp.getNickname());
                // Keeps the nickname to one line; the length limit is checked only when the dialog
                // is confirmed.
                nicknameEt.setSingleLine();
                AlertDialog.Builder nickNameBuilder = new AlertDialog.Builder(
                        mActivity);
                nickNameBuilder
                        .setTitle(R.string.setting_06)
                        .setView(nicknameEt)
                        .setPositiveButton(R.string.dialog_positive,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The trimmed length decides the outcome: 0 shows
                                        // setting_30, 1 to 40 is saved, and more than 40 shows the
                                        // too-long toast. For example, "  Ann  " is saved as
                                        // "Ann".
                                        String nickname = nicknameEt.getText()
                                                .toString().trim();
                                        int nicknameLength = nickname.length();
                                        if (nicknameLength > 0) {
                                            if (nicknameLength <= 40) {
                                                mActivity.mSp
                                                        .setNickname(nickname);
                                                mNicknameTv.setText(nickname);

                                                // The last post time is reset to 0 only on a
                                                // successful save, never when the input is rejected.
                                                mActivity.mSp.setLastPostTime(0L);
                                            } else {
                                                Toast.makeText(
                                                        mActivity,
                                                        R.string.first_setting_nickname_too_long,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(mActivity,
                                                    R.string.setting_30,
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }).show();

                break;
            case R.id.shareDeviceIdFBtn:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String emailSubject = mActivity.mResources
                        .getString(R.string.my_app_name);
                // The subject is the app name, two spaces, then the store link; the body holds
                // only the device id.
                emailSubject += "  ";
                emailSubject += "https://play.google.com/store/apps/details?id=com.selnoro.best_tracker";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        mActivity.mSp.getMyDeviceId());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, mActivity.mResources.getString(R.string.setting_05)));

                break;
            case R.id.networkIv:
                // Opens the wireless settings screen; onStart refreshes the icons when the user
                // returns.
                Intent networkOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(networkOptionsIntent);
                break;
            // Both location icons open the same system location settings screen.
            case R.id.wlanIv:
            case R.id.gpsIv:
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
                break;


            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode first. RESULT_OK comes back from the camera or gallery;
        // RESULT_UPDATE_PHOTO is the code UploadPhotoTask sets.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Intent intent = new Intent(mActivity,
                        PhotoUploadActivity.class);
                // Each branch of this inner switch returns, so RESULT_OK never falls through into
                // the RESULT_UPDATE_PHOTO case below.
                switch (requestCode) {
                    case SettingActivity.REQUEST_CAMERA:
                        intent.putExtra("APP_PHOTO_FILE_PATH_NAME", MyTools.MY_APP_SD_PATH
                                + "/camera.jpg");
                        // Reuses the same request code, so the result from PhotoUploadActivity
                        // comes back here as well.
                        startActivityForResult(intent, SettingActivity.REQUEST_CAMERA);
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    case SettingActivity.REQUEST_IMAGE_FILE:
                        // The gallery result carries the chosen image as the intent's data URI; a
                        // null URI is reported as an error.
                        Uri imgPath = data.getData();
                        if (imgPath != null) {
                            intent.putExtra("APP_PHOTO_FILE_URI", imgPath);
                            startActivityForResult(intent, SettingActivity.REQUEST_IMAGE_FILE);
                            super.onActivityResult(requestCode, resultCode, data);
                        } else {
                            Toast.makeText(mActivity, R.string.toast_error,
                                    Toast.LENGTH_SHORT).show();
                            super.onActivityResult(requestCode, resultCode, data);
                            return;
                        }
                        return;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
            case SettingActivity.RESULT_UPDATE_PHOTO:
                // Reloads the thumbnail from the cache crop or, failing that, the stored remote
                // path.
                updatePhotoIv();
                break;
        }
        // Reached only for RESULT_UPDATE_PHOTO and for result codes that match no case, such as a
        // cancelled picker.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
