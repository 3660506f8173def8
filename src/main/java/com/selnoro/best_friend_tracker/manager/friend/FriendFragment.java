/*
 * Shows the friend list and a line with the friend count, and opens dialogs to add or edit a
 * friend. All data comes from the open helper on the host ManagerActivity, which onAttach stores
 * before onCreateView reads it. resetList rebuilds the adapter and the count from fresh data, so
 * other screens can call it after they change friends. Adding is refused once the stored count
 * reaches 100.
 */
package com.selnoro.best_friend_tracker.manager.friend;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;

import info.hoang8f.widget.FButton;

public class FriendFragment extends Fragment {

    private ManagerActivity mActivity;

    private TextView mFriendsCountTv;

    private FButton mAddFriendFBtn;

    private ListView mListView;

    private FriendAdapter mFriendAdapter;

    /**
     * Each call builds a new adapter from a fresh array rather than updating the old one; the null
     * checks skip views not yet made by onCreateView.
     */
    public void resetList(){
        if(mListView !=null){
            mFriendAdapter = new FriendAdapter(mActivity,0,mActivity.mOpenHelper.mFriendMethod.getArray());
            mListView.setAdapter(mFriendAdapter);
        }

        if (mFriendsCountTv != null) {
            int friendsCount = mActivity.mOpenHelper.mFriendMethod.getCount();
            // The count replaces the literal "%s" in the string resource, so with 7 friends "%s"
            // becomes "7".
            mFriendsCountTv.setText(mActivity.mResources.getString(R.string.manager_100).replace("%s", "" + friendsCount));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a ManagerActivity.
        this.mActivity = (ManagerActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFriendAdapter = new FriendAdapter(mActivity,0,mActivity.mOpenHelper.mFriendMethod.getArray());

        View rootView = inflater.inflate(R.layout.fragment_friend, container, false);
        mFriendsCountTv = (TextView) rootView.findViewById(R.id.friendsCountTv);
        mAddFriendFBtn = (FButton) rootView.findViewById(R.id.addFriendFBtn);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        int friendsCount = mActivity.mOpenHelper.mFriendMethod.getCount();
        mFriendsCountTv.setText(mActivity.mResources.getString(R.string.manager_100).replace("%s", "" + friendsCount));

        mAddFriendFBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit is checked on each click against the stored count: 99 friends opens
                // the add dialog, 100 or more shows the toast.
                if (mActivity.mOpenHelper.mFriendMethod.getCount() >= 100)
                    Toast.makeText(mActivity, R.string.manager_101, Toast.LENGTH_SHORT).show();
                else {
                    // The fragment's own toString() serves as the dialog tag.
                    new FriendAddDialogFragment().show(getFragmentManager(), toString());
                }
            }
        });

        mListView.setAdapter(mFriendAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's FriendData is handed to the edit dialog.
                FriendData friendData = (FriendData) parent.getItemAtPosition(position);
                FriendEditDialogFragment friendEditDialogFragment = new FriendEditDialogFragment(friendData);
                friendEditDialogFragment.show(getFragmentManager(), toString());
            }
        });

        return rootView;
    }

}
