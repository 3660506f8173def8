/*
 * Checks when the main screen shows the dialog fragment tagged "instruction". It appears on a
 * launch whose stored version name differs from "1.0", and that launch stores "1.0" so the next
 * launch skips it. Each time it is expected, the dialog must show "1.0" and close on back.
 */
package com.selnoro.best_friend_tracker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstructionFragmentTest {

    private static DialogFragment instruction(MainActivity main) {
        // Returns null when no instruction dialog has been added on that launch.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("instruction");
    }

    private static void assertShowsVersion(MainActivity main) {
        Dialog dialog = instruction(main).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.0", ((TextView) dialog.findViewById(R.id.version_tv)).getText().toString());
        // Back should close the dialog; idling the main looper lets the dismissal take effect.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsOncePerVersionAfterTheFirstSetting() {
        // After launchMain the stored version name already matches, so no dialog is added.
        assertNull(instruction(Services.launchMain())); // an install that holds the current version name
        MySharedPreferences sp = new MySharedPreferences(RuntimeEnvironment.getApplication());

        sp.setVersionName(""); // as on the first launch after the first setting
        assertShowsVersion(launch());
        assertEquals("1.0", sp.getVersionName());
        assertNull(instruction(launch()));

        // An older stored version counts as a change and shows the dialog again.
        sp.setVersionName("0.9");
        assertShowsVersion(launch());
    }
}
