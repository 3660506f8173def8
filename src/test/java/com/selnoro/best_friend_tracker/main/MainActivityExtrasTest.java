/*
 * Covers main-screen behaviour beyond the basic launch: the in-app toast when a friend's location
 * arrives by push, the rate dialog's launch count, refreshes after results from the settings
 * screen, and interstitial ad requests. setUp gives each test a fresh device id with a stored
 * position and stores one friend, Bob, under a second fresh id. Pushes are sent from that friend's
 * id to the user's own id.
 */
package com.selnoro.best_friend_tracker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.push.MyPushServiceTest;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityExtrasTest {

    private MySharedPreferences mSp;
    private MyOpenHelper mDb;
    private String mMe, mFriend;

    @Before
    public void setUp() throws Exception {
        Services.setUp();
        mSp = new MySharedPreferences(RuntimeEnvironment.getApplication());
        mDb = new MyOpenHelper(RuntimeEnvironment.getApplication());
        mMe = MyPushServiceTest.newId();
        mSp.setMyDeviceId(mMe);
        mSp.setMyLat("25.0");
        mSp.setMyLng("121.5");
        mFriend = MyPushServiceTest.newId();
        mDb.mFriendMethod.add(new FriendData(mFriend, "Bob", "", "", 0, "", 0, false, 1));
    }

    /**
     * Public and static so other tests can read the friends map the same way.
     */
    public static GoogleMap friendsMap(MainActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.myFriendsMapFragment)).getMap();
    }

    @Test
    public void friendLocationWhileMapShownToastsAndItsButtonMovesMapToFriend() throws Exception {
        // the device can play the app's sounds (Robolectric's media player knows no file by itself)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = Services.launchMain();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Bob's location push carries lat 30.5 and lng 121.5, and the toast must name him.
        MyPushServiceTest.push(mMe, mFriend, "type_location", "lat", 30.5, "lng", 121.5);

        TextView text = main.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
        assertEquals("Bob shared a new location", text.getText().toString());
        main.findViewById(com.github.johnpersano.supertoasts.R.id.button).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(30.5, friendsMap(main).getCamera().target.latitude, 0);
        // The button centres the friends map on the pushed latitude at zoom 16.
        assertEquals(16, friendsMap(main).getCamera().zoom, 0);

        // toasts are at least 3 s apart
        SuperActivityToast.cancelAllSuperActivityToasts();
        Services.idle();
        MyPushServiceTest.push(mMe, mFriend, "type_location", "lat", 30.6, "lng", 121.5);
        // All toasts were cancelled, so finding no message view means the second push, sent within
        // 3 s of the first, showed no toast.
        assertNull(main.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview));
    }

    @Test
    public void rateDialogOnFifthLaunchOnly() {
        // Four launches show no dialog, the fifth shows main_24, and the sixth adds no new dialog
        // because the latest is still the same object.
        for (int i = 0; i < 4; i++) Services.launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Services.launchMain();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_24), shadowOf(rate).getMessage());
        Services.launchMain();
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuResultsRefreshMapColoursAndDatingTab() {
        MainActivity main = Services.launchMain();
        // The location row is added after launch, so the marker can only appear through the
        // RESULT_UPDATE_MAP refresh.
        mDb.mLocationMethod.add(new LocationData(mFriend, "Bob", 1, 30.5, 121.5, false));
        result(main, MainActivity.RESULT_UPDATE_MAP);
        assertEquals(1, friendsMap(main).getMarkers().size());

        mSp.setStyleColorItem(3);
        result(main, MainActivity.RESULT_UPDATE_STYLE);
        // Style item 3 must colour both bottom bars with style_color_3.
        int colour = main.getResources().getColor(R.color.style_color_3);
        for (int bar : new int[]{R.id.bottomBarLin, R.id.bottomBarLayout}) {
            assertEquals(colour, ((ColorDrawable) main.findViewById(bar).getBackground()).getColor());
        }

        mSp.setIsOpenDating(false);
        // With dating turned off, the refresh must show openDatingFBtn.
        result(main, MainActivity.RESULT_UPDATE_DATING);
        assertEquals(View.VISIBLE, main.findViewById(R.id.openDatingFBtn).getVisibility());
    }

    private void result(MainActivity main, int code) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // Opening settings queues a start request, and receiving a result against it imitates the
        // settings screen returning the given code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, code, null);
        Services.idle();
    }

    @Test
    public void adIsAskedForOnlyWhileAdsAreNotRemoved() {
        InterstitialAd.sRequestCount = 0;
        // InterstitialAd.sRequestCount counts ad requests across launches. Up to 30 launches are
        // tried until the first request, so this does not assume every launch asks.
        for (int i = 0; i < 30 && InterstitialAd.sRequestCount == 0; i++) Services.launchMain();
        assertTrue(InterstitialAd.sRequestCount > 0);

        // Stores removeAd as true in that preferences file with a synchronous commit. With it set,
        // none of 30 launches may request an ad.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.selnoro.best_tracker.ad", Context.MODE_PRIVATE)
                .edit().putBoolean("removeAd", true).commit();
        InterstitialAd.sRequestCount = 0;
        for (int i = 0; i < 30; i++) Services.launchMain();
        assertEquals(0, InterstitialAd.sRequestCount);
    }
}
