/*
 * Checks how GCM registration ids are kept in preferences. `GcmTask` stores a fresh id.
 * `CheckIdTask` replaces an id the service rejects, moving the old value to the old-token setting,
 * and leaves an id the service issued untouched.
 */
package com.selnoro.best_friend_tracker.send;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.push.GcmTask;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class CheckIdTaskTest {

    private Activity mActivity;
    private MySharedPreferences mSp;

    @Before
    public void setUp() {
        Services.setUp();
        // A plain, fully set-up `Activity` is enough as the tasks' context.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mSp = new MySharedPreferences(mActivity);
    }

    @Test
    public void gcmTaskStoresARegistrationId() {
        new GcmTask(mActivity, mSp).execute();
        Services.idle();

        assertEquals(162, mSp.getMyDeviceId().length());
    }

    @Test
    public void rejectedIdIsKeptAsOldTokenAndReplaced() {
        // An id the registration service never issued, so the check must reject it.
        mSp.setMyDeviceId("stale-id");

        new CheckIdTask(mActivity, mSp).execute();
        Services.idle();

        assertEquals("stale-id", mSp.getOldToken());
        assertEquals(162, mSp.getMyDeviceId().length());
    }

    @Test
    public void acceptedIdStays() throws Exception {
        // The id is registered directly, so it is one the service accepts.
        String id = GoogleCloudMessaging.getInstance(mActivity).register("YOUR_GCM_SENDER_ID");
        mSp.setMyDeviceId(id);

        new CheckIdTask(mActivity, mSp).execute();
        Services.idle();

        assertEquals(id, mSp.getMyDeviceId());
        // When nothing is replaced, the old token stays empty.
        assertEquals("", mSp.getOldToken());
    }
}
