/*
 * Builds list rows for friends, each with a photo, nickname, memo and marker type label. As in
 * BlackAdapter, a row is inflated when its position is at or beyond the cache size and is then
 * reused from mViewArray without rebinding, and convertView is never used. FriendFragment
 * therefore replaces the adapter to show changes. Photos load through an AQuery bound to the
 * adapter's context.
 */
package com.selnoro.best_friend_tracker.manager.friend;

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

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends ArrayAdapter<FriendData> {
    private ArrayList<View> mViewArray = new ArrayList<>();
    private AQuery mAQuery;

    public FriendAdapter(Context context, int resource, List<FriendData> list) {
        super(context, resource, list);
        mAQuery = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (mViewArray.size() <= position) {
            result = LayoutInflater.from(getContext()).
                    inflate(R.layout.item_friend, null);
            FriendData data = getItem(position);
            TextView nicknameTv = (TextView) result.findViewById(R.id.nameTextView),
                    memoTv = (TextView) result.findViewById(R.id.memoTextView);
            ImageView photoIv = (ImageView) result.findViewById(R.id.photoIv);
            TextView markerTypeTextView = (TextView) result.findViewById(R.id.markerTypeTextView);
            // The photo is loaded with memory and file caching on and a target width of 100.
            // ic_default_photo_s is shown if the path cannot be loaded.
            mAQuery.id(photoIv).image(data.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);

            nicknameTv.setText(data.getNickname());
            memoTv.setText(data.getMemo());

            // The marker type is an index into R.array.submit_05, the same array that fills the
            // spinners in both friend dialogs. For example, a stored 0 shows the array's first
            // entry. A value at or past the array length throws ArrayIndexOutOfBoundsException.
            String[] markerTypeArray = getContext().getResources().getStringArray(R.array.submit_05);

            markerTypeTextView.setText(markerTypeArray[data.getMarkerType()]);

            mViewArray.add(result);
        } else {
            result = mViewArray.get(position);
        }
        return result;
    }
}
