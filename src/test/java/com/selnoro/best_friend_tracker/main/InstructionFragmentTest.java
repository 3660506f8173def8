package com.selnoro.best_friend_tracker.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstructionFragmentTest {

    @Test
    public void showsAndStoresTheVersionName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new InstructionFragment().show(activity.getFragmentManager(), "instruction");
        activity.getFragmentManager().executePendingTransactions();
        Services.idle();

        assertEquals("1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_tv)).getText().toString());
        assertEquals("1.0", new MySharedPreferences(activity).getVersionName());
    }
}
