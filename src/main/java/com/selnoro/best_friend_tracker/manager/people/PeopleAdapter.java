/*
 * Adapts a list of PeopleData to rows showing nickname, time since creation and photo, and keeps
 * every row it builds for reuse.
 */
package com.selnoro.best_friend_tracker.manager.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends ArrayAdapter<PeopleData> {

    /**
     * One cached row per position; once built, a row keeps the data it was first given, so a
     * changed list needs a new adapter to show it.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();
    private AQuery         mAQuery;

    public PeopleAdapter(Context context, int resource, List<PeopleData> objects) {
        super(context, resource, objects);
        mAQuery = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A position at or past the cache size builds and caches a new row; otherwise the cached
        // row is returned and convertView is not used.
        if (mViewArray.size() <= position) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_people, null);

            PeopleData peopleData = getItem(position);
            TextView            nameTv   = (TextView) view.findViewById(R.id.nameTv);
            RelativeTimeTextView timeRTv = (RelativeTimeTextView) view.findViewById(R.id.timeRTv);
            ImageView           photoIv  = (ImageView) view.findViewById(R.id.photoIv);

            nameTv.setText(peopleData.getNickname());
            timeRTv.setReferenceTime(peopleData.getCreateTime());
            // AQuery loads the photo with memory and file caching, at target width 100, falling
            // back to the default photo drawable.
            mAQuery.id(photoIv).image(peopleData.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);


            mViewArray.add(view);
        } else {
            view = mViewArray.get(position);
        }

        return view;
    }


}
