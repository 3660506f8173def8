package com.selnoro.best_friend_tracker.chat_room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomSelectListActivityTest {


    private static ListView page(ChatRoomSelectListActivity a, int position) {
        return (ListView) a.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .getView().findViewById(R.id.listView);
    }

    private static int dot(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.unreadIv).getVisibility();
    }

    private static Intent tap(ChatRoomSelectListActivity a, ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsFriendsAndPeopleWithUnreadDotsAndTapOpensChat() {
        MyOpenHelper db = new MyOpenHelper(RuntimeEnvironment.getApplication());
        db.mFriendMethod.add(new FriendData("f1", "Amy", "", "", 0, "", 0, true, 1));
        db.mFriendMethod.add(new FriendData("f2", "Bob", "", "", 0, "", 0, false, 1));
        db.mPeopleMethod.add(new PeopleData("p1", "Cat", "", 1, true, 0));

        ChatRoomSelectListActivity a = Robolectric.buildActivity(ChatRoomSelectListActivity.class, Services.fromMainMenu(R.id.menu_chat))
                .setup().get();
        ListView friends = page(a, 0), people = page(a, 1);

        assertEquals(2, friends.getAdapter().getCount());
        assertEquals(View.VISIBLE, dot(friends, 0));
        assertEquals(View.INVISIBLE, dot(friends, 1));
        assertEquals(View.VISIBLE, dot(people, 0));
        Intent chat = tap(a, friends, 1);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("f2", chat.getStringExtra("KEY_DEVICE_ID"));
        assertEquals("p1", tap(a, people, 0).getStringExtra("KEY_DEVICE_ID"));
    }
}
