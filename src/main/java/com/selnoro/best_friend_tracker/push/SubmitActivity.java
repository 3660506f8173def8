/*
 * Shows a friend request carried in the starting intent and records the user's answer. onCreate
 * reads the FriendData and LocationData extras, shows the photo and nickname, and tracks the
 * spinner index in mMarkerType. onClick then writes to the database through the inherited
 * mOpenHelper, depending on which of the three buttons was pressed. Accepting stores the friend
 * with the chosen marker type plus its location, declining stores the sender as PeopleData, and
 * blocking stores BlackData.
 */
package com.selnoro.best_friend_tracker.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;

import info.hoang8f.widget.FButton;

public class SubmitActivity extends BaseActivity implements View.OnClickListener {

    public static final String ACTION_SUBMIT = "com.selnoro.best_friend_tracker.submit";

    private ImageView mPhotoIv;
    private TextView mSubmitTextView;
    private Spinner mMarkerTypeSpinner;
    private FButton mPositiveFBtn, mNegativeFBtn, mBlackFBtn;

    /**
     * onCreate calls methods on mFriendData straight away, so the starting intent must carry a
     * KEY_FRIEND_DATA extra.
     */
    private FriendData mFriendData;
    private LocationData mLocationData;
    /**
     * Index of the selected spinner entry, saved as the friend's marker type on accept; it stays 0
     * until the user picks another entry.
     */
    private int mMarkerType;

    @Override
    public Activity childActivity() {
        return this;
    }

    @Override
    public boolean showHomeButton() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);

        Intent intent = getIntent();
        mFriendData = (FriendData) intent.getSerializableExtra("KEY_FRIEND_DATA");
        mLocationData = (LocationData) intent.getSerializableExtra("KEY_LOCATION_DATA");

        mPhotoIv = (ImageView) findViewById(R.id.photoIv);
        mSubmitTextView = (TextView) findViewById(R.id.submitTextView);
        mMarkerTypeSpinner = (Spinner) findViewById(R.id.markerTypeSpinner);
        mPositiveFBtn = (FButton) findViewById(R.id.positiveFBtn);
        mNegativeFBtn = (FButton) findViewById(R.id.negativeFBtn);
        mBlackFBtn = (FButton) findViewById(R.id.blackFBtn);

        mPositiveFBtn.setOnClickListener(this);
        mNegativeFBtn.setOnClickListener(this);
        mBlackFBtn.setOnClickListener(this);

        AQuery aq = new AQuery(childActivity());
        // AQuery loads the photo path with memory and file caching at a target width of 100,
        // showing ic_default_photo_s when the image can't be loaded.
        aq.id(mPhotoIv).image(mFriendData.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);
        mSubmitTextView.setText(mFriendData.getNickname() + "\n" + mResources.getString(R.string.submit_04));

        String[] markerTypeArray = childActivity().getResources().getStringArray(R.array.submit_05);
        mMarkerTypeSpinner.setAdapter(new ArrayAdapter<>(childActivity(), R.layout.item_spinner, markerTypeArray));
        // Selecting entry 0 matches mMarkerType's initial value, so accepting without touching the
        // spinner stores marker type 0.
        mMarkerTypeSpinner.setSelection(0);
        mMarkerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mMarkerType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveFBtn:
                // A friend already stored under this device ID is left untouched, so a repeated
                // request only reopens the main screen.
                FriendData existedData = mOpenHelper.mFriendMethod.get(mFriendData.getDeviceID());
                if (existedData == null) {
                    mFriendData.setMarkerType(mMarkerType);
                    mOpenHelper.mFriendMethod.add(mFriendData);
                    mOpenHelper.mLocationMethod.add(mLocationData);

                    // Broadcasts an alarm without coordinates, so AlarmReceiver asks for a fresh
                    // fix when sharing and the network allow it; the push then includes the newly
                    // added friend's device ID among its recipients.
                    AlarmReceiver.sendLocation(childActivity());
                }

                // MainActivity is started on accept even when the friend already existed; finish()
                // below then closes this screen.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                break;
            case R.id.negativeFBtn:
                // No PeopleData entry is added when one is found; a new entry copies the friend's
                // ID, nickname, photo and creation time, with false and 0L for the last two
                // fields.
                PeopleData data = mOpenHelper.mPeopleMethod.get(mLocationData.getDeviceID());
                if (data == null) {
                    PeopleData newData = new PeopleData(
                            mFriendData.getDeviceID(),
                            mFriendData.getNickname(),
                            mFriendData.getPhotoPath(),
                            mFriendData.getCreateTime(),
                            false,
                            0L);
                    mOpenHelper.mPeopleMethod.add(newData);

                    // A decline also triggers an immediate location send through AlarmReceiver,
                    // just as an accept does.
                    AlarmReceiver.sendLocation(childActivity());
                }
                break;
            case R.id.blackFBtn:
                // Blocking adds at most one BlackData entry per device ID, puts an empty string in
                // the fourth field and sends nothing.
                BlackData blackData = mOpenHelper.mBlackMethod.get(mFriendData.getDeviceID());
                if (blackData == null) {
                    BlackData newBlackData = new BlackData(
                            mFriendData.getDeviceID(),
                            mFriendData.getNickname(),
                            mFriendData.getPhotoPath(),
                            "",
                            mFriendData.getCreateTime()
                    );
                    mOpenHelper.mBlackMethod.add(newBlackData);
                }
                break;
            default:
                break;
        }

        // Runs for every button, so each answer closes this screen.
        finish();
    }
}
