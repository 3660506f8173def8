package com.selnoro.best_friend_tracker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.intro.IntroActivity;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallOpensIntro() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedFirstSettingShowsBothTabsWithMaps() {
        MySharedPreferences sp = new MySharedPreferences(RuntimeEnvironment.getApplication());
        sp.setIsFirstSetting(true);
        sp.setNickname("Ann");
        sp.setPhotoPath("http://127.0.0.1/photo/1.jpg");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        for (int id : new int[]{R.id.myFriendsMapFragment, R.id.onlineMapFragment}) {
            assertNotNull(((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap());
        }
    }
}
