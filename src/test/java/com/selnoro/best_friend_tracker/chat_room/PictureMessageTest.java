/*
 * Robolectric tests for sending pictures from ChatRoomActivity. pick() chooses camera or gallery
 * from the picture dialog, makes the outgoing request leave the process as newer Android does,
 * writes the camera file, and returns the result. upload() runs the PictureUploadActivity that
 * follows and returns its result to the room. The first test follows a picture through storage,
 * the push, the chat table, the list and PictureViewerActivity. The second checks that an empty
 * pick and a refused upload add nothing. The image and storage helpers come from
 * PhotoUploadActivityTest.
 */
package com.selnoro.best_friend_tracker.chat_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.Services;
import com.selnoro.best_friend_tracker.data.ChatData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.setting.PhotoUploadActivityTest;
import com.selnoro.best_friend_tracker.tool.MyTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PictureMessageTest {

    /**
     * A partner id that is unique for each run, padded with zeros and cut to exactly 162
     * characters.
     */
    private final String mFriend = ("Bea-" + System.nanoTime() + "0".repeat(162)).substring(0, 162);
    private MyOpenHelper mDb;
    private ChatRoomActivity mRoom;

    @Before
    public void setUp() {
        Services.setUp();
        mDb = new MyOpenHelper(RuntimeEnvironment.getApplication());
        mDb.mFriendMethod.add(new FriendData(mFriend, "Bea", "", "", 0, "", 0, false, 0));
        // An earlier picture message, so the viewer has two pictures and has to open on the second
        // one.
        mDb.mChatMethod.add(new ChatData(mFriend, "Bea", 1000, "Picture:Image200:earlier.jpg", false));
        mRoom = Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("KEY_DEVICE_ID", mFriend)).setup().get();
    }

    /** Picks a picture (0: camera, 1: gallery) and hands the picker's result back to the chat room. */
    private void pick(int item, Intent data) throws Exception {
        // the bar's button: picture rows of the list above carry the same id
        ((View) mRoom.findViewById(R.id.sendTv).getParent()).findViewById(R.id.pictureIv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent request = shadowOf(mRoom).getNextStartedActivityForResult().intent;
        // The request leaves the app as on Android 7 and later, which refuse a file:// URI in it.
        StrictMode.enableDeathOnFileUriExposure();
        // Migrating first does what startActivity does, so an EXTRA_OUTPUT URI is moved into
        // ClipData and is checked by prepareToLeaveProcess as well.
        request.migrateExtraStreamToClipData(mRoom);
        request.prepareToLeaveProcess(mRoom);
        // The camera's work is played by writing an image to camera.jpg in the app folder before
        // the result arrives.
        PhotoUploadActivityTest.writeImage(new File(MyTools.MY_APP_SD_PATH, "camera.jpg"));
        // data is null for a camera pick, since the camera returns its image through the file.
        shadowOf(mRoom).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** Uploads the picked picture and hands PictureUploadActivity's result back to the chat room. */
    private PictureUploadActivity upload() {
        // After a successful pick, the room must have started PictureUploadActivity for a result.
        Intent request = shadowOf(mRoom).getNextStartedActivityForResult().intent;
        PictureUploadActivity upload = Robolectric.buildActivity(PictureUploadActivity.class, request).setup().get();
        upload.findViewById(R.id.uploadIv).performClick();
        Services.idle();
        assertTrue(upload.isFinishing());
        // The bitmap on screen must not be recycled yet, even though the activity is finishing.
        assertFalse(((BitmapDrawable) ((ImageView) upload.findViewById(R.id.pictureIv)).getDrawable()).getBitmap().isRecycled());
        // Both the result code and the result intent go back, so the room receives
        // KEY_CHAT_MESSAGE for the uploaded picture.
        shadowOf(mRoom).receiveResult(request, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        Services.idle();
        return upload;
    }

    @Test
    public void pictureIsUploadedSentAndOpensInTheViewer() throws Exception {
        pick(0, null);
        String message = shadowOf(upload()).getResultIntent().getStringExtra("KEY_CHAT_MESSAGE");

        // Stripping PICTURE_TITLE leaves the uploaded file name, which must exist as a blob under
        // picture.
        String name = message.replace(PictureUploadTask.PICTURE_TITLE, "");
        assertTrue(PhotoUploadActivityTest.blobExists("picture", name));
        List<JSONObject> sent = Services.gcmMessagesTo(mFriend);
        assertEquals("type_chat", sent.get(0).getString("type"));
        assertEquals(message, sent.get(0).getString("message"));
        assertEquals(message, mDb.mChatMethod.getLast(mFriend).getMessage());

        ListView chat = mRoom.findViewById(R.id.chatListView);
        // Tapping the newest row, which is the sent picture, opens the viewer.
        chat.performItemClick(null, chat.getAdapter().getCount() - 1, 0);
        Intent viewer = shadowOf(mRoom).getNextStartedActivity();
        // The viewer gets every picture in the chat, oldest first, each as PICTURE_DOMAIN plus its
        // file name.
        assertEquals(List.of(PictureUploadTask.PICTURE_DOMAIN + "earlier.jpg", PictureUploadTask.PICTURE_DOMAIN + name),
                viewer.getStringArrayListExtra("KEY_PICTURE_PATH_ARRAY"));
        ViewPager pager = Robolectric.buildActivity(PictureViewerActivity.class, viewer).setup().get().findViewById(R.id.viewPager);
        Map<String, ImageView> pictures = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            pictures.put(((TextView) page.findViewById(R.id.positionTv)).getText().toString(), page.findViewById(R.id.picturePv));
        }
        // The viewer opens on the tapped picture, which is index 1 of the two.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Set.of("1/2", "2/2"), pictures.keySet());

        // The sent picture is read from where it was uploaded, not replaced by the fallback photo.
        ImageView picture = pictures.get("2/2");
        // Polls up to 100 times, 50 ms apart (about 5 s), until the page shows a BitmapDrawable
        // that was not made from ic_default_photo.
        for (int wait = 0; wait < 100 && !(picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_photo); wait++) {
            Thread.sleep(50); // AQuery loads on its own thread
            Services.idle();
        }
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(List.of(600, 500), List.of(shown.getWidth(), shown.getHeight()));
    }

    @Test
    public void noPictureOrRefusedUploadSendsNothing() throws Exception {
        // A gallery result with an empty intent carries no URI, so the room shows toast_error and
        // starts no upload.
        pick(1, new Intent());
        assertEquals(mRoom.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mRoom).getNextStartedActivityForResult());

        pick(0, null);
        // While refusingStorage stays open the upload fails, and PictureUploadActivity finishes
        // with RESULT_CANCELED.
        try (AutoCloseable refusing = PhotoUploadActivityTest.refusingStorage()) {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(upload()).getResultCode());
        }
        assertEquals(2, ShadowToast.shownToastCount()); // the upload's error toast
        assertTrue(Services.gcmMessagesTo(mFriend).isEmpty());
        // Only the earlier picture row stored in setUp remains.
        assertEquals(1, mDb.mChatMethod.getCount(mFriend));
    }
}
