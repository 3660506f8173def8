/*
 * Walks the first-run flow through the real activities. MainActivity opens the intro, and the
 * intro leads on to the first setting, which may open a photo upload screen. The open and finish
 * helpers pass each start request and result between caller and callee by hand. The main test then
 * feeds a GPS fix and reads the stored profile back from the dating API at the dating.api.url
 * system property. It also checks the titles of the markers on the online map. Other tests check
 * that the location listener is removed on destroy, that the introduction dialog survives
 * recreation, and the order in which save refuses an incomplete profile.
 */
package com.selnoro.best_friend_tracker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.intro.IntroActivity;
import com.selnoro.best_friend_tracker.send.DatingPostTask;
import com.selnoro.best_friend_tracker.setting.FirstSettingActivity;
import com.selnoro.best_friend_tracker.setting.PhotoUploadActivity;
import com.selnoro.best_friend_tracker.setting.PhotoUploadActivityTest;
import com.selnoro.best_friend_tracker.setting.SettingActivityTest;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.selnoro.best_friend_tracker.tool.MyTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private MySharedPreferences mSp;

    @Before
    public void setUp() {
        Services.setUp();
        // Reads and writes the same stored settings the activities use.
        mSp = new MySharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity the caller asked for with startActivityForResult, as the system does. */
    private static <T extends Activity> T open(Activity caller, Class<T> type) {
        // Peeking leaves the request queued, so finish can later take that same request when it
        // delivers the result.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to its caller. */
    private static void finish(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // Takes the caller's queued request and delivers the finished activity's result code and
        // data to it.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Services.idle();
    }

    @Test
    public void firstLaunchSetsUpTheProfileAndJoinsTheDatingMap() throws Exception {
        // A second user is posted to the dating API beforehand, and nanoTime keeps its id unique
        // across runs. The map check below looks for the 11 among its fields as a marker title.
        DatingData nora = new DatingData("nora-" + System.nanoTime(), "Nora", "", 0, 1, 0, "", 25.01, 121.51, 1, 0, 11L, 1);
        new DatingPostTask(mSp, nora).execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        IntroActivity intro = open(main, IntroActivity.class);
        // startFBtn ends the intro, and finish hands its result to the main screen.
        intro.findViewById(R.id.startFBtn).performClick();
        finish(main, intro);

        FirstSettingActivity setting = open(main, FirstSettingActivity.class);
        ((RadioButton) setting.findViewById(R.id.femaleRb)).setChecked(true);
        ((EditText) setting.findViewById(R.id.nicknameEt)).setText(" Ann ");
        setting.findViewById(R.id.photoIv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // camera
        // Writes the image where the camera would have saved it, before reporting RESULT_OK with
        // no data intent.
        PhotoUploadActivityTest.writeImage(new File(MyTools.MY_APP_SD_PATH, "camera.jpg"));
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The camera result makes the setting screen start the upload screen.
        PhotoUploadActivity upload = open(setting, PhotoUploadActivity.class);
        upload.findViewById(R.id.uploadIv).performClick();
        // Lets the upload finish before the upload screen's result goes back to the setting
        // screen.
        Services.idle();
        finish(setting, upload);
        ((Switch) setting.findViewById(R.id.openDatingSw)).setChecked(true);
        setting.findViewById(R.id.selfIntroductionFBtn).performClick();
        // Makes the introduction dialog fragment exist now, so saveIntroduction can find it.
        setting.getFragmentManager().executePendingTransactions();
        SettingActivityTest.saveIntroduction("Likes hiking");
        setting.findViewById(R.id.saveFirstSettingIv).performClick();
        finish(main, setting);

        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS and simulating a fix at 25.03, 121.56 sets off the posting of the user's
        // own profile. The idle call lets that post complete.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.03);
        fix.setLongitude(121.56);
        shadowOf(locationManager).simulateLocation(fix);
        Services.idle();

        // Reads the user's own profile back from the same API by device id.
        DatingData mine = new Gson().fromJson(get("?DeviceId=" + mSp.getMyDeviceId()), DatingData.class);
        assertEquals("Ann", mine.getNickname());
        assertEquals("Likes hiking", mine.getIntroduction());
        assertEquals(mSp.getPhotoPath(), mine.getPhotoPath());
        assertEquals(25.03, mine.getLat(), 1e-9);
        assertEquals(1, mine.getIsOpen());
        List<String> titles = new ArrayList<>();
        for (Marker marker : ((SupportMapFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.onlineMapFragment)).getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Nora's marker must appear, while the user's own entry, titled by its time, must not.
        assertTrue(titles.contains("11"));
        assertFalse(titles.contains("" + mine.getTime()));
    }

    private static String get(String query) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        try (InputStream in = new URL(System.getProperty("dating.api.url") + query).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * A refusal means the given toast is shown, the activity keeps running and the first-setting
     * flag stays unset.
     */
    private void assertRefused(FirstSettingActivity setting, int toast) {
        setting.findViewById(R.id.saveFirstSettingIv).performClick();
        assertEquals(setting.getString(toast), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing() || mSp.getIsFirstSetting());
    }

    @Test
    public void firstFixRequestEndsWithTheMainScreen() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup(); // opens the intro
        mSp.setIsFirstSetting(true); // as the first setting stores before it returns
        // Stands in for the first setting finishing. The main screen should then register a
        // FirstRegisterDeviceIdTask as a location listener.
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent,
                MainActivity.RESULT_FIRST_SITTING_IS_FINISH, null);
        Services.idle();
        LocationManager locationManager = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().stream().anyMatch(l -> l instanceof FirstRegisterDeviceIdTask));

        // Destroying the activity before any fix arrives must unregister that listener.
        c.pause().stop().destroy(); // closed before any fix came
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().stream().noneMatch(l -> l instanceof FirstRegisterDeviceIdTask));
    }

    @Test
    public void introductionDialogSavesToTheScreenAfterRecreation() {
        ActivityController<FirstSettingActivity> c = Robolectric.buildActivity(FirstSettingActivity.class).setup();
        c.get().findViewById(R.id.selfIntroductionFBtn).performClick();
        c.get().getFragmentManager().executePendingTransactions();
        // Recreation destroys and rebuilds the activity and restores the dialog fragment. Saving
        // must then update the new activity's TextView as well as the preferences.
        c.recreate(); // e.g. the screen is rotated
        SettingActivityTest.saveIntroduction("Rotated");
        assertEquals("Rotated", mSp.getSelfIntroduction());
        assertEquals("Rotated", ((TextView) c.get().findViewById(R.id.selfIntroductionTv)).getText().toString());
    }

    @Test
    public void saveRefusesAnIncompleteProfile() {
        FirstSettingActivity setting = Robolectric.buildActivity(FirstSettingActivity.class).setup().get();
        EditText nickname = setting.findViewById(R.id.nicknameEt);
        Switch dating = setting.findViewById(R.id.openDatingSw);
        nickname.setText("Ann");
        assertRefused(setting, R.string.toast_gender_error);
        ((RadioButton) setting.findViewById(R.id.maleRb)).setChecked(true);
        nickname.setText("   ");
        assertRefused(setting, R.string.setting_30);
        // 41 letters padded with spaces are refused, but 40 padded pass. So the nickname is
        // trimmed before the length limit of 40 is applied.
        nickname.setText(" " + "a".repeat(41) + " ");
        assertRefused(setting, R.string.first_setting_nickname_too_long);
        nickname.setText(" " + "a".repeat(40) + " ");
        assertRefused(setting, R.string.toast_upload_photo);
        mSp.setPhotoPath("https://photo-storage.example/photo/1.jpg");
        dating.setChecked(true);
        assertRefused(setting, R.string.first_setting_self);

        // With dating off, no introduction is needed, so save succeeds and stores the trimmed
        // nickname and male as gender 1.
        dating.setChecked(false);
        setting.findViewById(R.id.saveFirstSettingIv).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("a".repeat(40), mSp.getNickname());
        assertEquals(1, mSp.getGender());
    }
}
