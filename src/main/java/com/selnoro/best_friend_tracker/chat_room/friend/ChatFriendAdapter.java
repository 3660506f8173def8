/*
 * Turns each FriendData into a row of the chat-room list. getView inflates item_chat_room_list,
 * writes the nickname, shows or hides the unread marker from getHasUnread, and passes the photo
 * path to AQuery. Every row draws its image through the one AQuery instance built from the
 * constructor's context. The resource id given to the constructor goes only to ArrayAdapter, and
 * the overridden getView never reads it, so callers can pass 0.
 */
package com.selnoro.best_friend_tracker.chat_room.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.FriendData;

import java.util.List;

public class ChatFriendAdapter extends ArrayAdapter<FriendData> {

    private AQuery mAQuery;

    public ChatFriendAdapter(Context context, int resource, List<FriendData> objects) {
        super(context, resource, objects);
        this.mAQuery = new AQuery(context);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // A new row is inflated on each call, so the views found below always belong to this
        // position and hold nothing from an earlier row.
        view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_room_list, null);
        final FriendData item = this.getItem(position);

        TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        ImageView unreadIv = (ImageView) view.findViewById(R.id.unreadIv);
        ImageView photoIv = (ImageView) view.findViewById(R.id.photoIv);

        if (item.getHasUnread()) {
            unreadIv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the marker's space, so the name and photo sit in the
            // same place in rows with and without unread messages.
            unreadIv.setVisibility(View.INVISIBLE);
        }

        nameTextView.setText(item.getNickname());
        AQuery photoIvAQuery = mAQuery.id(photoIv);
        // Arguments to AQuery: cache the bitmap in memory and on disk, scale it to a target width
        // of 100, and show ic_default_photo_s if the path gives no image.
        photoIvAQuery.image(item.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);

        return view;
    }
}
