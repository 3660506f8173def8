/*
 * Drives the three pages of `SettingActivity`: common (0), dating (1) and notifications (2). Each
 * page is found through its `ViewPager` fragment tag. The tests change widgets and check the
 * stored preferences, the activity result code and the side effects. These include alarm
 * broadcasts, the device-id share intent, a dating entry posted to the stub server only when the
 * activity is destroyed, and push delivery that follows the notification switches. `setUp`
 * registers a GCM id and saves a location, and dating posts need both.
 */
package com.selnoro.best_friend_tracker.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Field initializers run for each test, because JUnit creates a new instance per test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MySharedPreferences sp = new MySharedPreferences(app);
    private String id;

    @Before
    public void setUp() throws Exception {
        Services.setUp();
        // A registered id, used as the device id shown, shared and posted, and in the last test as
        // a friend's id.
        id = GoogleCloudMessaging.getInstance(app).register("s");
        sp.setMyDeviceId(id);
        // A nonzero location; the last dating test shows that a latitude of "0" stops the post.
        sp.setMyLat("25.03");
        sp.setMyLng("121.56");
    }

    private static ActivityController<SettingActivity> open() {
        // Every test except the first opens the screen with this extra set.
        return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("APP_OPEN_DATING", true)).setup();
    }


    private static View page(SettingActivity a, int position) {
        // Pager fragments are tagged `android:switcher:<pager id>:<position>`; if that page has
        // not been created, the lookup returns null and this throws.
        return a.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    private static void select(View page, int spinner, int position) {
        ((Spinner) page.findViewById(spinner)).setSelection(position);
        Services.idle();
    }

    /**
     * No idle is needed, since the checked-change listener runs during `setChecked`.
     */
    private static void check(View page, int id, boolean on) {
        ((CompoundButton) page.findViewById(id)).setChecked(on);
    }

    private static void nickname(View common, String text) {
        // Opens the nickname dialog, types into its view and confirms, then lets any queued work
        // run.
        common.findViewById(R.id.nicknameLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Services.idle();
    }

    private static void introduction(SettingActivity a, String text) {
        page(a, 1).findViewById(R.id.selfIntroductionFBtn).performClick();
        // Runs the pending fragment transaction, so the introduction dialog exists before it is
        // looked up as the latest dialog.
        a.getFragmentManager().executePendingTransactions();
        saveIntroduction(text);
    }

    /** Types the text into the shown self-introduction dialog and saves it. */
    public static void saveIntroduction(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.selfIntroductionEt)).setText(text);
        dialog.findViewById(R.id.saveIv).performClick();
        Services.idle();
    }

    private static JSONObject posted(String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dating.api.url") + "?DeviceId=" + id).openConnection();
        // Returns null unless the stub server answers 200; otherwise the whole body is read as one
        // token and parsed as JSON.
        return c.getResponseCode() == 200 ? new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()) : null;
    }

    @Test
    public void commonPageSavesChoicesAndSharesTheDeviceId() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, Services.fromMainMenu(R.id.menu_settings)).setup().get();
        View common = page(a, 0);

        select(common, R.id.styleColorSp, 2);
        // Color item 2 must tint both the action bar, read through its private `mBackground`
        // field, and the tab indicator.
        int color = app.getResources().getColor(R.color.style_color_2);
        assertEquals(2, sp.getStyleColorItem());
        View bar = a.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        assertEquals(color, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(color, ((PagerSlidingTabStrip) a.findViewById(R.id.tabs)).getIndicatorColor());
        // The result code follows the kind of the latest change: 3 after a color change, and later
        // 2 after the path switch.
        assertEquals(3, shadowOf(a).getResultCode());

        // Share item 3 sends one alarm broadcast, and switching on to item 6 sends no further one,
        // so the count stays 1.
        select(common, R.id.shareCycleSp, 3);
        assertEquals(3, sp.getShareTimeItem());
        assertEquals(1, Services.broadcasts(AlarmReceiver.ACTION_ALARM));
        select(common, R.id.shareCycleSp, 6);
        assertEquals(6, sp.getShareTimeItem());
        assertEquals(1, Services.broadcasts(AlarmReceiver.ACTION_ALARM));

        select(common, R.id.maxMarkerSp, 0);
        assertEquals(0, sp.getMaxLocationItem());
        check(common, R.id.pathSw, false);
        assertFalse(sp.getShowPath());
        assertEquals(2, shadowOf(a).getResultCode());
        check(common, R.id.allowUpdateLocationRequestSw, false);
        assertFalse(sp.getAllowUpdateLocationRequest());

        assertEquals(id, ((TextView) common.findViewById(R.id.myDeviceIdTv)).getText().toString());
        // Clears earlier started activities, so the next one is the chooser from the share button,
        // whose wrapped intent is in `EXTRA_INTENT`.
        shadowOf(a).clearNextStartedActivities();
        common.findViewById(R.id.shareDeviceIdFBtn).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(id, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nicknameIsTrimmedAndMustHaveOneToFortyCharacters() {
        View common = page(open().get(), 0);
        // Surrounding spaces are trimmed, and both the preference and the page label show "Bob".
        nickname(common, "  Bob  ");
        assertEquals("Bob", sp.getNickname());
        assertEquals("Bob", ((TextView) common.findViewById(R.id.nicknameTv)).getText().toString());

        // A blank name and a 41-character name are each refused with their own toast and leave
        // "Bob" stored; 40 characters are accepted.
        nickname(common, "   ");
        assertEquals(app.getString(R.string.setting_30), ShadowToast.getTextOfLatestToast());
        nickname(common, "x".repeat(41));
        assertEquals(app.getString(R.string.first_setting_nickname_too_long), ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", sp.getNickname());
        nickname(common, "y".repeat(40));
        assertEquals("y".repeat(40), sp.getNickname());
    }

    @Test
    public void datingPageSavesChoicesAndPostsTheEntryOnLeaving() throws Exception {
        ActivityController<SettingActivity> c = open();
        View dating = page(c.get(), 1);
        select(dating, R.id.genderSpinner, 1);
        select(dating, R.id.ageRangeSpinner, 3);
        select(dating, R.id.languageSpinner, 2);
        // The trailing space is trimmed before saving, as the "Hello" assertion shows.
        introduction(c.get(), "Hello ");
        check(dating, R.id.openDatingSw, false);

        assertEquals(1, sp.getGender());
        assertEquals(3, sp.getAgeRange());
        assertEquals(2, sp.getLanguage());
        assertEquals("Hello", sp.getSelfIntroduction());
        assertFalse(sp.getIsOpenDating());
        assertEquals(4, shadowOf(c.get()).getResultCode());
        // Nothing is posted while the activity is open; destroying it posts the entry with the
        // dating switch off (IsOpen 0) and marks dating as closed.
        assertNull(posted(id));

        c.pause().stop().destroy();
        Services.idle();
        JSONObject entry = posted(id);
        assertEquals(0, entry.getInt("IsOpen"));
        assertEquals(3, entry.getInt("AgeRange"));
        assertEquals("Hello", entry.getString("Introduction"));
        assertTrue(sp.getDatingIsClosed());
    }

    @Test
    public void introductionDialogSavesToThePageAfterRecreation() {
        ActivityController<SettingActivity> c = open();
        page(c.get(), 1).findViewById(R.id.selfIntroductionFBtn).performClick();
        c.get().getFragmentManager().executePendingTransactions();
        // After recreation the still-shown dialog must save into the new activity's page.
        c.recreate(); // e.g. the screen is rotated
        saveIntroduction("Rotated");
        assertEquals("Rotated", sp.getSelfIntroduction());
        assertEquals("Rotated", ((TextView) page(c.get(), 1).findViewById(R.id.selfIntroductionTv)).getText().toString());
    }

    @Test
    public void datingEntryIsNotPostedUnchangedWithoutLocationOrOverLongIntroduction() throws Exception {
        // Opening and closing without a change posts nothing.
        open().pause().stop().destroy();
        assertNull(posted(id));

        ActivityController<SettingActivity> c = open();
        // A 301-character introduction is refused with the word-limit toast, stays unsaved and is
        // not posted.
        introduction(c.get(), "x".repeat(301));
        assertEquals(app.getString(R.string.setting_word_limit_exceed), ShadowToast.getTextOfLatestToast());
        assertEquals("", sp.getSelfIntroduction());
        c.pause().stop().destroy();
        assertNull(posted(id));

        // A latitude of "0" counts as no location, so even a changed gender is not posted.
        sp.setMyLat("0");
        c = open();
        select(page(c.get(), 1), R.id.genderSpinner, 1);
        c.pause().stop().destroy();
        assertNull(posted(id));
    }

    @Test
    public void notificationPageSavesAndPushServiceHonoursIt() throws Exception {
        // The registered own id is stored as friend "Amy", so pushes from that id come from a
        // known friend.
        new MyOpenHelper(app).mFriendMethod.add(new FriendData(id, "Amy", "", "", 0, "", 0, false, 1));
        View notices = page(open().get(), 2);
        check(notices, R.id.chatNoticeSw, false);
        check(notices, R.id.messageNoticeSw, false);
        check(notices, R.id.nearbyNoticeSw, false);
        select(notices, R.id.soundSp, 3);
        // Distance item 4 is stored as 20.
        select(notices, R.id.nearbyDistanceSp, 4);

        assertFalse(sp.getChatNotice() || sp.getMessageNotice() || sp.getNearbyNotice());
        assertEquals(3, sp.getNotificationSound());
        assertEquals(20, sp.getNearbyDistance());

        // One JSON object is reused; each `put("type", ...)` overwrites the type before delivery.
        JSONObject push = new JSONObject().put("deviceID", id).put("name", "Amy").put("time", "1")
                .put("notificationID", "7").put("message", "hi");
        Services.deliver(push.put("type", "type_chat"));
        Services.deliver(push.put("type", "type_message"));
        // With all notices off, one chat row is still kept for the sender while no notification is
        // posted.
        assertEquals(1, new MyOpenHelper(app).mChatMethod.getCount(id));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }
}
