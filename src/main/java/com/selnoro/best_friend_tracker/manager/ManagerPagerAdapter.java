/*
 * Maps the three pager positions to fragments supplied by the caller and to upper-cased tab
 * titles. The adapter creates no fragments and returns the objects ManagerActivity holds, so calls
 * on those fields reach the visible pages. The position order is friend, people, blacklist, which
 * differs from the constructor's argument order. getItem and getPageTitle must agree with each
 * other, and with the position extra ManagerActivity reads.
 */
package com.selnoro.best_friend_tracker.manager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.manager.black.BlackFragment;
import com.selnoro.best_friend_tracker.manager.friend.FriendFragment;
import com.selnoro.best_friend_tracker.manager.people.PeopleFragment;

import java.util.Locale;

public class ManagerPagerAdapter extends FragmentPagerAdapter {
    private Resources mResources;
    private FriendFragment mFriendFragment;
    private BlackFragment mBlackFragment;
    private PeopleFragment mPeopleFragment;

    public ManagerPagerAdapter(FragmentManager fm, Resources resources, FriendFragment friendFragment, BlackFragment blackFragment, PeopleFragment peopleFragment) {
        super(fm);
        mResources = resources;
        mFriendFragment = friendFragment;
        mBlackFragment = blackFragment;
        mPeopleFragment = peopleFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 falls through every case and returns null. getCount keeps the
        // pager inside that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = mFriendFragment;
                break;
            case 1:
                fragment = mPeopleFragment;
                break;
            case 2:
                fragment = mBlackFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This must match the number of cases handled in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 gives an empty title.
        String result = "";
        // Upper-casing uses the device's default locale, so letter casing follows that language's
        // rules.
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                // The string resources are not in position order: position 0 uses manager_01 and
                // position 1 uses manager_00.
                result = mResources.getString(R.string.manager_01).toUpperCase(l);
                break;
            case 1:
                result = mResources.getString(R.string.manager_00).toUpperCase(l);
                break;
            case 2:
                result = mResources.getString(R.string.manager_02).toUpperCase(l);
                break;
        }
        return result;
    }
}
