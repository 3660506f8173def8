/*
 * Robolectric tests of how incoming pushes change this install's tables, notifications and
 * broadcasts. push() builds a data message the way the app's senders do. chat() builds one through
 * ChatRoomActivity.getPushMessage while the preferences are switched to the sender. send() posts
 * either one through GcmPostTask, takes the newest message recorded for the recipient and hands it
 * to Services.deliver. The cases are friend locations, chats, stranger chats and say-hi while
 * dating is on or off, update requests, blocked senders, a sender's old token and a backend
 * notice. newId and push are static and public, so other test classes build ids and pushes with
 * them.
 */
package com.selnoro.best_friend_tracker.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomActivity;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.ChatData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.send.GcmPostTask;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPushServiceTest {

    /**
     * Shared by all tests in the process. Each push adds it to its time and uses it as its
     * notification id, so two pushes in the same millisecond still differ.
     */
    private static int sCount;
    private Application mApp;
    private MySharedPreferences mSp;
    private MyOpenHelper mDb;
    private String mMe, mFriend;

    @Before
    public void setUp() throws Exception {
        Services.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mSp = new MySharedPreferences(mApp);
        mDb = new MyOpenHelper(mApp);
        mMe = newId();
        mSp.setMyDeviceId(mMe);
        mFriend = newId();
    }

    public static String newId() throws Exception {
        // Each call is relied on for a distinct id, so this install and the friend never share
        // one.
        return GoogleCloudMessaging.getInstance(null).register("sender");
    }

    /** Another install posts this push to the GCM stand-in; GCM then delivers it to this install. */
    static void send(String to, String json) throws Exception {
        // Only the newest message to the recipient is delivered, so earlier pushes to the same id
        // are not handled again.
        new GcmPostTask().execute(json);
        List<JSONObject> got = Services.gcmMessagesTo(to);
        Services.deliver(got.get(got.size() - 1));
    }

    /** A push of the given type from another install, built as the app's senders build it. */
    public static void push(String to, String from, String type, Object... fields) throws Exception {
        JSONObject data = new JSONObject().put("type", type).put("deviceID", from).put("name", "Bob")
                .put("photoPath", "http://127.0.0.1/bob.jpg").put("time", System.currentTimeMillis() + sCount)
                .put("notificationID", sCount++);
        // Extra fields come as key and value pairs. For example, "lat", 26.0, "lng", 121.5 adds
        // lat and lng. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        send(to, new JSONObject().put("registration_ids", new JSONArray().put(to)).put("data", data).toString());
    }

    /** A chat message from another install, through ChatRoomActivity's own push builder. */
    static void chat(String to, String from, String oldToken) throws Exception {
        // Switches the shared preferences to the sender's id, old token and nickname so the
        // message is built as from them. They are restored before delivery, so the receiving side
        // sees this install's own id.
        MySharedPreferences sp = new MySharedPreferences(RuntimeEnvironment.getApplication());
        String me = sp.getMyDeviceId();
        sp.setMyDeviceId(from);
        sp.setOldToken(oldToken);
        sp.setNickname("Bob");
        String json = ChatRoomActivity.getPushMessage(sp, to, "hello");
        sp.setMyDeviceId(me);
        sp.setOldToken("");
        sp.setNickname("Me");
        send(to, json);
    }

    private void addFriend(String id) {
        mDb.mFriendMethod.add(new FriendData(id, "Bob", "", "", 0, "", 0, false, 1));
    }

    private long setLastNotice(long agoMs) {
        // Stores the friend's last notice time as the given time ago and returns it, so a later
        // check can see whether a push changed it.
        FriendData f = mDb.mFriendMethod.get(mFriend);
        f.setLastNotificationTime(System.currentTimeMillis() - agoMs);
        mDb.mFriendMethod.change(f);
        return f.getLastNotificationTime();
    }

    private List<Notification> notes() {
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The screen a tap on the notification opens, as the manifest resolves its intent. */
    static String opens(Notification n) {
        // Resolves the notification's saved intent through the package manager to the activity
        // class it would start.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shadowOf(n.contentIntent).getSavedIntent(), 0).activityInfo.name;
    }

    @Test
    public void friendLocationIsStoredBroadcastAndNotifiedNearbyAtMostEvery8Hours() throws Exception {
        addFriend(mFriend);
        mSp.setMyLat("25.0");
        mSp.setMyLng("121.5");
        mSp.setOnMap(true);

        // 26.0 is one degree of latitude, about 111 km, from the own 25.0. The point is stored and
        // broadcast, but no notice is posted.
        push(mMe, mFriend, "type_location", "lat", 26.0, "lng", 121.5);
        assertEquals(26.0, mDb.mLocationMethod.getLastForId(mFriend).getLat(), 0);
        assertEquals(1, Services.broadcasts(MainActivity.ACTION_MAP_UPDATE));
        assertEquals(0, notes().size());

        // 25.01 is about 1 km away, so a notice opening MainActivity is posted.
        push(mMe, mFriend, "type_location", "lat", 25.01, "lng", 121.5);
        assertEquals(MainActivity.class.getName(), opens(notes().get(0)));
        // (nearby notices within one second share an id, so the notice time tells them apart)
        long within = setLastNotice(8 * 3600000L - 60000);
        push(mMe, mFriend, "type_location", "lat", 25.01, "lng", 121.5);
        assertEquals(within, mDb.mFriendMethod.get(mFriend).getLastNotificationTime());
        // Exactly 8 hours ago: a new notice is posted and the stored time moves forward.
        long after = setLastNotice(8 * 3600000L);
        push(mMe, mFriend, "type_location", "lat", 25.01, "lng", 121.5);
        assertTrue(mDb.mFriendMethod.get(mFriend).getLastNotificationTime() > after);
        // All four location pushes were stored, whether notified or not.
        assertEquals(4, mDb.mLocationMethod.getArrayForIdMax(mFriend, 9).size());
    }

    @Test
    public void friendChatIsStoredAndMarkedUnreadWithNoticeOrShownLiveInOpenRoom() throws Exception {
        addFriend(mFriend);
        chat(mMe, mFriend, "");
        assertEquals(1, mDb.mChatMethod.getCount(mFriend));
        assertTrue(mDb.mFriendMethod.get(mFriend).getHasUnread());
        // A friend's chat with no room open is stored, marked unread and announced with its text.
        assertEquals("hello", shadowOf(notes().get(0)).getContentText());
        assertEquals(ChatRoomActivity.class.getName(), opens(notes().get(0)));

        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("KEY_DEVICE_ID", mFriend)).setup().get();
        ListView list = room.findViewById(R.id.chatListView);
        chat(mMe, mFriend, "");
        // With the friend's room open, the chat is added live to its list and left read, with no
        // new notice.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(mDb.mFriendMethod.get(mFriend).getHasUnread());
        assertEquals(1, notes().size());

        // A type_message push is announced even while the room is open.
        push(mMe, mFriend, "type_message", "message", "to all");
        assertEquals(2, notes().size());
    }

    @Test
    public void strangerChatOrHiJoinsPeopleOnlyWhileDatingIsOn() throws Exception {
        // With dating off, a stranger's chat, say-hi and message create no people row and no
        // notice.
        mSp.setIsOpenDating(false);
        chat(mMe, mFriend, "");
        push(mMe, mFriend, "type_say_hi");
        push(mMe, mFriend, "type_message", "message", "to all");
        assertNull(mDb.mPeopleMethod.get(mFriend));
        assertEquals(0, notes().size());

        mSp.setIsOpenDating(true);
        chat(mMe, mFriend, "");
        // With dating on, a stranger's chat creates an unread people row and stores the chat. A
        // say-hi from another new id adds a second person and notice.
        assertTrue(mDb.mPeopleMethod.get(mFriend).getHasUnread());
        assertEquals(1, mDb.mChatMethod.getCount(mFriend));
        String hi = newId();
        push(mMe, hi, "type_say_hi");
        assertNotNull(mDb.mPeopleMethod.get(hi));
        assertEquals(2, notes().size());
    }

    @Test
    public void updateRequestSendsLocationOnlyWhenAllowedAnd20sPassed() throws Exception {
        addFriend(mFriend);
        // 18 s since the last send: the update request is refused. 21 s passes the 20 s minimum
        // and triggers one alarm broadcast.
        mSp.setLsatSendTime(System.currentTimeMillis() - 18000);
        push(mMe, mFriend, "type_update");
        assertEquals(0, Services.broadcasts(AlarmReceiver.ACTION_ALARM));
        mSp.setLsatSendTime(System.currentTimeMillis() - 21000);
        push(mMe, mFriend, "type_update");
        assertEquals(1, Services.broadcasts(AlarmReceiver.ACTION_ALARM));
        // With update requests disallowed, no further alarm is sent.
        mSp.setAllowUpdateLocationRequest(false);
        push(mMe, mFriend, "type_update");
        assertEquals(1, Services.broadcasts(AlarmReceiver.ACTION_ALARM));
    }

    @Test
    public void blockedSenderChangesNothing() throws Exception {
        addFriend(mFriend);
        // The sender is both a friend and blocked, and none of the four push kinds has any effect.
        mDb.mBlackMethod.add(new BlackData(mFriend, "Bob", "", "", 1));
        push(mMe, mFriend, "type_location", "lat", 25.0, "lng", 121.5);
        chat(mMe, mFriend, "");
        push(mMe, mFriend, "type_say_hi");
        push(mMe, mFriend, "type_update");

        assertNull(mDb.mLocationMethod.getLastForId(mFriend));
        assertEquals(0, mDb.mChatMethod.getCount(mFriend));
        assertFalse(mDb.mFriendMethod.get(mFriend).getHasUnread());
        assertNull(mDb.mPeopleMethod.get(mFriend));
        assertEquals(0, notes().size());
        assertEquals(0, Services.broadcasts(AlarmReceiver.ACTION_ALARM));
    }

    @Test
    public void oldTokenMovesFriendAndChatsToNewToken() throws Exception {
        String old = newId();
        addFriend(old);
        mDb.mChatMethod.add(new ChatData(old, "Bob", 1, "earlier", false));

        // The chat carries the old id as its old token. The friend row and the earlier chat move
        // to the new id, giving two chats there.
        chat(mMe, mFriend, old);

        assertNull(mDb.mFriendMethod.get(old));
        assertNotNull(mDb.mFriendMethod.get(mFriend));
        assertEquals(0, mDb.mChatMethod.getCount(old));
        assertEquals(2, mDb.mChatMethod.getCount(mFriend));
    }

    @Test
    public void backendPushNotifies() throws Exception {
        // A data message with title and alert but no type is shown as a notification with that
        // title.
        send(mMe, new JSONObject().put("registration_ids", new JSONArray().put(mMe)).put("data",
                new JSONObject().put("title", "News").put("alert", "Update").put("uri", "http://127.0.0.1/n")).toString());

        assertEquals("News", shadowOf(notes().get(0)).getContentTitle());
    }
}
