/*
 * Feeds a two-page pager. Page 0 is the friend chat fragment and page 1 the people chat fragment,
 * both built by the caller, and their titles come from string resources.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.chat_room.friend.ChatFriendFragment;
import com.selnoro.best_friend_tracker.chat_room.people.ChatPeopleFragment;

import java.util.Locale;

public class ChatPagerAdapter extends FragmentPagerAdapter {

	private Resources mResources;
	private ChatFriendFragment mChatFriendFragment;
	private ChatPeopleFragment mChatPeopleFragment;
	
	public ChatPagerAdapter(FragmentManager fm, Resources resources, ChatFriendFragment chatFriendFragment, ChatPeopleFragment chatPeopleFragment) {
		super(fm);
		mResources = resources;
		mChatFriendFragment = chatFriendFragment;
		mChatPeopleFragment = chatPeopleFragment;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			// Returns the same caller-supplied instance every time, so the pager shows exactly
			// those fragment objects.
			return mChatFriendFragment;
		case 1:
			return mChatPeopleFragment;
		}
		// Positions other than 0 and 1 fall through to null; getCount returning 2 keeps the pager
		// within that range.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		switch (position) {
		case 0:
			// Uppercased with the device's default locale, so the casing follows that locale's
			// rules.
			return mResources.getString(R.string.chat_room_09).toUpperCase(l);
		case 1:
			return mResources.getString(R.string.chat_room_10).toUpperCase(l);
		}
		return "";
	}
}
