package com.selnoro.best_friend_tracker.main;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityExtrasTest {

    /** Launches MainActivity on an install whose first setting is done. */
    public static MainActivity launch() {
        MySharedPreferences sp = new MySharedPreferences(RuntimeEnvironment.getApplication());
        sp.setIsFirstSetting(true);
        sp.setNickname("Me");
        sp.setPhotoPath("http://127.0.0.1/photo/me.jpg");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static GoogleMap friendsMap(MainActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.myFriendsMapFragment)).getMap();
    }
}
