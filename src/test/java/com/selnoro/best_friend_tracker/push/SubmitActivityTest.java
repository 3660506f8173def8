/*
 * Drives the add-friend request screen from end to end. A simulated location push from an unknown
 * device posts a notification, and `openRequest` builds `SubmitActivity` from that notification's
 * saved content intent. The tests then tap its buttons and read the result back from the database
 * tables and the messages sent out. `setUp` saves a fresh own device id before each test, and the
 * pushes are addressed to that id. The accept test also checks that a later GPS fix is sent back
 * to the new friend.
 */
package com.selnoro.best_friend_tracker.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {

    private Application mApp;
    private MyOpenHelper mDb;
    private String mMe;

    @Before
    public void setUp() throws Exception {
        // Called first, as in each test file here, before the app, database or preferences are
        // touched.
        Services.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mDb = new MyOpenHelper(mApp);
        mMe = MyPushServiceTest.newId();
        // Pushes name `mMe` as their target, so this id must be stored before any push is
        // simulated.
        new MySharedPreferences(mApp).setMyDeviceId(mMe);
    }

    /** A stranger's location arrives; the user taps the add-friend notification it posts. */
    private SubmitActivity openRequest(String stranger) throws Exception {
        // The pushed latitude of 25.0 is what the accept test later reads back from the location
        // table.
        MyPushServiceTest.push(mMe, stranger, "type_location", "lat", 25.0, "lng", 121.5);
        List<Notification> notes = shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications();
        // Takes the newest notification, because the decline test opens two requests and older
        // notifications stay in the list.
        Notification request = notes.get(notes.size() - 1);
        // Confirms that tapping the notification would open `SubmitActivity`, so the activity
        // below gets exactly the extras the push service put in the intent.
        assertEquals(SubmitActivity.class.getName(), MyPushServiceTest.opens(request));
        return Robolectric.buildActivity(SubmitActivity.class, shadowOf(request.contentIntent).getSavedIntent()).setup().get();
    }

    @Test
    public void acceptStoresFriendWithMarkerAndLocationAndSendsOwnLocation() throws Exception {
        String stranger = MyPushServiceTest.newId();
        SubmitActivity activity = openRequest(stranger);
        ((Spinner) activity.findViewById(R.id.markerTypeSpinner)).setSelection(3);
        // Lets the spinner's selection callback run before the accept button is clicked.
        Services.idle();
        activity.findViewById(R.id.positiveFBtn).performClick();
        Services.idle();

        // The friend row keeps the chosen marker, and the location from the push is stored under
        // the stranger's id.
        assertEquals(3, mDb.mFriendMethod.get(stranger).getMarkerType());
        assertEquals(25.0, mDb.mLocationMethod.getLastForId(stranger).getLat(), 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After accepting, a GPS fix at 24.5 / 120.0 must go out to the new friend as a location
        // message; only the last message is checked, since earlier ones may exist.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.5);
        fix.setLongitude(120.0);
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(fix);
        Services.idle();
        List<JSONObject> sent = Services.gcmMessagesTo(stranger);
        assertEquals("type_location", sent.get(sent.size() - 1).getString("type"));
        assertEquals(24.5, sent.get(sent.size() - 1).getDouble("lat"), 0);
    }

    @Test
    public void declineAddsToPeopleAndBlockToBlocked() throws Exception {
        String declined = MyPushServiceTest.newId(), blocked = MyPushServiceTest.newId();
        // Each stranger gets its own push and request; one is declined with the negative button,
        // the other blocked with the black button.
        openRequest(declined).findViewById(R.id.negativeFBtn).performClick();
        openRequest(blocked).findViewById(R.id.blackFBtn).performClick();

        assertNotNull(mDb.mPeopleMethod.get(declined));
        assertNotNull(mDb.mBlackMethod.get(blocked));
        // Neither choice may create a friend row.
        assertNull(mDb.mFriendMethod.get(declined));
        assertNull(mDb.mFriendMethod.get(blocked));
    }
}
