/*
 * Dialog for one person entry, showing nickname and device id, with three actions: delete the
 * person, move them to friends, or move them to the black list. Delete and block ask for
 * confirmation first; moving to friends happens at once. Each action writes through the host
 * ManagerActivity's open helper, then resets the list of each affected fragment on that activity,
 * then cancels this dialog. mPeopleData is read in onCreate, which runs before onCreateView fills
 * the text views from it.
 */
package com.selnoro.best_friend_tracker.manager.people;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;

/**
 * The data arrives through a non-default constructor, which the lint suppression allows. It keeps
 * the data in the arguments, and mPeopleData is read back from them in onCreate, so a dialog the
 * system recreates through the empty constructor gets it too.
 */
@SuppressLint("ValidFragment")
public class PeopleEditDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView    mNicknameTv;
    private TextView    mDeviceIdTv;
    private TextView    mDeleteTv;
    private TextView    mAddFriendTv;
    private TextView    mAddBlackTv;

    /**
     * Set in onAttach; every action reads the database and the other fragments through it.
     */
    private ManagerActivity mActivity;
    private PeopleData      mPeopleData;

    public PeopleEditDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public PeopleEditDialogFragment(PeopleData peopleData) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_PEOPLE_DATA", peopleData);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding this key, as written by the one-argument constructor.
        mPeopleData = (PeopleData) getArguments().getSerializable("KEY_PEOPLE_DATA");
    }

    @Override
    public void onAttach(Activity activity) {
        this.mActivity = (ManagerActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes the dialog's title bar; this runs before the returned view becomes its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null root, so the layout's root layout parameters are not applied.
        View rootView = inflater.inflate(R.layout.dialog_fragment_people_edit, null);

        mNicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
        mDeviceIdTv = (TextView) rootView.findViewById(R.id.deviceIdTv);
        mDeleteTv = (TextView) rootView.findViewById(R.id.deleteTv);
        mAddFriendTv = (TextView) rootView.findViewById(R.id.addFriendTv);
        mAddBlackTv = (TextView) rootView.findViewById(R.id.addBlackTv);

        mDeleteTv.setOnClickListener(this);
        mAddFriendTv.setOnClickListener(this);
        mAddBlackTv.setOnClickListener(this);

        mNicknameTv.setText(mPeopleData.getNickname());
        mDeviceIdTv.setText(mPeopleData.getDeviceID());

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Built on every click, though only the delete and block branches use it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        switch (v.getId()) {
            case R.id.deleteTv:
                builder
                        .setTitle(R.string.dialog_title_tips)
                        .setMessage(R.string.manager_friend_remove_people)
                        .setNegativeButton(R.string.dialog_negative, null)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The person row is removed by auto id and their chat rows by
                                // device id, before the people list is rebuilt so the row
                                // disappears.
                                mActivity.mOpenHelper.mPeopleMethod.delete(mPeopleData.getAutoId());
                                mActivity.mOpenHelper.mChatMethod.deleteAllForId(mPeopleData.getDeviceID());
                                mActivity.mPeopleFragment.resetList();
                                // Closes this edit dialog; the confirmation alert closes on its
                                // own button press.
                                getDialog().cancel();
                            }
                        })
                        .show();
                break;
            case R.id.addFriendTv:
                // Only device id, nickname and photo path are copied; the other fields start
                // empty, zero or false, and the last is the current time.
                FriendData friendData = new FriendData(
                        mPeopleData.getDeviceID(),
                        mPeopleData.getNickname(),
                        mPeopleData.getPhotoPath(),
                        "",
                        0,
                        "",
                        0L,
                        false,
                        System.currentTimeMillis()
                );
                // The friend is added before the person row is deleted, so the entry moves from
                // one table to the other.
                mActivity.mOpenHelper.mFriendMethod.add(friendData);

                mActivity.mOpenHelper.mPeopleMethod.delete(mPeopleData.getAutoId());

                mActivity.mFriendFragment.resetList();
                mActivity.mPeopleFragment.resetList();
                // Only this branch sets RESULT_UPDATE_MAP, which the caller receives when
                // ManagerActivity finishes.
                mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);

                getDialog().cancel();
                break;
            case R.id.addBlackTv:
                builder
                        .setTitle(R.string.dialog_title_tips)
                        .setMessage(R.string.manager_friend_edit_black_message)
                        .setNegativeButton(R.string.dialog_negative, null)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Carries the same device id, nickname and photo path, an empty
                                // string and the current time.
                                BlackData blackData = new BlackData(
                                        mPeopleData.getDeviceID(),
                                        mPeopleData.getNickname(),
                                        mPeopleData.getPhotoPath(),
                                        "",
                                        System.currentTimeMillis()
                                );
                                mActivity.mOpenHelper.mBlackMethod.add(blackData);

                                mActivity.mOpenHelper.mPeopleMethod.delete(mPeopleData.getAutoId());

                                // Friend list and activity result are left as they are; only the
                                // black and people lists change.
                                mActivity.mBlackFragment.resetList();
                                mActivity.mPeopleFragment.resetList();

                                getDialog().cancel();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

}
