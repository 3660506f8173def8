/*
 * Tests periodic location sharing. Alarms are read from the shadow `AlarmManager`, and fixes are
 * injected through the shadow `LocationManager`. The tests then check the messages sent to
 * friends, the own location rows, the dating entry on the stub HTTP server and the friends map.
 * `setUp` selects share-time item 1, which the tests expect as a 30 second alarm; item 2 gives 120
 * seconds and item 0 leaves no alarm. `fix` is public and static so other test files can report
 * fixes the same way.
 */
package com.selnoro.best_friend_tracker.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.main.MainActivityExtrasTest;
import com.selnoro.best_friend_tracker.push.MyPushServiceTest;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private Application mApp;
    private MySharedPreferences mSp;
    private MyOpenHelper mDb;
    private String mMe;

    @Before
    public void setUp() throws Exception {
        Services.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mSp = new MySharedPreferences(mApp);
        mDb = new MyOpenHelper(mApp);
        mMe = MyPushServiceTest.newId();
        mSp.setMyDeviceId(mMe);
        // Item 1 is the setting the first two tests expect as a 30000 ms alarm interval.
        mSp.setShareTimeItem(1);
        mSp.setIsFirstSetting(true);
    }

    /** The device reports a location fix. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the queued work started by the fix, so that sends and database writes are done
        // before anything is asserted.
        Services.idle();
    }

    private ScheduledAlarm nextAlarm() {
        // Returns null when no alarm is pending, which the last step of the boot test relies on.
        return shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    /** The dating entry the stub server keeps for this device, or null. */
    private JSONObject datingEntry() throws Exception {
        // Any status other than 200 counts as no entry; on 200 the `Scanner` with delimiter `\A`
        // reads the whole body as one token and parses it as JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dating.api.url") + "?DeviceId=" + mMe).openConnection();
        return c.getResponseCode() != 200 ? null : new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void alarmSchedulesNextAndFixGoesToEveryFriendDatingAndTheMap() throws Exception {
        String[] friends = {MyPushServiceTest.newId(), MyPushServiceTest.newId()};
        for (String f : friends) {
            // Both friends start with no known location.
            mDb.mFriendMethod.add(new FriendData(f, "Bob", "", "", 0, "", 0, false, 1));
        }
        // the friends map, knowing no place yet, sends the alarm broadcast for a first fix
        MainActivity main = Services.launchMain();
        // The alarm must fire about 30000 ms from now; the 1000 ms tolerance absorbs time spent
        // launching the activity.
        assertEquals(30000, nextAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);

        fix(25.5, 121.5);

        for (String f : friends) {
            List<JSONObject> got = Services.gcmMessagesTo(f);
            assertEquals("type_location", got.get(got.size() - 1).getString("type"));
            assertEquals(mMe, got.get(got.size() - 1).getString("deviceID"));
        }
        // The one fix must reach all three places: the own location table, the dating entry and
        // the first marker on the map.
        assertEquals(25.5, mDb.mLocationMethod.getMyLast().getLat(), 0);
        assertEquals(25.5, datingEntry().getDouble("Lat"), 0);
        assertEquals(25.5, MainActivityExtrasTest.friendsMap(main).getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void bootAndAlarmFollowShareIntervalOwnRowsStayAt300DatingPostedEvery30Min() throws Exception {
        // Inserts 301 own rows with latitudes 0 to 300, one more than the limit checked below.
        for (int i = 0; i < 301; i++) {
            mDb.mLocationMethod.add(new LocationData(mMe, "Me", i, 0, 0, true));
        }
        int oldest = mDb.mLocationMethod.getArray().get(0).getAutoId();
        // The last dating post was 29 minutes ago, so the coming fix must not post a dating entry.
        mSp.setLastPostTime(System.currentTimeMillis() - 29 * 60000);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Services.idle();
        ScheduledAlarm alarm = nextAlarm();
        // After boot the alarm is set exactly 30000 ms ahead for item 1.
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
        fix(25.5, 121.5);
        // 301 rows plus the new fix make 302, and trimming leaves 300 with the oldest row gone.
        assertEquals(300, mDb.mLocationMethod.getCount());
        assertNotEquals(oldest, mDb.mLocationMethod.getArray().get(0).getAutoId());
        assertNull(datingEntry());

        // 30 minutes is old enough, so the next fix is posted to dating; the share item moves to 2
        // at the same time.
        mSp.setLastPostTime(System.currentTimeMillis() - 30 * 60000);
        mSp.setShareTimeItem(2);
        // Moves the clock forward 30 seconds, as if the alarm were firing on time, and then sends
        // the alarm's stored `PendingIntent` directly.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        alarm.operation.send();
        Services.idle();
        // Item 2 reschedules the alarm 120000 ms ahead.
        assertEquals(SystemClock.elapsedRealtime() + 120000, nextAlarm().getTriggerAtMs());
        fix(26.5, 121.5);
        assertEquals(26.5, datingEntry().getDouble("Lat"), 0);

        // With item 0, neither the alarm nor a reboot may leave an alarm scheduled.
        mSp.setShareTimeItem(0);
        alarm.operation.send();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Services.idle();
        assertNull(nextAlarm());
    }

    @Test
    public void twoAlarmsWithoutAFixLeaveOneLocationRequest() {
        // Two location requests are made before any fix arrives; the single fix must still produce
        // only one row.
        AlarmReceiver.sendLocation(mApp);
        AlarmReceiver.sendLocation(mApp);
        Services.idle();
        fix(25.5, 121.5);
        assertEquals(1, mDb.mLocationMethod.getCount());
    }

    @Test
    public void mainActivitySendsCatchUpFixOnlyWhenShareIntervalPassed() {
        // A saved location is present and share item 3 is set. The last send is 200 s old on the
        // first launch and 400 s old on the second. Item 3's interval lies between these ages, so
        // only the second launch broadcasts the alarm.
        mSp.setMyLat("25.0");
        mSp.setMyLng("121.5");
        mSp.setShareTimeItem(3);
        mSp.setLsatSendTime(System.currentTimeMillis() - 200000);
        Services.launchMain();
        mSp.setLsatSendTime(System.currentTimeMillis() - 400000);
        Services.launchMain();

        assertEquals(1, Services.broadcasts(AlarmReceiver.ACTION_ALARM));
    }
}
