package com.selnoro.best_friend_tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anson.tools.CommonUtils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.push.MyPushService;
import com.selnoro.best_friend_tracker.tool.MyTools;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * Test helpers that play the host's part: running the app's AsyncTasks, and GCM taking messages
 * from the stand-in server and delivering them to this install.
 */
public final class Services {

    /**
     * Prepares a test: the background work of every AsyncTask runs at once (its onPostExecute on
     * idle()), no SuperActivityToast left queued by an earlier test holds back the next, and
     * external storage stays where MyTools found it when it loaded, as on a device.
     */
    public static void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageDirectory(new File(MyTools.MY_APP_SD_PATH).getParentFile().toPath());
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    /** Launches MainActivity on an install whose first setting is done, at the current version. */
    public static MainActivity launchMain() {
        MySharedPreferences sp = new MySharedPreferences(RuntimeEnvironment.getApplication());
        sp.setIsFirstSetting(true);
        sp.setVersionName(CommonUtils.getVersionName(RuntimeEnvironment.getApplication()));
        sp.setNickname("Me");
        sp.setPhotoPath("http://127.0.0.1/photo/me.jpg");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent that an item of MainActivity's menu starts. */
    public static Intent fromMainMenu(int item) {
        MainActivity main = launchMain();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Whether a shown TextView at or below v holds the text (e.g. a SuperActivityToast's). */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** How many broadcasts of this action the app has sent. */
    public static int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) n++;
        }
        return n;
    }

    /** Confirms the latest AlertDialog with its positive button and runs what that posts. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages the GCM stand-in accepted for this registration id, oldest first. */
    public static List<JSONObject> gcmMessagesTo(String registrationId) throws Exception {
        try (InputStream in = new URL(System.getProperty("gcm.messages.url")).openStream()) {
            JSONArray all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("to").equals(registrationId)) {
                    found.add(all.getJSONObject(i).getJSONObject("data"));
                }
            }
            return found;
        }
    }

    /**
     * Delivers a message's data as GCM does: the RECEIVE broadcast with each field as a string
     * extra; then runs the service the receiver starts, as the host would.
     */
    public static void deliver(JSONObject data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, data.get(key).toString());
        }
        app.sendBroadcast(intent);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MyPushService.class, service).create().handleIntent().destroy();
        idle();
    }
}
