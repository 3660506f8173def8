/*
 * Shows the chat partners as two tabbed pages, a ChatFriendFragment and a ChatPeopleFragment,
 * inside a ViewPager linked to a PagerSlidingTabStrip. init creates both fragments once, gives
 * them to ChatPagerAdapter and opens the page the launching intent asks for. Whenever a started
 * activity returns, both lists are reloaded.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.chat_room.friend.ChatFriendFragment;
import com.selnoro.best_friend_tracker.chat_room.people.ChatPeopleFragment;
import com.selnoro.best_friend_tracker.main.MainTool;

public class ChatRoomSelectListActivity extends BaseActivity {

    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;
    private ChatPagerAdapter mChatPagerAdapter;

    private ChatFriendFragment mChatFriendFragment;
    private ChatPeopleFragment mChatPeopleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_select_list);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chat room started from either list returned: its unread marks and friends may have changed.
        mChatFriendFragment.resetList();
        mChatPeopleFragment.resetList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity childActivity() {
        return this;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    private void init() {

        // The theme color from preferences becomes the tab indicator color.
        int styleColor = MainTool.getStyleColor(mSp, mResources);
        mChatFriendFragment = new ChatFriendFragment();
        mChatPeopleFragment = new ChatPeopleFragment();
        // The same fragment instances are kept in fields so onActivityResult can call resetList on
        // them. init runs in onCreate, before any result can arrive.
        mChatPagerAdapter = new ChatPagerAdapter(getFragmentManager(), mResources, mChatFriendFragment, mChatPeopleFragment);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        mViewPager.setAdapter(mChatPagerAdapter);

        mTabs.setIndicatorColor(styleColor);
        mTabs.setViewPager(mViewPager);

        // KEY_NOW_PAGER_POSITION picks the starting page, defaulting to 0. It is set after
        // setViewPager so the tab strip follows it.
        mViewPager.setCurrentItem(getIntent().getIntExtra("KEY_NOW_PAGER_POSITION", 0));
    }

}
