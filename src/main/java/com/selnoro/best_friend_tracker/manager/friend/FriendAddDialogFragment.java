/*
 * Collects a device id, memo and marker type in an AlertDialog, and on the positive button adds a
 * new friend through the host ManagerActivity. Checks run in order: the id must differ from
 * mSp.getMyDeviceId(), be exactly 162 characters long, and not already be stored. Each failure
 * shows its own toast and writes nothing. On success the friend list reloads and RESULT_UPDATE_MAP
 * is set for the launching activity.
 */
package com.selnoro.best_friend_tracker.manager.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;

public class FriendAddDialogFragment extends DialogFragment {
    /**
     * Set in onAttach, which runs before onCreateDialog. It supplies the inflater, resources,
     * database helper and friend fragment.
     */
    private ManagerActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        mActivity = (ManagerActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_fragment_friend_add, null);
        final EditText memoEt = (EditText) rootView.findViewById(R.id.memoEt);
        final Spinner markerColorSpinner = (Spinner) rootView.findViewById(R.id.markerColorSpinner);
        // Cast to EditText but held as a TextView, since only getText is used.
        final TextView deviceIdEt = (EditText) rootView.findViewById(R.id.deviceIdEt);

        String[] markerTypeArray = mActivity.mResources.getStringArray(R.array.submit_05);
        // Spinner positions equal indexes into R.array.submit_05, so the saved marker type is the
        // chosen entry's index. FriendAdapter and FriendEditDialogFragment read it back the same
        // way.
        ArrayAdapter spinnerAdapter = new ArrayAdapter(mActivity, R.layout.item_spinner, markerTypeArray);
        markerColorSpinner.setAdapter(spinnerAdapter);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(rootView)
                // Add action buttons
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nickname and photo path start empty, because this dialog collects only
                        // the id, memo and marker.
                        String deviceId = deviceIdEt.getText().toString(),
                                nickname = "",
                                photoPath = "",
                                memo = memoEt.getText().toString();
                        long time = System.currentTimeMillis();
                        int markerType = markerColorSpinner.getSelectedItemPosition();
                        // A new friend starts with a notification time of 0 and notification off.
                        long lastNotificationTime = 0;
                        boolean notification = false;

                        if (!deviceId.equals(mActivity.mSp.getMyDeviceId())) {
                            // Only the length is checked, not the content. An id of 161 or 163
                            // characters shows the manager_14 toast.
                            if (deviceId.length() == 162) {
                                // get returns null when no friend has this id. An existing id
                                // shows the manager_20 toast instead of adding a duplicate.
                                FriendData data = mActivity.mOpenHelper.mFriendMethod.get(deviceId);
                                if (data == null) {
                                    // The argument order matches the FriendData call in
                                    // BlackEditDialogFragment: id, nickname, photo, an empty
                                    // field, marker, memo, notification time, notification flag,
                                    // creation time.
                                    data = new FriendData(deviceId, nickname, photoPath, "", markerType, memo, lastNotificationTime, notification, time);
                                    mActivity.mOpenHelper.mFriendMethod.add(data);
                                    mActivity.mFriendFragment.resetList();
                                    mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);
                                } else {
                                    Toast.makeText(mActivity, R.string.manager_20, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mActivity, R.string.manager_14, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.manager_16, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_negative, null);
        return builder.create();
    }
}
