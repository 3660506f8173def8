/*
 * Renders each DatingData as a list row showing a photo, nickname, introduction and distance from
 * a fixed position given at construction. Rows are recycled: a ViewHolder kept in each view's tag
 * means findViewById runs only when a new row is inflated. Photos are loaded through AQuery.
 */
package com.selnoro.best_friend_tracker.main.dating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.DatingData;

import java.util.List;

/**
 * 儲存篩選後的DatingData
 */

public class DatingListAdapter extends ArrayAdapter<DatingData> {

    private AQuery mAQuery;
    /**
     * Distances are recomputed from these in every getView, so showing them against a new location
     * needs a new adapter.
     */
    private double myLat;
    private double myLng;

    public DatingListAdapter(Context context, List<DatingData> objects, double lat, double lng) {
        // Resource 0 is passed because getView inflates item_dating itself and never uses the base
        // class layout.
        super(context, 0, objects);
        mAQuery = new AQuery(context);

        myLat = lat;
        myLng = lng;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DatingData datingData = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dating, null);
            viewHolder = new ViewHolder();
            viewHolder.photoIv = (ImageView) convertView.findViewById(R.id.photoIv);
            viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.nicknameTv);
            viewHolder.distanceTv = (TextView) convertView.findViewById(R.id.distanceTv);
            viewHolder.introductionTv = (TextView) convertView.findViewById(R.id.introductionTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // AQuery is asked to use its memory and file caches and a target width of 100, and to show
        // ic_default_photo if the image fails to load.
        mAQuery.id(viewHolder.photoIv).image(datingData.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo);
        viewHolder.nicknameTv.setText(datingData.getNickname());
        viewHolder.introductionTv.setText(datingData.getIntroduction());

        double realDistance = CommonUtils.getDistance(myLat, myLng, datingData.getLat(), datingData.getLng());
        // The "%s" placeholder is replaced with the raw double's string form, with no rounding, so
        // a value such as 1.23456 appears in full.
        String distanceText = getContext().getResources().getString(R.string.main_16).replace("%s", realDistance + "");
        viewHolder.distanceTv.setText(distanceText);

        return convertView;
    }

    private static class ViewHolder {
        ImageView photoIv;
        TextView nicknameTv;
        TextView introductionTv;
        TextView distanceTv;
    }
}
