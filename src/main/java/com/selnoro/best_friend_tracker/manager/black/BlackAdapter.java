/*
 * Builds list rows for blacklisted entries, each showing the nickname, the memo and a
 * self-updating relative time. getView inflates a row when the position is at or beyond the cache
 * size and appends it to mViewArray. Smaller positions get the stored view back, and convertView
 * is never used. Because stored rows are never rebound, BlackFragment builds a new adapter
 * whenever the data changes.
 */
package com.selnoro.best_friend_tracker.manager.black;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;
import java.util.List;

public class BlackAdapter extends ArrayAdapter<BlackData> {
    /**
     * Holds rows in the order they were appended. Its size decides whether getView inflates a new
     * row or returns a stored one.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();

    public BlackAdapter(Context context, int resource, List<BlackData> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (mViewArray.size() <= position) {
            result = LayoutInflater.from(getContext()).
                    inflate(R.layout.item_black, null);
            BlackData data = getItem(position);
            TextView nicknameTv = (TextView) result.findViewById(R.id.nameTv),
                    memoTv = (TextView) result.findViewById(R.id.memoTv);
            RelativeTimeTextView timeRTv = (RelativeTimeTextView) result.findViewById(R.id.timeRTv);

            nicknameTv.setText(data.getNickname());
            memoTv.setText(data.getMemo());
            // RelativeTimeTextView shows the stored timestamp as elapsed time and keeps that text
            // current on its own.
            timeRTv.setReferenceTime(data.getTime());

            mViewArray.add(result);
        } else {
            result = mViewArray.get(position);
        }
        return result;
    }
}
