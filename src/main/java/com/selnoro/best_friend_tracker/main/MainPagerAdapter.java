/*
 * Feeds the main pager two fixed pages: the caller-built friends fragment at position 0 and the
 * dating fragment at position 1, with tab titles from string resources.
 */
package com.selnoro.best_friend_tracker.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.dating.MainDatingFragment;
import com.selnoro.best_friend_tracker.main.friend.MainFriendsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	/** Member **/
    private Resources mResources;
    private MainFriendsFragment mFriendsLocationFragment;
    private MainDatingFragment mMainDatingFragment;

    /** Init **/
    public MainPagerAdapter(FragmentManager fm,Resources resources,MainFriendsFragment ff,MainDatingFragment of) {
        super(fm);
        mResources = resources;
        mFriendsLocationFragment = ff;
        mMainDatingFragment = of;
    }

    /** Method **/
    @Override
    public Fragment getItem(int position) {
       // Returns the stored instances rather than new ones; any position other than 0 or 1 yields
       // null.
       Fragment f = null;
       switch(position){
       case 0:
    	   f = mFriendsLocationFragment;
    	   break;
       case 1:
    	   f = mMainDatingFragment;
    	   break;
       }
       return f;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	// Used only for positions outside 0 and 1.
    	String str = "Default";
        switch(position){
        case 0:
        	str = mResources.getString(R.string.main_fragment_0);
        	break;
        case 1:
        	str = mResources.getString(R.string.main_fragment_1);
        	break;
        }
        return str;
    }

}
