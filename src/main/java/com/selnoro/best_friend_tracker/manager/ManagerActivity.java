/*
 * Hosts a three-tab pager for managing friends, people and blacklisted entries. onCreate builds
 * each fragment once and passes those same instances to ManagerPagerAdapter. It also keeps them in
 * public fields so that dialogs shown over this activity can call resetList after they write to
 * the database. The tab strip is bound only after the pager has its adapter, and the starting tab
 * comes from the launching intent.
 */
package com.selnoro.best_friend_tracker.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.androidquery.AQuery;
import com.astuetz.PagerSlidingTabStrip;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.MainTool;
import com.selnoro.best_friend_tracker.manager.black.BlackFragment;
import com.selnoro.best_friend_tracker.manager.friend.FriendFragment;
import com.selnoro.best_friend_tracker.manager.people.PeopleFragment;

public class ManagerActivity extends BaseActivity {
    private ManagerPagerAdapter mManagerPagerAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabs;
    public AQuery mAQuery;
    /**
     * These three fields are public so that the edit and add dialogs can reach these exact
     * fragment instances through the activity and reload their lists.
     */
    public FriendFragment mFriendFragment;
    public BlackFragment mBlackFragment;
    public PeopleFragment mPeopleFragment;

    @Override
    public Activity childActivity() {
        return this;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);

        mAQuery = new AQuery(childActivity());

        // Init Fragments
        mFriendFragment = new FriendFragment();
        mBlackFragment = new BlackFragment();
        mPeopleFragment = new PeopleFragment();

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mManagerPagerAdapter = new ManagerPagerAdapter(getFragmentManager(), mResources, mFriendFragment, mBlackFragment, mPeopleFragment);
        mViewPager.setAdapter(mManagerPagerAdapter);
        mTabs.setIndicatorColor(MainTool.getStyleColor(mSp, mResources));
        // The strip reads its tab titles from the pager's adapter, so it is bound after
        // setAdapter.
        mTabs.setViewPager(mViewPager);
        // Without the extra, the pager opens at 0, the friend tab. Per
        // ManagerPagerAdapter.getItem, 1 opens the people tab and 2 the blacklist tab.
        mViewPager.setCurrentItem(getIntent().getIntExtra("KEY_NOW_PAGER_POSITION", 0));
    }
}
