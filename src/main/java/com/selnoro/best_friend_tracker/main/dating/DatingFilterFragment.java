/*
 * Shows a dialog where the user narrows the search for nearby people by gender, age range and
 * language, and optionally by nickname. The spinners are filled from string arrays and preset to
 * the filter positions saved in the activity's preferences. On confirm, the positions are written
 * back and a query string is built from the stored location, the dialog's creation time and the
 * chosen filters. That time is also recorded, and a DatingGetTask is started with the query.
 * Cancel discards every change, and the host activity must be a MainActivity, because it is cast
 * to one on attach.
 */
package com.selnoro.best_friend_tracker.main.dating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.MainActivity;

/**
 * 尋找Dating時的篩選條件
 */

public class DatingFilterFragment extends DialogFragment {

    /**
     * Set in onAttach, which runs before onCreateDialog. Building the dialog relies on it for the
     * inflater, resources and preferences.
     */
    private MainActivity mActivity;
    private Switch mNicknameSw;
    private Spinner mGenderSpinner;
    private Spinner mAgeRangeSpinner;
    private Spinner mLanguageSpinner;
    private EditText mNicknameEt;

    @Override
    public void onAttach(Activity activity) {
        mActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given, because the AlertDialog hosts the view.
        View root = mActivity.getLayoutInflater().inflate(R.layout.dialog_fragment_dating_filter, null);
        mNicknameSw = (Switch) root.findViewById(R.id.nicknameSw);
        mGenderSpinner = (Spinner) root.findViewById(R.id.genderSpinner);
        mAgeRangeSpinner = (Spinner) root.findViewById(R.id.ageRangeSpinner);
        mLanguageSpinner = (Spinner) root.findViewById(R.id.languageSpinner);
        mNicknameEt = (EditText) root.findViewById(R.id.nicknameEt);

        // The switch only toggles visibility. The field's visibility at first display comes from
        // the layout.
        mNicknameSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mNicknameEt.setVisibility(View.VISIBLE);
                } else {
                    mNicknameEt.setVisibility(View.GONE);
                }
            }
        });

        String[] genderArray = mActivity.mResources.getStringArray(R.array.first_setting_gender_array_filter);
        String[] ageRangeArray = mActivity.mResources.getStringArray(R.array.first_setting_age_range_array_filter);
        String[] languageArray = mActivity.mResources.getStringArray(R.array.first_setting_language_array_filter);

        mGenderSpinner.setAdapter(new ArrayAdapter(mActivity, R.layout.item_spinner, genderArray));
        mAgeRangeSpinner.setAdapter(new ArrayAdapter(mActivity, R.layout.item_spinner, ageRangeArray));
        mLanguageSpinner.setAdapter(new ArrayAdapter(mActivity, R.layout.item_spinner, languageArray));

        // Saved positions index into the filter arrays, so reopening the dialog shows the last
        // confirmed choices. The positions, not the displayed strings, are what the server
        // receives.
        mGenderSpinner.setSelection(mActivity.mSp.getGenderFilter());
        mAgeRangeSpinner.setSelection(mActivity.mSp.getAgeRangeFilter());
        mLanguageSpinner.setSelection(mActivity.mSp.getLanguageFilter());

        // Taken once when the dialog is built, not on click. The NowTime sent and the time stored
        // therefore both equal the creation time, even if the user waits before confirming.
        final long nowTime = System.currentTimeMillis();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root)
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.mSp.setGenderFilter(mGenderSpinner.getSelectedItemPosition());
                        mActivity.mSp.setAgeRangeFilter(mAgeRangeSpinner.getSelectedItemPosition());
                        mActivity.mSp.setLanguageFilter(mLanguageSpinner.getSelectedItemPosition());

                        // Only the nickname is URI-encoded, for example
                        // "...&Gender=0&AgeRange=2&Language=1&Nickname=a%20b". Hiding the field
                        // does not clear its text, so the nickname is sent only while the switch
                        // is on; otherwise it is empty, which filters nothing.
                        String data = "Lat=" + mActivity.mSp.getMyLat() + "&Lng=" + mActivity.mSp.getMyLng() + "&NowTime=" + nowTime +
                                "&Gender=" + mGenderSpinner.getSelectedItemPosition() + "&AgeRange=" + mAgeRangeSpinner.getSelectedItemPosition() +
                                "&Language=" + mLanguageSpinner.getSelectedItemPosition() + "&Nickname=" + (mNicknameSw.isChecked() ? Uri.encode(mNicknameEt.getText().toString()) : "");

                        // Recorded before the request runs, so it is updated even when the request
                        // later fails.
                        mActivity.mSp.setLsatDatingFindTime(nowTime);

                        DatingGetTask datingGetTask = new DatingGetTask(mActivity);
                        datingGetTask.execute(data); //執行DatingGetTask並將字串傳入doInBackground()方法中
                    }
                })
                .setNegativeButton(R.string.dialog_negative, null);
        return builder.create();
    }
}
