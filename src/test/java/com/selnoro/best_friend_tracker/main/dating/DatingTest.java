/*
 * Robolectric tests of the dating features. They cover the search filter dialog, the map markers
 * and the list dialog that show the last result, the wait enforced between searches, and the list
 * surviving recreation. They also cover the dating switch sending the user to settings, and
 * DatingInfoActivity's say-hi limit and menu. setUp writes this install's profile and position
 * into MySharedPreferences. post() then publishes test profiles through DatingPostTask and waits
 * on Services.idle, so later searches can find them. All nicknames and ids carry the per-instance
 * mTag, which lets the nickname filter single out this test's posts.
 */
package com.selnoro.best_friend_tracker.main.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.dating.DatingInfoActivity;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.send.DatingPostTask;
import com.selnoro.best_friend_tracker.setting.SettingActivity;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatingTest {

    /**
     * Suffix unique to this test instance. It is added to every posted nickname and id, and the
     * search test types it into the nickname filter, so only profiles posted here can match.
     */
    private final String mTag = "-" + System.nanoTime();
    private MySharedPreferences mSp;
    private MyOpenHelper mDb;

    @Before
    public void setUp() {
        Services.setUp();
        mSp = new MySharedPreferences(RuntimeEnvironment.getApplication());
        mDb = new MyOpenHelper(RuntimeEnvironment.getApplication());
        mSp.setIsFirstSetting(true);
        mSp.setNickname("Me");
        mSp.setPhotoPath("https://photo-storage.example/photo/me.jpg");
        mSp.setMyDeviceId(id("Me"));
        mSp.setMyLat("25.03");
        mSp.setMyLng("121.56");
    }

    /** A registration id as GCM hands them out: 162 characters. */
    private String id(String name) {
        // Pads with zeros and cuts to 162 characters, keeping the name and tag at the front. For
        // example, "Amy" plus a 10-character tag gives those 13 characters followed by 149 zeros.
        // Different names therefore give different ids as long as name plus tag fit in 162.
        return (name + mTag + "0".repeat(162)).substring(0, 162);
    }

    private DatingData post(String id, String name, int gender, int ageRange, int language, long time) {
        // Latitude is 25.0 + time / 100, so each post gets its own position: time 1 gives 25.01
        // and time 7 gives 25.07.
        DatingData data = new DatingData(id, name + mTag, "", gender, ageRange, language, "Hi from " + name,
                25.0 + time / 100.0, 121.5, 1, 0, time, 1);
        // Services.idle lets the posting task finish, so the profile is stored before the test
        // searches.
        new DatingPostTask(mSp, data).execute();
        Services.idle();
        return data;
    }

    /**
     * Flushes pending fragment transactions and background work, then looks the dialog fragment up
     * by the tag MainActivity gives it. Returns null when no dialog was opened, which the tests
     * assert.
     */
    private static DialogFragment shown(MainActivity main) {
        main.getFragmentManager().executePendingTransactions();
        Services.idle();
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(main.mMainDatingFragment.toString());
    }

    /**
     * Depth-first walk that collects the text of every TextView, including subclasses such as
     * buttons and edit fields. The ViewGroup test in the loop condition stops the loop at once for
     * leaf views.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Finds toast texts by scanning the whole activity window after idling, instead of asking
     * ShadowToast for them.
     */
    private static List<String> toasts(MainActivity main) {
        Services.idle();
        return texts(main.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Reads the same extra key that info() uses to start DatingInfoActivity.
     */
    private static DatingData datingDataOf(Intent intent) {
        return (DatingData) intent.getSerializableExtra("KEY_DATING_DATA");
    }

    @Test
    public void findShowsOnlyMatchingStrangers() throws Exception {
        // Each later post differs from this one in one way: gender, age range or language, being a
        // friend, being blocked, or carrying this install's own id. The filter below matches only
        // this first post.
        DatingData amy = post(id("Amy"), "Amy", 0, 2, 1, 1);
        post(id("Bob"), "Bob", 1, 2, 1, 2);
        post(id("Cat"), "Cat", 0, 3, 1, 3);
        post(id("Dan"), "Dan", 0, 2, 2, 4);
        mDb.mFriendMethod.add(new FriendData(post(id("Eve"), "Eve", 0, 2, 1, 5).getDeviceID(), "Eve", "", "", 0, "", 0, false, 0));
        mDb.mBlackMethod.add(new BlackData(post(id("Fay"), "Fay", 0, 2, 1, 6).getDeviceID(), "Fay", "", "", 0));
        post(mSp.getMyDeviceId(), "Me", 0, 2, 1, 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.findDatingIv).performClick();
        // Spinner positions 0, 2 and 1 correspond to the gender 0, age range 2 and language 1 of
        // the first post, and the nickname filter is the test's mTag.
        AlertDialog filter = (AlertDialog) shown(main).getDialog();
        ((Spinner) filter.findViewById(R.id.genderSpinner)).setSelection(0);
        ((Spinner) filter.findViewById(R.id.ageRangeSpinner)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.languageSpinner)).setSelection(1);
        ((Switch) filter.findViewById(R.id.nicknameSw)).setChecked(true);
        ((EditText) filter.findViewById(R.id.nicknameEt)).setText(mTag);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Services.idle();

        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.onlineMapFragment)).getMap();
        // Exactly one marker, titled "1", remains after all six exclusions.
        assertEquals(List.of("1"), titles(map));
        // Tapping the info window opens the profile whose device id is in the started intent.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
        assertEquals(amy.getDeviceID(), datingDataOf(shadowOf(main).getNextStartedActivity()).getDeviceID());

        main.findViewById(R.id.findDatingIv).performClick();
        // The placeholder becomes a digit pattern, so the toast matches whatever number of seconds
        // is left.
        String wait = main.getString(R.string.main_15).replace("%s", "\\d+");
        assertTrue(toasts(main).stream().anyMatch(text -> text.matches(wait)));
        // A search refused by the wait opens no filter dialog.
        assertNull(shown(main));

        // The list dialog shows the same single result as the map, and tapping its row opens that
        // profile.
        main.findViewById(R.id.allDatingIv).performClick();
        ListView rows = shown(main).getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        assertEquals(amy.getDeviceID(), datingDataOf(shadowOf(main).getNextStartedActivity()).getDeviceID());

        // Backdating the last search by 61 s lets the next search through.
        mSp.setLsatDatingFindTime(System.currentTimeMillis() - 61000);
        main.findViewById(R.id.findDatingIv).performClick();
        filter = (AlertDialog) shown(main).getDialog();
        ((Switch) filter.findViewById(R.id.nicknameSw)).setChecked(true);
        ((EditText) filter.findViewById(R.id.nicknameEt)).setText("nobody" + mTag);
        ((Switch) filter.findViewById(R.id.nicknameSw)).setChecked(false);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Services.idle();
        List<String> titles = titles(map);
        assertTrue(titles.contains("1"));
        assertTrue(Collections.disjoint(titles, List.of("2", "3", "4", "5", "6", "7")));
    }

    @Test
    public void listOfStrangersComesBackAfterRecreation() {
        DatingData gil = new DatingData(id("Gil"), "Gil", "", 0, 2, 1, "", 25.0, 121.5, 1, 0, 8L, 1);
        // The stored list is what the list dialog shows, with no search needed.
        mSp.setDatingJSON(new Gson().toJson(List.of(gil)));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.allDatingIv).performClick();
        shown(c.get());
        c.recreate(); // e.g. the screen is rotated
        // After recreation the dialog is looked up through ShadowDialog, because the activity
        // instance has changed.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // Checks that the restored row still opens the right profile in the new activity.
        assertEquals(gil.getDeviceID(), datingDataOf(shadowOf(c.get()).getNextStartedActivity()).getDeviceID());
    }

    @Test
    public void datingTabOffOpensSettingsAndOnRefusesWithoutDataOrNetwork() {
        mSp.setIsOpenDating(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.findDatingIv).performClick();
        // With dating off, the search button opens no dialog.
        assertNull(shown(main));
        main.findViewById(R.id.openDatingFBtn).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // SettingActivity is started for a result, with a flag asking it to open its dating page.
        assertTrue(settings.getBooleanExtra("APP_OPEN_DATING", false));

        mSp.setIsOpenDating(true); // what the settings' dating page stores before it returns 4
        // Delivering RESULT_UPDATE_DATING makes MainActivity re-read the switch and hide the
        // open-dating button.
        shadowOf(main).receiveResult(settings, MainActivity.RESULT_UPDATE_DATING, null);
        assertEquals(View.GONE, main.findViewById(R.id.openDatingFBtn).getVisibility());
        main.findViewById(R.id.allDatingIv).performClick();
        // Nothing is stored yet, so the list button only shows the no-data toast.
        assertTrue(toasts(main).contains(main.getString(R.string.main_toast_no_data)));
        assertNull(shown(main));

        // Clears the earlier toast, so the next scan sees only the network error.
        SuperActivityToast.cancelAllSuperActivityToasts();
        // With no active network, the search is refused before any dialog opens.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.findDatingIv).performClick();
        assertTrue(toasts(main).contains(main.getString(R.string.dialog_error_network)));
        assertNull(shown(main));
    }

    private DatingInfoActivity info(DatingData data) {
        // Idles after setup, so anything the activity loads in the background, such as the
        // introduction, is shown before assertions.
        DatingInfoActivity info = Robolectric.buildActivity(DatingInfoActivity.class,
                new Intent().putExtra("KEY_DATING_DATA", data)).setup().get();
        Services.idle();
        return info;
    }

    /**
     * Taps say-hi and checks the latest Android toast and the total number of pushes sent to the
     * recipient. It also checks that the first push sent is a say-hi carrying this install's id.
     */
    private void sayHi(DatingInfoActivity info, String to, int toast, int messages) throws Exception {
        info.findViewById(R.id.sayHiLayout).performClick();
        Services.idle();
        assertEquals(info.getString(toast), ShadowToast.getTextOfLatestToast());
        List<JSONObject> sent = Services.gcmMessagesTo(to);
        assertEquals(messages, sent.size());
        assertEquals("type_say_hi", sent.get(0).getString("type"));
        assertEquals(mSp.getMyDeviceId(), sent.get(0).getString("deviceID"));
    }

    @Test
    public void datingInfoShowsTheIntroductionAndSaysHiOnceIn12Hours() throws Exception {
        DatingData amy = post(id("Amy"), "Amy", 0, 2, 1, 1);
        amy.setIntroduction(""); // the list was fetched before Amy wrote it
        DatingInfoActivity info = info(amy);

        // The passed data has an empty introduction, yet the posted text appears, so the activity
        // gets it from the posted profile.
        assertEquals("Hi from Amy", ((TextView) info.findViewById(R.id.introductionTv)).getText().toString());
        sayHi(info, amy.getDeviceID(), R.string.dating_say_hi_ok, 1);
        // A second attempt right away is refused and sends nothing, so the count stays at 1.
        sayHi(info, amy.getDeviceID(), R.string.dating_say_hi_error, 1);
        // The first say-hi stored a people row for the recipient, and that row holds its time.
        PeopleData amyPeople = mDb.mPeopleMethod.get(amy.getDeviceID());
        // Moving the stored say-hi time back 13 hours, past the 12-hour window, lets the next
        // say-hi go out as the second push.
        amyPeople.setSayHiTime(System.currentTimeMillis() - 13 * 3600 * 1000L);
        mDb.mPeopleMethod.change(amyPeople);
        sayHi(info, amy.getDeviceID(), R.string.dating_say_hi_ok, 2);
    }

    @Test
    public void infoMenuMovesThePersonToFriendsOrBlocked() {
        String[] ids = {id("Amy"), id("Bob")};
        int[] menu = {R.id.menu_add_friend, R.id.menu_add_black};
        // Pass 0 uses the add-friend menu and pass 1 the block menu. Each is confirmed and must
        // remove the person from the people table.
        for (int i = 0; i < 2; i++) {
            mDb.mPeopleMethod.add(new PeopleData(ids[i], "P" + i, "", 0, false, 0));
            DatingInfoActivity info = info(new DatingData(ids[i], "P" + i, "", 0, 2, 1, "", 25, 121, 1, 0, i, 1));
            shadowOf(info).clickMenuItem(menu[i]);
            Services.confirm();
            assertNull(mDb.mPeopleMethod.get(ids[i]));
        }
        // Each person must land in exactly one of the two tables.
        assertNotNull(mDb.mFriendMethod.get(ids[0]));
        assertNull(mDb.mBlackMethod.get(ids[0]));
        assertNotNull(mDb.mBlackMethod.get(ids[1]));
        assertNull(mDb.mFriendMethod.get(ids[1]));
    }
}
