/*
 * Robolectric test of the chat selection list that MainActivity's chat item opens. Friends sit on
 * ViewPager page 0 and people on page 1, and each row has an unread dot. visit() taps a row,
 * builds the ChatRoomActivity it asked for, lets the test act in it, then hands the room's result
 * code back so the list can reload.
 */
package com.selnoro.best_friend_tracker.chat_room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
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

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomSelectListActivityTest {


    private static ListView page(ChatRoomSelectListActivity a, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
        // that tag is how each page's ListView is found.
        return (ListView) a.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .getView().findViewById(R.id.listView);
    }

    private static int dot(ListView list, int row) {
        // Builds a new row view so the visibility comes from the adapter's current data, not from
        // a recycled view.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.unreadIv).getVisibility();
    }

    /** Taps a row, runs the chat room it opens, and hands the room's result back to the list. */
    private static void visit(ChatRoomSelectListActivity a, ListView list, int row, Consumer<ChatRoomActivity> inRoom) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The list has to start the room for a result; if it did not, the request would be null
        // and this line would throw.
        Intent chat = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, chat).setup().get();
        inRoom.accept(room);
        room.finish();
        // Only the room's result code goes back, with no data intent.
        shadowOf(a).receiveResult(chat, shadowOf(room).getResultCode(), null);
    }

    @Test
    public void listsShowUnreadDotsAndRefreshWhenAChatRoomReturns() throws Exception {
        Services.setUp();
        MyOpenHelper db = new MyOpenHelper(RuntimeEnvironment.getApplication());
        String stranger = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register("s");
        // The two friends differ only in one flag, true for Amy and false for Bob, which matches
        // the VISIBLE and INVISIBLE dots checked below.
        db.mFriendMethod.add(new FriendData("f1", "Amy", "", "", 0, "", 0, true, 1));
        db.mFriendMethod.add(new FriendData("f2", "Bob", "", "", 0, "", 0, false, 1));
        db.mPeopleMethod.add(new PeopleData(stranger, "Cat", "", 1, true, 0));

        // Started with the intent that MainActivity's chat menu item produces.
        ChatRoomSelectListActivity a = Robolectric.buildActivity(ChatRoomSelectListActivity.class, Services.fromMainMenu(R.id.menu_chat))
                .setup().get();
        ListView friends = page(a, 0), people = page(a, 1);
        assertEquals(View.VISIBLE, dot(friends, 0));
        assertEquals(View.INVISIBLE, dot(friends, 1));
        assertEquals(View.VISIBLE, dot(people, 0));

        visit(a, friends, 0, room -> { });
        // Opening Amy's room and doing nothing clears her dot once the result comes back.
        assertEquals(View.INVISIBLE, dot(friends, 0));

        visit(a, people, 0, room -> {
            shadowOf(room).clickMenuItem(R.id.menu_add_friend);
            Services.confirm();
        });
        // Adding Cat as a friend from her room empties the people page and leaves three friends,
        // so both lists must have reloaded.
        assertEquals(0, people.getAdapter().getCount());
        assertEquals(3, friends.getAdapter().getCount());
    }
}
