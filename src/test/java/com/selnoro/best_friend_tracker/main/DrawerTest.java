/*
 * Drives the main screen's navigation drawer and checks what each row does. tap opens the drawer
 * from the home button, clicks a row by position and asserts the drawer closed again. It launches
 * the activity only on the first tap, so every tap in one test shares one activity. Row 0 leads to
 * a message-to-all dialog, which sendToAll fills in and confirms. Rows 1 to 3 start other screens,
 * whose intents next reads back.
 */
package com.selnoro.best_friend_tracker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.intro.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Friends added through this helper are stored before the drawer is used. The message test
     * looks them up by device id.
     */
    private final MyOpenHelper db = new MyOpenHelper(app);
    private MainActivity activity;

    @Before
    public void setUp() {
        Services.setUp();
    }

    private String friend() throws Exception {
        // The registration id becomes the friend's key, and later the key for gcmMessagesTo.
        String id = GoogleCloudMessaging.getInstance(app).register("s");
        db.mFriendMethod.add(new FriendData(id, "F", "", "", 0, "", 0, false, 1));
        return id;
    }

    private void tap(int row) {
        // Launching on the first tap lets a test add friends before the activity starts.
        if (activity == null) {
            activity = Services.launchMain();
            // Drops anything the launch itself started, so next only sees activities started by
            // drawer rows.
            shadowOf(activity).clearNextStartedActivities();
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(settled().isDrawerOpen(GravityCompat.START));
        ListView drawer = (ListView) activity.findViewById(R.id.drawerListView);
        // performItemClick needs a row view, which getView builds from the drawer's adapter.
        // Position and id are both the row index.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        assertFalse(settled().isDrawerOpen(GravityCompat.START));
    }

    /**
     * DrawerLayout animates opening and closing. Twenty steps of 50 ms give one second of
     * main-looper time, and each step is followed by computeScroll. Together they let the slide
     * finish, so isDrawerOpen reports the settled state.
     */
    private DrawerLayout settled() {
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.computeScroll();
        }
        return layout;
    }

    private void sendToAll(String message) {
        tap(0);
        // Row 0's dialog is the latest alert dialog, and its custom view is an EditText holding
        // the message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending work so sent messages are recorded before the assertions read them.
        Services.idle();
    }


    private String next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Screens started by class carry a component. Store and browser intents carry only an
        // action and a URI, so those are compared as "action uri".
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void messageToAllFriendsReachesEveryFriend() throws Exception {
        // Two friends are added before the first tap, so the message must reach both ids.
        String[] ids = {friend(), friend()};
        sendToAll("dinner at 7");

        assertTrue(Services.shows(activity.getWindow().getDecorView(), app.getString(R.string.main_101)));

        for (String id : ids) {
            assertEquals("type_message", Services.gcmMessagesTo(id).get(0).getString("type"));
            assertEquals("dinner at 7", Services.gcmMessagesTo(id).get(0).getString("message"));
        }
    }

    @Test
    public void emptyMessageSendsNothingAndNoFriendsShowsToast() throws Exception {
        tap(0);
        // With no friends stored, row 0 shows the main_25 text.
        assertTrue(Services.shows(activity.getWindow().getDecorView(), app.getString(R.string.main_25)));

        String id = friend();
        // An empty message must not be sent, even with a friend present.
        sendToAll("");
        assertTrue(Services.gcmMessagesTo(id).isEmpty());
    }

    @Test
    public void introRateAndOtherAppsStartTheirScreens() {
        tap(1);
        assertEquals(IntroActivity.class.getName(), next());
        tap(2);
        // Row 2 opens this app's store page, and row 3 opens a publisher search whose query is
        // only checked up to "pub:".
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.selnoro.best_friend_tracker", next());
        tap(3);
        assertTrue(next().startsWith(Intent.ACTION_VIEW + " market://search?q=pub:"));
    }
}
