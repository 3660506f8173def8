/*
 * Robolectric tests of MainActivity's friends tab. They cover the markers and paths drawn from
 * stored locations under the max-marker and show-path settings, the countdown to the next send,
 * jumping to one's own or a friend's latest point, the map type choice, opening a chat from an
 * info window, clearing all locations, and the 30-second refusal of find and update. setUp takes
 * fresh ids from MyPushServiceTest.newId for this install and one friend. Tests launch the
 * activity through Services.launchMain after writing settings, since settings are read when the
 * activity starts. The map is reached through MainActivityExtrasTest.friendsMap.
 */
package com.selnoro.best_friend_tracker.main.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomActivity;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.main.MainActivityExtrasTest;
import com.selnoro.best_friend_tracker.push.MyPushServiceTest;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFriendsFragmentTest {

    private Application mApp;
    private MySharedPreferences mSp;
    private MyOpenHelper mDb;
    private String mMe, mFriend;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        Services.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mSp = new MySharedPreferences(mApp);
        mDb = new MyOpenHelper(mApp);
        mMe = MyPushServiceTest.newId();
        mSp.setMyDeviceId(mMe);
        mSp.setMyLat("25.0");
        mSp.setMyLng("121.5");
        mFriend = MyPushServiceTest.newId();
    }

    /** A friend and this device with 12 stored points each (the friend's at lat 10.x, own at 20.x). */
    private void storeFriendAndPoints() {
        // Point times are 1000 + i for the friend and 2000 + i for this install. The newest points
        // are at latitude 10.11 and 20.11.
        mDb.mFriendMethod.add(new FriendData(mFriend, "Bob", "", "", 2, "", 0, false, 1));
        for (int i = 0; i < 12; i++) {
            mDb.mLocationMethod.add(new LocationData(mFriend, "Bob", 1000 + i, 10 + i / 100.0, 121, false));
            mDb.mLocationMethod.add(new LocationData(mMe, "Me", 2000 + i, 20 + i / 100.0, 121, true));
        }
    }

    private void tap(int id) {
        // Idles after the click, so toasts, pushes and camera moves have happened before the
        // checks.
        mMain.mMainFriendsFragment.getView().findViewById(id).performClick();
        Services.idle();
    }

    /** Text of the toast on screen, which is then dismissed. */
    private String toast() {
        // Reads the text before cancelling, so the value is kept while the screen is cleared for
        // the next check. Returns null when no toast is showing.
        TextView text = mMain.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
        SuperActivityToast.cancelAllSuperActivityToasts();
        Services.idle();
        return text == null ? null : text.getText().toString();
    }

    private String timer() {
        return ((TextView) mMain.mMainFriendsFragment.getView().findViewById(R.id.updateTimerTv)).getText().toString();
    }

    private double cameraLat() {
        return MainActivityExtrasTest.friendsMap(mMain).getCamera().target.latitude;
    }

    @Test
    public void drawsEachPersonsRecentPointsWithPathsPerSettings() {
        storeFriendAndPoints();
        mSp.setMaxLocationItem(1);
        mSp.setShareTimeItem(3);
        mSp.setLsatSendTime(System.currentTimeMillis() - 120000);
        // Item 3 and a send 120 s ago leave 180 s, inside the accepted range of 160 to 180.
        mMain = Services.launchMain();
        // countdown to the next send: 300 s interval, sent 120 s ago
        assertEquals(170, Integer.parseInt(timer()), 10);
        GoogleMap map = MainActivityExtrasTest.friendsMap(mMain);

        // max-marker item 1 means 5, and getArrayForIdMax gives up to max+1 points per person
        assertEquals(12, map.getMarkers().size());
        // Six points per person give five path segments each, 10 in all. The markers are ordered
        // friend first, oldest to newest, so index 5 is the friend's 10.11 and index 6 is the
        // oldest of the own six, 20.06.
        assertEquals(10, map.getPolylines().size());
        assertEquals(10.11, map.getMarkers().get(5).getPosition().latitude, 0);
        assertEquals(20.06, map.getMarkers().get(6).getPosition().latitude, 0);

        mSp.setShowPath(false);
        mSp.setMaxLocationItem(0);
        // Relaunches so the changed settings take effect. Item 0 leaves two markers per person and
        // no paths.
        map = MainActivityExtrasTest.friendsMap(mMain = Services.launchMain());
        assertEquals(4, map.getMarkers().size());
        assertEquals(0, map.getPolylines().size());
        mSp.setShareTimeItem(0);
        // Called directly to redraw the countdown after changing the share-time setting. Item 0
        // shows the infinity sign.
        mMain.mMainFriendsFragment.setUpdateTimerContent();
        assertEquals("\u221e", timer());
    }

    @Test
    public void goToMyPlaceFriendListMapTypeInfoWindowAndClear() {
        mMain = Services.launchMain();
        // No own location is stored yet, so the jump is refused with a toast.
        tap(R.id.goMyPlacesIv);
        assertEquals(mMain.getString(R.string.main_toast_go_my_places_error), toast());

        storeFriendAndPoints();
        // Works without relaunching: the own points stored just before are read at tap time.
        tap(R.id.goMyPlacesIv);
        assertEquals(20.11, cameraLat(), 0);

        // Relaunches so the friend list includes the friend added since the last launch.
        mMain = Services.launchMain();
        tap(R.id.allFriendsIv);
        ListView list = mMain.mMainFriendsFragment.getView().findViewById(R.id.allFriendsListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Tapping the friend row moves the camera to that friend's newest point and hides the
        // list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(10.11, cameraLat(), 0);
        assertEquals(View.GONE, list.getVisibility());

        tap(R.id.mapTypeIv);
        // Item 1 selects satellite, and the choice is both applied to the map and saved.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MainActivityExtrasTest.friendsMap(mMain).getMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mSp.getMapType());

        GoogleMap map = MainActivityExtrasTest.friendsMap(mMain);
        List<Marker> markers = map.getMarkers();
        // The last marker is this install's own, so its info window opens nothing. The first
        // marker is the friend's and opens the chat.
        map.getOnInfoWindowClickListener().onInfoWindowClick(markers.get(markers.size() - 1));
        assertNull(shadowOf(mMain).getNextStartedActivity());
        map.getOnInfoWindowClickListener().onInfoWindowClick(markers.get(0));
        Intent chat = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mFriend, chat.getStringExtra("KEY_DEVICE_ID"));

        tap(R.id.clearIv);
        // 12 + 12 points remain until the confirmation, after which the table and the map are both
        // empty.
        assertEquals(24, mDb.mLocationMethod.getCount());
        Services.confirm();
        assertEquals(0, mDb.mLocationMethod.getCount());
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void findAndUpdateMyPlaceAreRefusedWithin30Seconds() throws Exception {
        mMain = Services.launchMain();
        tap(R.id.findIv);
        // With no friends, find only shows a toast.
        assertEquals(mMain.getString(R.string.main_12), toast());

        String other = MyPushServiceTest.newId();
        mDb.mFriendMethod.add(new FriendData(mFriend, "Bob", "", "", 0, "", 0, false, 1));
        mDb.mFriendMethod.add(new FriendData(other, "Ann", "", "", 0, "", 0, false, 1));
        tap(R.id.findIv);
        toast();
        // Find sends an update request to each friend.
        for (String f : new String[]{mFriend, other}) {
            List<JSONObject> got = Services.gcmMessagesTo(f);
            assertEquals("type_update", got.get(got.size() - 1).getString("type"));
        }
        // 12.9 s since the last find leaves 17.1 s of the 30, which the message shows as 18
        // seconds.
        mSp.setLsatFindTime(System.currentTimeMillis() - 12900);
        tap(R.id.findIv);
        assertEquals("Please wait 18 seconds and try again.", toast());
        // The refused find sent nothing more.
        assertEquals(1, Services.gcmMessagesTo(mFriend).size());

        // 31 s since the last send, so this update is allowed and stores a new send time.
        mSp.setLsatSendTime(System.currentTimeMillis() - 31000);
        tap(R.id.updateMyPlacesIv);
        toast();
        // The new send time is moved back 10 s, leaving 20 s of the 30. This also shows the
        // accepted update reset the time.
        mSp.setLsatSendTime(mSp.getLsatSendTime() - 10000);
        tap(R.id.updateMyPlacesIv);
        assertEquals("Please wait 20 seconds and try again.", toast());
        // Only the first update triggered the alarm broadcast.
        assertEquals(1, Services.broadcasts(AlarmReceiver.ACTION_ALARM));
    }
}
