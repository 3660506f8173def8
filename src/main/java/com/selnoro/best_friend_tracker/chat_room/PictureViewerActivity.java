/*
 * Shows a list of picture paths from the intent in a ViewPager, opening at the given index. Each
 * page is a zoomable PhotoView that AQuery loads with a placeholder drawable, plus an "n/total"
 * label. The adapter inflates a page when the pager asks for it, adds it to the container, and
 * removes it in destroyItem. The page's root view itself is the key object, matched by identity in
 * isViewFromObject.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * View pictures one at a time in a pager
 */
public class PictureViewerActivity extends BaseActivity
{

    private ViewPager mViewPager;
    private int mPicturePosition;
    private ArrayList<String> mPicturePathArray;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // Falls back to the first picture when no position is given.
        mPicturePosition = getIntent().getIntExtra("KEY_PICTURE_POSITION", 0);
        // The intent must carry this list, because the adapter calls size() on it for the page
        // count and labels.
        mPicturePathArray = getIntent().getStringArrayListExtra("KEY_PICTURE_PATH_ARRAY");

        mViewPager.setAdapter(new MyPagerAdapter(childActivity(), mPicturePathArray));

        // This is called after setAdapter because before that the pager has no pages to move to.
        mViewPager.setCurrentItem(mPicturePosition);
    }

    @Override
    public Activity childActivity()
    {
        return PictureViewerActivity.this;
    }

    @Override
    public boolean showHomeButton()
    {
        return true;
    }

    private class MyPagerAdapter extends PagerAdapter
    {

        private AQuery mAQuery;
        private LayoutInflater mInflater;
        private List<String> mPicturePathArray;

        public MyPagerAdapter(Context context, List<String> object)
        {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mAQuery = new AQuery(context);

            mPicturePathArray = object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return mPicturePathArray.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            // Inflated without a parent; the layout params are supplied when the view is added to
            // the container below.
            View rootView = mInflater.inflate(R.layout.item_picture_pager, null);

            PhotoView picturePv = (PhotoView) rootView.findViewById(R.id.picturePv);
            TextView positionTv = (TextView) rootView.findViewById(R.id.positionTv);

            // The two true flags turn on AQuery's memory and file caches, 0 asks for no target
            // width, and the drawable is shown while loading or on failure.
            mAQuery.id(picturePv).image(mPicturePathArray.get(position), true, true, 0, R.drawable.ic_default_photo);

            // The label is one-based, so position 0 of a five-item list reads "1/5".
            String posi = (position + 1) + "/" + mPicturePathArray.size();
            positionTv.setText(posi);

            container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return rootView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // An identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }

    }// END OF CLASS MyPagerAdapter
}
