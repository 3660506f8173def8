/*
 * Shows one friend's photo, nickname, memo, marker type and creation time. It lets the user edit
 * the memo and marker, delete the friend, or move the friend to the blacklist. onCreate reads the
 * friend from the arguments, onAttach casts the host to ManagerActivity, and onCreateView fills
 * the views with the spinner locked. The edit icon's first tap unlocks editing and reveals the
 * delete and blacklist buttons, and its second tap saves. Delete and blacklist first ask for
 * confirmation in an AlertDialog. After each write, the affected fragment lists reload and
 * RESULT_UPDATE_MAP is set.
 */
package com.selnoro.best_friend_tracker.manager.friend;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;
import com.github.curioustechizen.ago.RelativeTimeTextView;

/**
 * The friend comes through the constructor, which keeps it in the arguments, so a dialog the
 * system recreates through the empty constructor gets it back. The lint check on the second
 * constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class FriendEditDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach. It provides the AQuery, resources, database helper and both list fragments,
     * and the cast throws ClassCastException under any other host.
     */
    private ManagerActivity mActivity;
    private TextView mNicknameTv;
    private ImageView mPhotoIv;
    private EditText mMemoEt;
    private Spinner mMarkerColorSpinner;
    private RelativeTimeTextView mCreateTimeRelativeTimeTextView;
    private TextView mDeleteFriendTv;
    private TextView mBlackFriendTv;
    private ImageView mEditFriendIv;
    private FriendData mFriendData;
    /**
     * False until the first tap on the edit icon. After that, the same icon saves.
     */
    private boolean mEditMode = false;

    public FriendEditDialogFragment() {
    }

    public FriendEditDialogFragment(FriendData data) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_FRIEND_DATA", data);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the dialog was built through the data constructor. Without arguments,
        // getArguments returns null and this line throws.
        mFriendData = (FriendData) getArguments().getSerializable("KEY_FRIEND_DATA");
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = (ManagerActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so this comes
        // first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_fragment_friend_edit, null);
        mNicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
        mPhotoIv = (ImageView) rootView.findViewById(R.id.photoIv);
        mMemoEt = (EditText) rootView.findViewById(R.id.memoEt);
        mMarkerColorSpinner = (Spinner) rootView.findViewById(R.id.markerColorSpinner);
        mCreateTimeRelativeTimeTextView = (RelativeTimeTextView) rootView.findViewById(R.id.createTimeRelativeTimeTextView);
        mDeleteFriendTv = (TextView) rootView.findViewById(R.id.deleteFriendTv);
        mBlackFriendTv = (TextView) rootView.findViewById(R.id.blackFriendTv);
        mEditFriendIv = (ImageView) rootView.findViewById(R.id.editFriendIv);

        mDeleteFriendTv.setOnClickListener(this);
        mBlackFriendTv.setOnClickListener(this);
        mEditFriendIv.setOnClickListener(this);

        // Loaded through the activity's AQuery with a target width of 0, unlike the list rows'
        // 100. ic_default_photo is the fallback image.
        mActivity.mAQuery.id(mPhotoIv).image(mFriendData.getPhotoPath(), true, true, 0, R.drawable.ic_default_photo);
        mNicknameTv.setText(mFriendData.getNickname());
        mMemoEt.setText(mFriendData.getMemo());
        mCreateTimeRelativeTimeTextView.setReferenceTime(mFriendData.getCreateTime());

        String[] markerTypeArray = mActivity.mResources.getStringArray(R.array.submit_05);

        ArrayAdapter spinnerAdapter = new ArrayAdapter(mActivity, R.layout.item_spinner, markerTypeArray);
        mMarkerColorSpinner.setAdapter(spinnerAdapter);
        // The selection is the stored marker index. The spinner stays disabled until edit mode, so
        // the value cannot change by accident.
        mMarkerColorSpinner.setSelection(mFriendData.getMarkerType());
        mMarkerColorSpinner.setEnabled(false);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A builder is made on every click, but only the delete and blacklist branches show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        switch (v.getId()) {
            case R.id.editFriendIv:
                if (!mEditMode) {
                    mEditMode = true;
                    mDeleteFriendTv.setVisibility(View.VISIBLE);
                    mBlackFriendTv.setVisibility(View.VISIBLE);
                    mEditFriendIv.setImageResource(R.drawable.ic_save);
                    mMemoEt.setEnabled(true);
                    mMarkerColorSpinner.setEnabled(true);
                } else {
                    // The memo text and spinner position are written into the held object, and
                    // change stores the whole record.
                    mFriendData.setMemo(mMemoEt.getText().toString());
                    mFriendData.setMarkerType(mMarkerColorSpinner.getSelectedItemPosition());
                    mActivity.mOpenHelper.mFriendMethod.change(mFriendData);
                    mActivity.mFriendFragment.resetList();
                    mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);
                    getDialog().cancel();
                }
                break;
            case R.id.deleteFriendTv:
                builder.setTitle(R.string.dialog_title_tips)
                        .setMessage(R.string.manager_friend_edit_remove_message)
                        .setNegativeButton(R.string.dialog_negative, null)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the friend row by auto id, then every chat record for
                                // the friend's device id.
                                mActivity.mOpenHelper.mFriendMethod.delete(mFriendData.getAutoId());
                                mActivity.mOpenHelper.mChatMethod.deleteAllForId(mFriendData.getDeviceID());
                                mActivity.mFriendFragment.resetList();
                                mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);
                                // This closes the edit dialog. The confirmation dialog closes by
                                // itself after its positive button.
                                getDialog().cancel();
                            }
                        }).show();
                break;
            case R.id.blackFriendTv:
                builder.setTitle(R.string.dialog_title_tips)
                        .setMessage(R.string.manager_friend_edit_black_message)
                        .setNegativeButton(R.string.dialog_negative, null)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The blacklist entry takes the memo as currently typed, even if
                                // it was never saved. Its time is now.
                                BlackData data = new BlackData(mFriendData.getDeviceID(),
                                        mFriendData.getNickname(),
                                        mFriendData.getPhotoPath(),
                                        mMemoEt.getText().toString(),
                                        System.currentTimeMillis());
                                // Adds the entry to the blacklist, deletes the friend row and all
                                // of the friend's chats, then reloads both tabs, because the entry
                                // moves from one list to the other.
                                mActivity.mOpenHelper.mBlackMethod.add(data);
                                mActivity.mOpenHelper.mFriendMethod.delete(mFriendData.getAutoId());
                                mActivity.mOpenHelper.mChatMethod.deleteAllForId(mFriendData.getDeviceID());
                                mActivity.mBlackFragment.resetList();
                                mActivity.mFriendFragment.resetList();
                                mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);
                                getDialog().cancel();
                            }
                        }).show();
                break;
        }
    }
}
