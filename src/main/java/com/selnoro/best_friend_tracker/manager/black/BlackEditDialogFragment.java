/*
 * Shows one blacklisted entry and its memo, and lets the user delete it, move it back to the
 * friends list, or edit and save the memo. onCreate reads the entry from the arguments, and
 * onAttach casts the host to ManagerActivity. Each action writes through the activity's database
 * helper, then calls resetList on the affected fragments so their lists reload. The edit icon
 * works in two steps: the first tap reveals the delete and add buttons and enables the memo field,
 * and the second tap saves and closes.
 */
package com.selnoro.best_friend_tracker.manager.black;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;

/**
 * The row to edit comes through the constructor, which keeps it in the arguments, so a dialog the
 * system recreates through the empty constructor gets it back. The lint check on the second
 * constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class BlackEditDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach. The cast throws ClassCastException if this dialog is attached to any other
     * activity.
     */
    private ManagerActivity mActivity;
    private TextView mNicknameTv;
    private EditText mMemoEt;
    private TextView mDeleteBlackTv;
    private TextView mAddFriendTv;
    private ImageView mEditFriendIv;
    private BlackData mBlackData;
    /**
     * False until the first tap on the edit icon. After that, the same icon saves the memo
     * instead.
     */
    private boolean mEditMode = false;

    public BlackEditDialogFragment() {
    }

    public BlackEditDialogFragment(BlackData data) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_BLACK_DATA", data);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the dialog was built through the data constructor. Without arguments,
        // getArguments returns null and this line throws.
        mBlackData = (BlackData) getArguments().getSerializable("KEY_BLACK_DATA");
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = (ManagerActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so this runs
        // before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_fragment_black_edit, null);
        mNicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
        mMemoEt = (EditText) rootView.findViewById(R.id.memoEt);
        mDeleteBlackTv = (TextView) rootView.findViewById(R.id.deleteBlackTv);
        mAddFriendTv = (TextView) rootView.findViewById(R.id.addFriendTv);
        mEditFriendIv = (ImageView) rootView.findViewById(R.id.editFriendIv);

        mDeleteBlackTv.setOnClickListener(this);
        mAddFriendTv.setOnClickListener(this);
        mEditFriendIv.setOnClickListener(this);

        mNicknameTv.setText(mBlackData.getNickname());
        mMemoEt.setText(mBlackData.getMemo());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteBlackTv:
                // Deletes the row by its auto id and reloads the blacklist. Unlike the add-friend
                // branch, it sets no RESULT_UPDATE_MAP.
                mActivity.mOpenHelper.mBlackMethod.delete(mBlackData.getAutoId());
                mActivity.mBlackFragment.resetList();
                getDialog().cancel();
                break;
            case R.id.addFriendTv:
                // The new friend keeps the device id, nickname and photo path. Marker type is 0,
                // memo and the unnamed fourth field are empty, and notification values are 0 and
                // false. Creation time is now, so the blacklist memo is not carried over.
                FriendData data = new FriendData(mBlackData.getDeviceID(),
                        mBlackData.getNickname(),
                        mBlackData.getPhotoPath(),
                        "",
                        0,
                        "",
                        0,
                        false,
                        System.currentTimeMillis());
                // The entry moves between tables: it is added as a friend, then deleted from the
                // blacklist. Both tabs are reloaded, and setResult tells the activity that started
                // ManagerActivity to refresh its map.
                mActivity.mOpenHelper.mFriendMethod.add(data);
                mActivity.mOpenHelper.mBlackMethod.delete(mBlackData.getAutoId());
                mActivity.mBlackFragment.resetList();
                mActivity.mFriendFragment.resetList();
                mActivity.setResult(MainActivity.RESULT_UPDATE_MAP);
                getDialog().cancel();
                break;
            case R.id.editFriendIv:
                if (!mEditMode) {
                    mEditMode = true;
                    mDeleteBlackTv.setVisibility(View.VISIBLE);
                    mAddFriendTv.setVisibility(View.VISIBLE);
                    mEditFriendIv.setImageResource(R.drawable.ic_save);
                    mMemoEt.setEnabled(true);
                } else {
                    // Only the memo changes on the held object, and change writes the whole record
                    // back.
                    mBlackData.setMemo(mMemoEt.getText().toString());
                    mActivity.mOpenHelper.mBlackMethod.change(mBlackData);
                    mActivity.mBlackFragment.resetList();
                    getDialog().cancel();
                }
                break;
        }
    }
}
