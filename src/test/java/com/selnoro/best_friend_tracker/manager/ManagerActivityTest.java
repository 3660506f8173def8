/*
 * Robolectric tests of ManagerActivity's three pages: friends at position 0, people at 1 and
 * blocked at 2, chosen through KEY_NOW_PAGER_POSITION. They cover the add-friend dialog's checks
 * and the 100-friend limit, the edit dialog's locked-then-editable fields, and moving rows between
 * the friend, people and blocked tables. They also check that chats are removed with a deleted
 * person, the "Friends: n / 100" label, result code 2 after a friend change, and row dialogs
 * restored after recreation. Rows are written straight into MyOpenHelper before the activity
 * opens, then driven through tap and click. Each step idles so dialogs and writes have finished
 * before the asserts.
 */
package com.selnoro.best_friend_tracker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.ChatData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyOpenHelper db = new MyOpenHelper(app);

    private void friend(String id) {
        // Nickname is "F" + id. A chat row is added too, so deletion tests can check that chats go
        // with the friend.
        db.mFriendMethod.add(new FriendData(id, "F" + id, "", "", 0, "", 0, false, 1));
        db.mChatMethod.add(new ChatData(id, "F", 1, "hi", false));
    }

    private static ManagerActivity open(int page) {
        return Robolectric.buildActivity(ManagerActivity.class, new Intent().putExtra("KEY_NOW_PAGER_POSITION", page))
                .setup().get();
    }


    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    /**
     * Clicks the row with its real view and flushes fragment transactions, so the row's dialog is
     * showing before it is returned.
     */
    private static Dialog tap(ManagerActivity a, Fragment page, int row) {
        ListView list = list(page);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        a.getFragmentManager().executePendingTransactions();
        Services.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the views in the given order, idling after each. For example, the edit toggle is
     * clicked before the delete or block option it makes available.
     */
    private static void click(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
            Services.idle();
        }
    }

    /**
     * Returns the latest alert dialog, which is an earlier one when the button opened nothing new.
     */
    private static AlertDialog addDialog(ManagerActivity a) {
        a.mFriendFragment.getView().findViewById(R.id.addFriendFBtn).performClick();
        a.getFragmentManager().executePendingTransactions();
        Services.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void add(ManagerActivity a, String id) {
        AlertDialog dialog = addDialog(a);
        ((EditText) dialog.findViewById(R.id.deviceIdEt)).setText(id);
        ((EditText) dialog.findViewById(R.id.memoEt)).setText("gym");
        ((Spinner) dialog.findViewById(R.id.markerColorSpinner)).setSelection(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Services.idle();
    }

    private static String count(ManagerActivity a) {
        return ((TextView) a.mFriendFragment.getView().findViewById(R.id.friendsCountTv)).getText().toString();
    }

    @Test
    public void addsFriendByDeviceId() {
        ManagerActivity a = Robolectric.buildActivity(ManagerActivity.class, Services.fromMainMenu(R.id.menu_friend_manager))
                .setup().get();
        // A 162-character id, the length the checks below require.
        add(a, "a".repeat(162));

        FriendData friend = db.mFriendMethod.get("a".repeat(162));
        assertEquals("gym", friend.getMemo());
        assertEquals(3, friend.getMarkerType());
        assertEquals(1, list(a.mFriendFragment).getAdapter().getCount());
        assertEquals("Friends: 1 / 100", count(a));
        // Result code 2 marks that the friend list changed.
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void addRefusesOwnIdWrongLengthDuplicateAndAHundredFirstFriend() {
        new MySharedPreferences(app).setMyDeviceId("m".repeat(162));
        friend("d".repeat(162));
        ManagerActivity a = open(0);
        // Ids in order: this install's own id, one character short, and an existing friend. Each
        // is refused with the matching toast, so the count stays at 1.
        String[] ids = {"m".repeat(162), "s".repeat(161), "d".repeat(162)};
        int[] toasts = {R.string.manager_16, R.string.manager_14, R.string.manager_20};
        for (int i = 0; i < ids.length; i++) {
            add(a, ids[i]);
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, db.mFriendMethod.getCount());

        // Brings the total to 100 friends, written directly to the table.
        for (int i = 1; i < 100; i++) {
            friend("f" + i);
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // At 100 friends the button opens no new dialog and only shows the limit toast.
        assertEquals(last, addDialog(a));
        assertEquals(app.getString(R.string.manager_101), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editUnlocksThenSavesMemoAndMarker() {
        friend("f1");
        ManagerActivity a = open(0);
        Dialog dialog = tap(a, a.mFriendFragment, 0);
        EditText memo = (EditText) dialog.findViewById(R.id.memoEt);
        assertFalse(memo.isEnabled());

        // The first click of the edit icon unlocks the fields, and the second saves them and
        // closes the dialog.
        click(dialog, R.id.editFriendIv);
        assertTrue(memo.isEnabled());
        memo.setText("work");
        ((Spinner) dialog.findViewById(R.id.markerColorSpinner)).setSelection(2);
        click(dialog, R.id.editFriendIv);

        assertEquals("work", db.mFriendMethod.get("f1").getMemo());
        assertEquals(2, db.mFriendMethod.get("f1").getMarkerType());
        ListView list = list(a.mFriendFragment);
        // The list row is redrawn with the saved memo.
        assertEquals("work", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.memoTextView)).getText());
        assertEquals(2, shadowOf(a).getResultCode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteRemovesFriendWithChatsAndBlockMovesToBlockedPage() {
        friend("f1");
        friend("f2");
        ManagerActivity a = open(0);
        // Row 0 is "f1", so after it is deleted, row 0 is "f2".
        click(tap(a, a.mFriendFragment, 0), R.id.editFriendIv, R.id.deleteFriendTv);
        Services.confirm();
        assertNull(db.mFriendMethod.get("f1"));
        // Deleting a friend also removes that friend's chats.
        assertEquals(0, db.mChatMethod.getCount("f1"));
        assertEquals("Friends: 1 / 100", count(a));

        click(tap(a, a.mFriendFragment, 0), R.id.editFriendIv, R.id.blackFriendTv);
        Services.confirm();
        assertNull(db.mFriendMethod.get("f2"));
        assertEquals(0, list(a.mFriendFragment).getAdapter().getCount());
        assertEquals("Friends: 0 / 100", count(a));
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        Services.idle();
        assertEquals("Ff2", ((BlackData) list(a.mBlackFragment).getAdapter().getItem(0)).getNickname());
    }

    @Test
    public void peoplePageDeletesWithChatsAddsAsFriendAndBlocks() {
        for (String id : new String[]{"p1", "p2", "p3"}) {
            db.mPeopleMethod.add(new PeopleData(id, "P" + id, "", 1, false, 0));
        }
        db.mChatMethod.add(new ChatData("p1", "P", 1, "hi", false));
        ManagerActivity a = open(1);

        // Deleting a person removes their chat too. After each step the next person moves up to
        // row 0.
        click(tap(a, a.mPeopleFragment, 0), R.id.deleteTv);
        Services.confirm();
        assertNull(db.mPeopleMethod.get("p1"));
        assertEquals(0, db.mChatMethod.getCount("p1"));

        // Adding as friend needs no confirmation, unlike delete and block.
        click(tap(a, a.mPeopleFragment, 0), R.id.addFriendTv);
        assertNull(db.mPeopleMethod.get("p2"));
        assertEquals("Pp2", db.mFriendMethod.get("p2").getNickname());
        assertEquals("Friends: 1 / 100", count(a));
        assertEquals(2, shadowOf(a).getResultCode());

        click(tap(a, a.mPeopleFragment, 0), R.id.addBlackTv);
        Services.confirm();
        assertNull(db.mPeopleMethod.get("p3"));
        assertEquals(0, list(a.mPeopleFragment).getAdapter().getCount());
        assertEquals(1, list(a.mBlackFragment).getAdapter().getCount());
    }

    @Test
    public void blockedPageSavesMemoUnblocksAndMovesBackToFriends() {
        for (String id : new String[]{"b1", "b2", "b3"}) {
            db.mBlackMethod.add(new BlackData(id, "B" + id, "", "", 1));
        }
        ManagerActivity a = open(2);

        Dialog dialog = tap(a, a.mBlackFragment, 0);
        click(dialog, R.id.editFriendIv);
        ((EditText) dialog.findViewById(R.id.memoEt)).setText("spam");
        click(dialog, R.id.editFriendIv);
        assertEquals("spam", db.mBlackMethod.get("b1").getMemo());

        // Row 1 is "b2". Unblocking deletes it without making it a friend or asking for
        // confirmation.
        click(tap(a, a.mBlackFragment, 1), R.id.editFriendIv, R.id.deleteBlackTv);
        assertNull(db.mBlackMethod.get("b2"));
        assertNull(db.mFriendMethod.get("b2"));

        // With "b2" gone, row 1 is now "b3". Moving it to friends changes the friend list and so
        // sets result code 2.
        click(tap(a, a.mBlackFragment, 1), R.id.editFriendIv, R.id.addFriendTv);
        assertNull(db.mBlackMethod.get("b3"));
        assertEquals(1, list(a.mBlackFragment).getAdapter().getCount());
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(0);
        Services.idle();
        assertEquals("Bb3", ((FriendData) list(a.mFriendFragment).getAdapter().getItem(0)).getNickname());
        assertEquals("Friends: 1 / 100", count(a));
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void editDialogsComeBackWithTheirRowAfterRecreation() {
        friend("f1");
        db.mPeopleMethod.add(new PeopleData("p1", "Pp1", "", 1, false, 0));
        db.mBlackMethod.add(new BlackData("b1", "Bb1", "", "", 1));
        String[] nicknames = {"Ff1", "Pp1", "Bb1"};
        for (int page = 0; page < 3; page++) {
            ActivityController<ManagerActivity> controller = Robolectric.buildActivity(ManagerActivity.class,
                    new Intent().putExtra("KEY_NOW_PAGER_POSITION", page)).setup();
            ManagerActivity a = controller.get();
            // Opens row 0's dialog on the page under test, then checks that recreation restores a
            // dialog showing the same row's nickname.
            tap(a, new Fragment[]{a.mFriendFragment, a.mPeopleFragment, a.mBlackFragment}[page], 0);
            controller.recreate(); // e.g. the screen is rotated
            Services.idle();
            assertEquals(nicknames[page], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nicknameTv)).getText());
        }
    }
}
