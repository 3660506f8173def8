/*
 * Checks the two launch paths of the main screen. With nothing stored, launching starts
 * IntroActivity. After Services.launchMain, the pager holds two tabs and each map fragment has a
 * map.
 */
package com.selnoro.best_friend_tracker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallOpensIntro() {
        // No first setting is stored, so the first activity the main screen starts should be the
        // intro.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedFirstSettingShowsBothTabsWithMaps() {
        MainActivity activity = Services.launchMain();

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Both map fragments must already hold a map after launch, one for friends and one for
        // online users.
        for (int id : new int[]{R.id.myFriendsMapFragment, R.id.onlineMapFragment}) {
            assertNotNull(((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap());
        }
    }
}
