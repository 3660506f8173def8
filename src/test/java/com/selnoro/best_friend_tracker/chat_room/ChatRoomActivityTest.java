/*
 * Robolectric tests for ChatRoomActivity. Each test registers a fresh GCM id, stores a friend or a
 * person under it in MyOpenHelper, opens the room with that id in KEY_DEVICE_ID, and drives the
 * room's views and menu. Outgoing pushes are read back through Services.gcmMessagesTo. Incoming
 * ones arrive through Services.deliver, which runs the receiver and MyPushService. Services.setUp
 * runs first, so AsyncTask work runs inline and toasts left by earlier tests are cleared.
 */
package com.selnoro.best_friend_tracker.chat_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.ChatData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyOpenHelper db = new MyOpenHelper(app);
    private final MySharedPreferences sp = new MySharedPreferences(app);
    /**
     * The partner's device id in the database and also its GCM address, so whatever the room
     * pushes to the partner can be read back with gcmMessagesTo(id).
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        Services.setUp();
        // A new registration for every test keeps each test's messages and rows apart from the
        // others.
        id = GoogleCloudMessaging.getInstance(app).register("s");
    }

    private void friend() {
        db.mFriendMethod.add(new FriendData(id, "Amy", "", "", 0, "", 0, false, 1));
    }

    private void person() {
        db.mPeopleMethod.add(new PeopleData(id, "Ben", "", 1, true, 0));
    }

    private ChatRoomActivity open(Intent intent) {
        // The room finds its partner by the KEY_DEVICE_ID extra, so tests store the friend or
        // person before calling this.
        return Robolectric.buildActivity(ChatRoomActivity.class, intent.putExtra("KEY_DEVICE_ID", id)).setup().get();
    }

    private static void type(ChatRoomActivity a, String text) {
        ((EditText) a.findViewById(R.id.messageEditText)).setText(text);
    }

    private static void send(ChatRoomActivity a) {
        a.findViewById(R.id.sendTv).performClick();
        // Runs what the click posted to the main looper, including the onPostExecute of any
        // AsyncTask whose background work already ran inline.
        Services.idle();
    }

    private static ListView list(ChatRoomActivity a) {
        return (ListView) a.findViewById(R.id.chatListView);
    }

    private static RoboMenu menu(ChatRoomActivity a) {
        RoboMenu menu = new RoboMenu(a);
        // Builds a fresh menu each time so the items show the room's current state, for example
        // whether the partner is still a person.
        a.onPrepareOptionsMenu(menu);
        return menu;
    }


    @Test
    public void typedMessageIsPushedStoredAndShown() throws Exception {
        friend();
        ChatRoomActivity a = open(new Intent());

        type(a, "hello");
        send(a);

        // A single send both stores the chat row and adds one list row, and the push is the first
        // message the server holds for id.
        assertEquals("hello", db.mChatMethod.getLast(id).getMessage());
        assertEquals(1, list(a).getAdapter().getCount());
        JSONObject pushed = Services.gcmMessagesTo(id).get(0);
        assertEquals("type_chat", pushed.getString("type"));
        assertEquals("hello", pushed.getString("message"));
    }

    @Test
    public void blankTextOrNoNetworkSendsNothing() throws Exception {
        friend();
        ChatRoomActivity a = open(new Intent());
        type(a, "   ");
        // Text that is only whitespace keeps the send control disabled.
        assertFalse(a.findViewById(R.id.sendTv).isEnabled());

        // With no active network, sending shows the network error as a SuperActivityToast inside
        // the window, keeps the typed text, and stores and pushes nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(a, "hi");
        send(a);

        assertTrue(Services.shows(a.getWindow().getDecorView(), app.getString(R.string.dialog_error_network)));
        assertEquals(0, db.mChatMethod.getCount(id));
        assertEquals("hi", ((EditText) a.findViewById(R.id.messageEditText)).getText().toString());
        assertTrue(Services.gcmMessagesTo(id).isEmpty());
    }

    @Test
    public void symbolPickerAppendsTheSymbol() {
        friend();
        ChatRoomActivity a = open(new Intent());
        type(a, "a");

        a.findViewById(R.id.symbolIv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = (GridView) shadowOf(dialog).getView();
        // Clicks the symbol at position 1, so the expected text is the symbol at that index of
        // SymbolAdapter's array appended after the existing "a".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertEquals("a" + SymbolAdapter.getSymbolArray().get(1),
                ((EditText) a.findViewById(R.id.messageEditText)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressCopiesTextButNotPicture() {
        friend();
        db.mChatMethod.add(new ChatData(id, "Amy", 1, "see you", false));
        // The Picture:Image200: prefix marks a picture message; long-pressing its row returns
        // false and copies nothing, so the clipboard still holds the first row's text.
        db.mChatMethod.add(new ChatData(id, "Amy", 2, "Picture:Image200:p.jpg", false));
        ListView list = list(open(new Intent()));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));

        assertEquals("see you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.chat_room_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteHistoryEmptiesTheChat() {
        friend();
        db.mChatMethod.add(new ChatData(id, "Amy", 1, "old", false));
        ChatRoomActivity a = open(new Intent());

        shadowOf(a).clickMenuItem(R.id.menu_delete_chat);
        // The delete item asks for confirmation first. Services.confirm presses the positive
        // button and idles, after which both the table and the adapter are empty.
        Services.confirm();

        assertEquals(0, db.mChatMethod.getCount(id));
        assertEquals(0, list(a).getAdapter().getCount());
    }

    @Test
    public void menuMovesPersonToFriendsOrToBlocked() throws Exception {
        person();
        ChatRoomActivity a = open(new Intent());
        shadowOf(a).clickMenuItem(R.id.menu_add_friend);
        Services.confirm();

        // Adding moves the person: the people row is gone, a friend row keeps the nickname, a
        // freshly prepared menu has no add item, and the result code becomes
        // RESULT_ADD_PICTURE_MESSAGE.
        assertNull(db.mPeopleMethod.get(id));
        assertEquals("Ben", db.mFriendMethod.get(id).getNickname());
        assertNull(menu(a).findItem(R.id.menu_add_friend));
        assertEquals(ChatRoomActivity.RESULT_ADD_PICTURE_MESSAGE, shadowOf(a).getResultCode());

        // The first id now belongs to a friend, so a new registration gives a fresh person for
        // checking the block path.
        id = GoogleCloudMessaging.getInstance(app).register("s");
        person();
        a = open(new Intent());
        assertNotNull(menu(a).findItem(R.id.menu_add_black));
        shadowOf(a).clickMenuItem(R.id.menu_add_black);
        Services.confirm();

        assertNull(db.mPeopleMethod.get(id));
        assertEquals("Ben", db.mBlackMethod.get(id).getNickname());
        assertNull(db.mFriendMethod.get(id));
    }

    @Test
    public void addFriendIsRefusedAtHundredFriends() {
        // With 100 friends already stored, adding is refused with the manager_101 toast and the
        // person stays in the people table.
        for (int i = 0; i < 100; i++) {
            db.mFriendMethod.add(new FriendData("f" + i, "F", "", "", 0, "", 0, false, 1));
        }
        person();
        ChatRoomActivity a = open(new Intent());
        shadowOf(a).clickMenuItem(R.id.menu_add_friend);
        Services.confirm();

        assertEquals(app.getString(R.string.manager_101), ShadowToast.getTextOfLatestToast());
        assertNotNull(db.mPeopleMethod.get(id));
    }

    @Test
    public void chatNotificationOpensRoomThatUpdatesLiveAndBacksToMain() throws Exception {
        friend();
        // Every field is a string, as a delivered GCM message carries it; the notification id here
        // is "7".
        JSONObject chat = new JSONObject().put("type", "type_chat").put("deviceID", id).put("name", "Amy")
                .put("time", "1").put("notificationID", "7").put("message", "first");
        Services.deliver(chat);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification's content intent must resolve to ChatRoomActivity; open() then adds
        // KEY_DEVICE_ID to that same intent before starting the room.
        Intent fromNotice = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ChatRoomActivity.class.getName(),
                app.getPackageManager().resolveActivity(fromNotice, 0).activityInfo.name);

        ChatRoomActivity a = open(fromNotice);
        // put changes chat and returns the same object, so the second delivery differs from the
        // first only in its message.
        Services.deliver(chat.put("message", "second"));

        // While the room is open, the second message joins its list, the friend's unread flag is
        // cleared, and the notification count stays at one.
        assertEquals(2, list(a).getAdapter().getCount());
        assertFalse(db.mFriendMethod.get(id).getHasUnread());
        assertEquals(1, nm.getAllNotifications().size());
        // Going back from a room opened through a notification starts MainActivity and finishes
        // the room.
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
