/*
 * Lists stored people for chat inside ChatRoomSelectListActivity and opens ChatRoomActivity for
 * the one tapped. The host is kept in onAttach and must be a ChatRoomSelectListActivity, or the
 * cast fails. onCreateView and resetList fill the list from
 * mActivity.mOpenHelper.mPeopleMethod.getArray(), wrapped in a new ChatPeopleAdapter. resetList
 * only has an effect once onCreateView has set mListView. A tap hides that row's unread marker and
 * launches the chat with the person's device ID.
 */
package com.selnoro.best_friend_tracker.chat_room.people;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomActivity;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomSelectListActivity;
import com.selnoro.best_friend_tracker.data.PeopleData;

public class ChatPeopleFragment extends Fragment {
    private ListView mListView;
    private ChatRoomSelectListActivity mActivity;
    private ChatPeopleAdapter mChatPeopleAdapter;

    /**
     * Reloads the array and installs a fresh adapter so changes to stored people appear; skipped
     * before the view exists.
     */
    public void resetList() {
        if (mListView != null) {
            this.mChatPeopleAdapter = new ChatPeopleAdapter(this.mActivity, 0, mActivity.mOpenHelper.mPeopleMethod.getArray());
            this.mListView.setAdapter(mChatPeopleAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored here because onCreateView and the click listener reach the database helper and
        // startActivityForResult through this field.
        mActivity = (ChatRoomSelectListActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses fragment_chat_prople, which must contain a ListView with id listView for the lookup
        // below.
        View rootView = inflater.inflate(R.layout.fragment_chat_prople, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        this.mChatPeopleAdapter = new ChatPeopleAdapter(this.mActivity, 0, mActivity.mOpenHelper.mPeopleMethod.getArray());
        mListView.setAdapter(this.mChatPeopleAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView unreadIv = (ImageView) view.findViewById(R.id.unreadIv);
                // Only the row on screen changes; the PeopleData flag stays as it was, so
                // rebuilding the list shows the marker again unless the stored value changes
                // elsewhere.
                unreadIv.setVisibility(View.INVISIBLE);
                PeopleData data = (PeopleData) parent.getItemAtPosition(position);
                Intent intent = new Intent(mActivity, ChatRoomActivity.class);
                // Same extra key as the friend list, so ChatRoomActivity opens either kind of
                // contact by device ID alone.
                intent.putExtra("KEY_DEVICE_ID", data.getDeviceID());
                // Request code 0 and the host activity as caller mean the host's onActivityResult
                // gets the result.
                mActivity.startActivityForResult(intent, 0);
            }
        });

        return rootView;
    }
}
