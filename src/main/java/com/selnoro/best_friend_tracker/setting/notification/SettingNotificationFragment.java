/*
 * Binds three switches and two spinners to the preferences held by SettingActivity's mSp. onAttach
 * keeps the host activity. onCreateView loads each stored value into its control first and only
 * then attaches the listener that writes changes back. The switches share onCheckedChanged, which
 * picks the preference by view id. Each spinner has its own listener: the sound spinner stores its
 * position as it is, and the distance spinner stores the value at that position in
 * NEARBY_DISTANCES.
 */
package com.selnoro.best_friend_tracker.setting.notification;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.setting.SettingActivity;

/**
 * The notification settings page: nearby, chat and message notices, the notification sound and
 * the nearby distance, each saved to preferences as soon as it changes.
 */
public class SettingNotificationFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener {

    /** Nearby distances in the order of R.array.setting_nearby_distance. */
    private static final int[] NEARBY_DISTANCES = {1, 2, 5, 10, 20};

    private SettingActivity mActivity;

    private Switch mNearbyNoticeSw, mChatNoticeSw, mMessageNoticeSw;
    private Spinner mSoundSp, mNearbyDistanceSp;

    @Override
    public void onAttach(Activity activity) {
        // The cast means this fragment can only be hosted by SettingActivity; any other host
        // throws ClassCastException here.
        mActivity = (SettingActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_notification,
                container, false);
        mNearbyNoticeSw = (Switch) rootView.findViewById(R.id.nearbyNoticeSw);
        mChatNoticeSw = (Switch) rootView.findViewById(R.id.chatNoticeSw);
        mMessageNoticeSw = (Switch) rootView.findViewById(R.id.messageNoticeSw);
        mSoundSp = (Spinner) rootView.findViewById(R.id.soundSp);
        mNearbyDistanceSp = (Spinner) rootView.findViewById(R.id.nearbyDistanceSp);

        // Each switch's state is restored before its listener is attached, so loading the stored
        // value does not write it back.
        mNearbyNoticeSw.setChecked(mActivity.mSp.getNearbyNotice());
        mNearbyNoticeSw.setOnCheckedChangeListener(this);
        mChatNoticeSw.setChecked(mActivity.mSp.getChatNotice());
        mChatNoticeSw.setOnCheckedChangeListener(this);
        mMessageNoticeSw.setChecked(mActivity.mSp.getMessageNotice());
        mMessageNoticeSw.setOnCheckedChangeListener(this);

        // The stored sound is an index into R.array.setting_19, so reordering that array changes
        // which sound a saved value means.
        String[] soundArray = mActivity.mResources.getStringArray(R.array.setting_19);
        mSoundSp.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_spinner, soundArray));
        // The selection is set before the listener is attached. A spinner may still report its
        // current item once after layout, which only writes the same value back.
        mSoundSp.setSelection(mActivity.mSp.getNotificationSound());
        mSoundSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mActivity.mSp.setNotificationSound(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String[] distanceArray = mActivity.mResources.getStringArray(R.array.setting_nearby_distance);
        mNearbyDistanceSp.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_spinner, distanceArray));
        // Finds the stored distance in NEARBY_DISTANCES; for example, a stored 5 selects position
        // 2. A value not in the table sets no selection, so the spinner stays on its first entry.
        for (int i = 0; i < NEARBY_DISTANCES.length; i++) {
            if (NEARBY_DISTANCES[i] == mActivity.mSp.getNearbyDistance()) {
                mNearbyDistanceSp.setSelection(i);
            }
        }
        mNearbyDistanceSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes NEARBY_DISTANCES, so R.array.setting_nearby_distance may
                // not have more entries than its five values, or this throws
                // ArrayIndexOutOfBoundsException.
                mActivity.mSp.setNearbyDistance(NEARBY_DISTANCES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the three switches registered in onCreateView reach this method; any other id falls
        // through to default and is ignored.
        switch (buttonView.getId()) {
            case R.id.nearbyNoticeSw:
                mActivity.mSp.setNearbyNotice(isChecked);
                break;
            case R.id.chatNoticeSw:
                mActivity.mSp.setChatNotice(isChecked);
                break;
            case R.id.messageNoticeSw:
                mActivity.mSp.setMessageNotice(isChecked);
                break;
            default:
                break;
        }
    }
}
