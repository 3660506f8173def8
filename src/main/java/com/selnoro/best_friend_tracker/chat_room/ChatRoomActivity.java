/*
 * Runs a one-to-one chat screen with one partner, whose device ID arrives as the KEY_DEVICE_ID
 * extra and is looked up both as a friend and as a people entry. Messages load from
 * mOpenHelper.mChatMethod into a ChatAdapter. New ones come in through the ACTION_CHAT_UPDATE
 * broadcast while the screen is started, or through checkMessage, which appends any database rows
 * the adapter lacks. Typed text and uploaded pictures take the same outgoing path: build a
 * ChatData, post the getPushMessage payload with GcmPostTask, append it to the adapter, scroll,
 * then store the row. The options menu lets the user promote the partner to a friend, block them
 * or clear the history, and the change is reported to the caller through setResult.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.ChatData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.send.GcmPostTask;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.selnoro.best_friend_tracker.tool.MyTools;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Returned to the caller after the partner is added as a friend or blocked. onActivityResult
     * also treats any returned code of this value as a finished picture upload and reads
     * KEY_CHAT_MESSAGE from the result.
     */
    public static final int RESULT_ADD_PICTURE_MESSAGE = 1;
    /**
     * onBackPressed compares the launching intent's action with this value to decide whether back
     * should open MainActivity.
     */
    public static final String ACTION_CHAT = "com.selnoro.best_friend_tracker.chat";
    /**
     * Broadcast action carrying one ChatData under KEY_MESSAGE_DATA. The receiver is registered
     * only between onStart and onStop.
     */
    public static final String ACTION_CHAT_UPDATE = "com.selnoro.best_friend_tracker.chat_update";

    private ImageView mSymbolIv;
    private ImageView mPictureIv;
    private TextView mSendTv;
    private EditText mMessageEditText;
    private ListView mChatListView;
    private ChatAdapter mChatAdapter;
    private Dialog mSymbolDialog;
    private FriendData mFriendData;
    private PeopleData mPeopleData;
    private String mDeviceID;
    /**
     * Photo path handed to every ChatAdapter built here. It is an empty string when the device ID
     * matches neither a friend nor a people entry.
     */
    private String mPhotoPath;

    private ClipboardManager mClipboardManager;

    /**
     * Posts mRunnable, which smooth-scrolls to the last row. Both fields are created at the end of
     * init.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Appends the broadcast message and jumps to the last row so the newest message stays in view.
     */
    protected BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_CHAT_UPDATE)) {

                ChatData data = (ChatData) intent.getSerializableExtra("KEY_MESSAGE_DATA");

                mChatAdapter.add(data);
                mChatListView.setSelection(mChatAdapter.getCount() - 1);
            }
        }
    };

    /**
     * Set once the partner is made a friend or blocked. onPrepareOptionsMenu then uses
     * chat_room_menu even when mFriendMethod.get still returns null, as it does after blocking.
     */
    private boolean mReloadMenu = false;

    @Override
    public Activity childActivity() {
        return this;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        // init must run first, because setActionBarTitle and changeUnread read the mFriendData and
        // mPeopleData that init loads.
        init();
        setActionBarTitle();
        changeUnread();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before the receiver is registered. It compares the adapter and database counts and
        // appends the missing rows.
        checkMessage();
        // This preference flag is true only between onStart and onStop; onStop clears it again.
        mSp.setOnChatRoom(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHAT_UPDATE);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and stops other apps from
        // delivering to this receiver. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mChatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mChatReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart. Broadcasts sent after this point are not shown until checkMessage
        // catches up on the next start.
        mSp.setOnChatRoom(false);
        unregisterReceiver(mChatReceiver);
        super.onStop();
    }

    /**
     * The friend nickname takes precedence over the people nickname. If neither record exists, the
     * title is left as it was.
     */
    private void setActionBarTitle() {
        if (mFriendData != null) {
            mActionBar.setTitle(mFriendData.getNickname());
        } else if (mPeopleData != null) {
            mActionBar.setTitle(mPeopleData.getNickname());
        }
    }

    /**
     * Clears the unread mark on whichever record matched and writes it back through change. The
     * friend record takes precedence, as in init.
     */
    private void changeUnread() {
        if (mFriendData != null) {
            mFriendData.setHasUnread(false);
            mOpenHelper.mFriendMethod.change(mFriendData);
        } else if (mPeopleData != null) {
            mPeopleData.setHasUnread(false);
            mOpenHelper.mPeopleMethod.change(mPeopleData);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on every prepare, so invalidateOptionsMenu after
        // adding or blocking swaps the menu resource.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        // Read from the database rather than from mFriendData, so a partner added as a friend
        // during this session is seen here.
        FriendData data = mOpenHelper.mFriendMethod.get(mDeviceID);

        // Example: a people entry opened fresh gives data null and mReloadMenu false, so
        // chat_room_menu_2 is used. A friend, or any partner after add or block, gets
        // chat_room_menu.
        if (!mReloadMenu && data == null) {
            inflater.inflate(R.menu.chat_room_menu_2, menu);
        } else {
            inflater.inflate(R.menu.chat_room_menu, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // One builder serves every case; each case sets it up and shows it.
        AlertDialog.Builder builder = new AlertDialog.Builder(childActivity());

        switch (item.getItemId()) {

            case R.id.menu_add_friend:

                builder.setTitle(R.string.dialog_title_tips)
                        .setIcon(R.drawable.ic_menu_friend_add)
                        .setMessage(R.string.chat_room_add_friend_tip)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Caps the friend list at 100. With 99 stored friends the add goes
                                // ahead; with 100 or more only the manager_101 toast appears.
                                if (mOpenHelper.mFriendMethod.getCount() >= 100) {
                                    Toast.makeText(childActivity(), R.string.manager_101, Toast.LENGTH_SHORT).show();
                                } else {
                                    long time = System.currentTimeMillis();

                                    // Only a people entry can be promoted. When mPeopleData is
                                    // null, the positive button does nothing.
                                    if (mPeopleData != null) {
                                        FriendData friendData = new FriendData(
                                                mDeviceID,
                                                mPeopleData.getNickname(),
                                                mPeopleData.getPhotoPath(),
                                                "",
                                                0,
                                                "",
                                                0L,
                                                false,
                                                time
                                        );

                                        // Order of steps: store the new friend, remove the people
                                        // row by its auto ID, then call AlarmReceiver.sendLocation
                                        // with this activity.
                                        mOpenHelper.mFriendMethod.add(friendData);
                                        mOpenHelper.mPeopleMethod.delete(mPeopleData.getAutoId());
                                        AlarmReceiver.sendLocation(childActivity());

                                        mReloadMenu = true;
                                        // Reruns onPrepareOptionsMenu, which now sees mReloadMenu
                                        // set.
                                        childActivity().invalidateOptionsMenu();

                                        setResult(RESULT_ADD_PICTURE_MESSAGE);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;

            case R.id.menu_add_black:
                builder.setTitle(R.string.dialog_title_tips)
                        .setIcon(R.drawable.ic_menu_friend_block)
                        .setMessage(R.string.chat_room_add_black_tip)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same pattern as adding a friend, but with no limit: nickname and
                                // photo path are copied into a BlackData row, the people row is
                                // dropped and the menu is reloaded.
                                if (mPeopleData != null) {
                                    BlackData blackData = new BlackData(
                                            mDeviceID,
                                            mPeopleData.getNickname(),
                                            mPeopleData.getPhotoPath(),
                                            "",
                                            System.currentTimeMillis()
                                    );
                                    mOpenHelper.mBlackMethod.add(blackData);
                                    mOpenHelper.mPeopleMethod.delete(mPeopleData.getAutoId());

                                    mReloadMenu = true;
                                    childActivity().invalidateOptionsMenu();

                                    setResult(RESULT_ADD_PICTURE_MESSAGE);
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_negative, null)
                        .show();
                break;

            case R.id.menu_delete_chat:
                builder.setTitle(R.string.dialog_title_tips)
                        .setIcon(android.R.drawable.ic_menu_delete)
                        .setMessage(R.string.chat_room_07)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes every chat row for this partner. It then builds a new
                                // adapter from whatever the database now returns instead of
                                // emptying the old adapter.
                                mOpenHelper.mChatMethod.deleteAllForId(mDeviceID);

                                ArrayList<ChatData> chatArray = mOpenHelper.mChatMethod.getArray(mDeviceID);
                                mChatAdapter = new ChatAdapter(childActivity(), chatArray, mPhotoPath);
                                mChatListView.setAdapter(mChatAdapter);
                            }
                        })
                        .setNegativeButton(R.string.dialog_negative, null)
                        .show();
                break;

            default:
                // Every other item, including the home button enabled by showHomeButton, acts as
                // back.
                onBackPressed();
                break;
        }
        // Returns true for every item, so a selection never falls through to super.
        return true;
    }


    @Override
    public void onBackPressed() {

        String action = getIntent().getAction();
        // Only a screen opened with ACTION_CHAT while mSp.getOnApplication() is false sends the
        // user to MainActivity on back and finishes itself. Every other case uses the default back
        // behavior.
        if (action != null && action.equals(ACTION_CHAT)) {
            if (!mSp.getOnApplication()) {
                Intent iFriend = new Intent(childActivity(), MainActivity.class);
                startActivity(iFriend);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void init() {

        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        mDeviceID = getIntent().getStringExtra("KEY_DEVICE_ID");
        // Both lookups always run. A device ID may match a friend, a people entry or neither, and
        // every later branch prefers the friend.
        mFriendData = mOpenHelper.mFriendMethod.get(mDeviceID);
        mPeopleData = mOpenHelper.mPeopleMethod.get(mDeviceID);

        if (mFriendData != null) {
            mPhotoPath = mFriendData.getPhotoPath();
        } else if (mPeopleData != null) {
            mPhotoPath = mPeopleData.getPhotoPath();
        } else {
            mPhotoPath = "";
        }

        // Stores in shared preferences which partner's chat is open.
        mSp.setNowChatDeviceID(mDeviceID);

        mSymbolIv = (ImageView) findViewById(R.id.symbolIv);
        mPictureIv = (ImageView) findViewById(R.id.pictureIv);
        mSendTv = (TextView) findViewById(R.id.sendTv);
        mMessageEditText = (EditText) findViewById(R.id.messageEditText);

        mMessageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolls to the newest message 500 ms after the field is touched. Returning false
                // lets the EditText still handle the touch. Each touch posts its own run, and
                // earlier posts are not removed.
                runCountdown(500);
                return false;
            }
        });

        mMessageEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Send is enabled only when the trimmed text is non-empty: "  " gives length 0 and
                // disables it, while " hi " gives 2 and enables it. The untrimmed text is what
                // gets sent.
                int length = mMessageEditText.getText().toString().trim()
                        .length();
                if (length > 0) {
                    mSendTv.setEnabled(true);
                } else {
                    mSendTv.setEnabled(false);
                }
            }
        });

        mSymbolIv.setOnClickListener(this);
        mPictureIv.setOnClickListener(this);
        mSendTv.setOnClickListener(this);

        mChatListView = (ListView) findViewById(R.id.chatListView);
        ArrayList<ChatData> chatArray = mOpenHelper.mChatMethod.getArray(mDeviceID);
        mChatAdapter = new ChatAdapter(childActivity(), chatArray, mPhotoPath);
        mChatListView.setAdapter(mChatAdapter);
        // Opens at the newest message.
        mChatListView.setSelection(mChatAdapter.getCount() - 1);
        mChatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                boolean result = true;

                ChatData chatData = mChatAdapter.getItem(position);

                // A message containing the Picture:Image200: marker is a picture. Returning false
                // leaves its long click unhandled, so only text gets copied, with the sender's
                // nickname as the clip label.
                if (chatData.getMessage().contains("Picture:Image200:")) {
                    result = false;
                } else {
                    ClipData clip = ClipData.newPlainText(
                            chatData.getNickname(),
                            chatData.getMessage()
                    );

                    mClipboardManager.setPrimaryClip(clip);
                    Toast.makeText(childActivity(), R.string.chat_room_copy, Toast.LENGTH_LONG).show();
                }

                return result;
            }
        });

        mChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ChatData chatData = mChatAdapter.getItem(position);

                if (chatData.getMessage().contains("Picture:Image200:")) {

                    // Collects a URL for every picture message in list order, replacing the marker
                    // with PictureUploadTask.PICTURE_DOMAIN, so the viewer can page through all of
                    // them.
                    ArrayList<ChatData> chatArray = mChatAdapter.getChatList();
                    ArrayList<String> picturePathArray = new ArrayList<String>();
                    int picturePosition = 0;

                    for (ChatData chat : chatArray) {

                        if (chat.getMessage().contains("Picture:Image200:")) {

                            String path = chat.getMessage()
                                    .replace("Picture:Image200:", PictureUploadTask.PICTURE_DOMAIN);
                            picturePathArray.add(path);

                            // The start position is matched by message text, so if the same
                            // picture message occurs twice the later index wins. Example: with
                            // pictures A, B, A and the first A clicked, the position is 2.
                            if (chat.getMessage().equals(chatData.getMessage())) {
                                picturePosition = picturePathArray.size() - 1;
                            }
                        }
                    }

                    Intent intent = new Intent(childActivity(), PictureViewerActivity.class);
                    intent.putStringArrayListExtra("KEY_PICTURE_PATH_ARRAY", picturePathArray);
                    intent.putExtra("KEY_PICTURE_POSITION", picturePosition);
                    startActivity(intent);
                }
            }
        });

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // getCount is read when the runnable runs, not when it is posted, so rows added in
                // between are included.
                mChatListView.smoothScrollToPosition(mChatAdapter.getCount() - 1);
            }
        };
    }

    /**
     * delayMillis is passed to postDelayed, which treats it as milliseconds.
     */
    private void runCountdown(int delayMillis) {
        mHandler.postDelayed(mRunnable, delayMillis);
    }

    /**
     * Builds the push body for one recipient: a registration_ids array holding deviceID, and a
     * data object with the sender's ID, old token, notification ID, nickname, photo path, message
     * text and current time.
     */
    public static String getPushMessage(
            MySharedPreferences sp,
            String deviceID,
            String message) {

        JSONObject jObj = new JSONObject();
        JSONArray idsArray = new JSONArray();

        idsArray.put(deviceID);

        JSONObject jObjData = new JSONObject();
        // If any put on jObjData throws, the catch ignores it. Because jObj has not received any
        // keys at that point, the method returns "{}".
        try {
            jObjData.put("type", "type_chat");
            jObjData.put("time", System.currentTimeMillis());
            jObjData.put("deviceID", sp.getMyDeviceId());
            jObjData.put("oldToken", sp.getOldToken());
            jObjData.put("notificationID", sp.getChatNotificationID());
            jObjData.put("message", message);
            jObjData.put("name", sp.getNickname());
            jObjData.put("photoPath", sp.getPhotoPath());

            jObj.put("registration_ids", idsArray);
            jObj.put("data", jObjData);

        } catch (JSONException e) {
        }

        return jObj.toString();
    }

    private void checkMessage() {

        // Treats the adapter as holding the first rows of the database in the same order and
        // appends only rows from index adapterCount onward. Example: adapter 10 and database 13
        // appends rows 10 to 12. If the adapter holds more rows than the database, nothing is
        // added and the list only scrolls.
        int adapterCount = mChatAdapter.getCount();
        int dbCount = mOpenHelper.mChatMethod.getCount(mDeviceID);

        if (adapterCount != dbCount) {

            ArrayList<ChatData> array = mOpenHelper.mChatMethod.getArray(mDeviceID);
            ChatData data;

            for (int i = adapterCount; i < array.size(); i++) {
                data = array.get(i);
                mChatAdapter.add(data);
            }

            mChatListView.smoothScrollToPosition(mChatAdapter.getCount() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.pictureIv:
                AlertDialog.Builder pictureBuilder = new AlertDialog.Builder(childActivity());
                // Item order matters: index 0 takes a camera photo and index 1 picks an image
                // through ACTION_GET_CONTENT. Any other index does nothing.
                CharSequence[] items = mResources.getStringArray(R.array.setting_photo_chooser);
                pictureBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // The camera writes to a fixed camera.jpg exposed through
                                // FileProvider. onActivityResult reads the same path for request
                                // 100, so each capture overwrites the previous one.
                                File photoFile = new File(MyTools.MY_APP_SD_PATH, "camera.jpg");
                                Uri uriMyImage = FileProvider.getUriForFile(childActivity(), MyTools.FILE_PROVIDER_AUTHORITY, photoFile);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriMyImage);
                                startActivityForResult(intent, 100);
                                break;
                            }

                            case 1: {
                                Intent imageIntent = new Intent();
                                imageIntent.setType("image/*");
                                imageIntent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(imageIntent, "Select Picture"), 101);
                                break;
                            }
                        }
                    }
                });

                pictureBuilder.show();
                break;

            case R.id.symbolIv:
                AlertDialog.Builder builder = new AlertDialog.Builder(childActivity());
                // A six-column grid of SymbolAdapter items forms the dialog content. A tap appends
                // the symbol to the end of the text, not at the cursor, and closes the dialog.
                GridView gridView = new GridView(childActivity());
                gridView.setNumColumns(6);
                gridView.setAdapter(new SymbolAdapter(childActivity()));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        String symbol = (String) parent.getItemAtPosition(position);
                        mMessageEditText.append(symbol);
                        if (mSymbolDialog != null) {
                            mSymbolDialog.cancel();
                        }
                    }
                });
                builder.setTitle(R.string.chat_room_08)
                        .setIcon(android.R.drawable.ic_menu_info_details)
                        .setView(gridView);
                // Kept so the grid's click listener can cancel the dialog that show returned.
                mSymbolDialog = builder.show();
                break;

            case R.id.sendTv:
                // Without a network the message is neither sent nor stored, and the typed text
                // stays in the field.
                if (CommonUtils.checkNetwork(childActivity())) {

                    String message = mMessageEditText.getText().toString();
                    ChatData chatData = new ChatData(
                            mDeviceID,
                            mSp.getNickname(),
                            System.currentTimeMillis(),
                            message,
                            true
                    );

                    // 傳送訊息
                    new GcmPostTask().execute(
                            getPushMessage(mSp, mDeviceID, message)
                    );

                    // Clearing the text also fires the TextWatcher, which disables send again. The
                    // message is shown and stored whatever GcmPostTask reports, and the stored row
                    // is what checkMessage later counts.
                    mSendTv.setEnabled(false);
                    mMessageEditText.setText("");
                    mChatAdapter.add(chatData);
                    mChatListView.smoothScrollToPosition(mChatAdapter.getCount() - 1);

                    mOpenHelper.mChatMethod.add(chatData);

                } else {

                    SuperActivityToast.create(
                            childActivity(),
                            mResources.getString(R.string.dialog_error_network),
                            SuperToast.Duration.SHORT
                    ).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ChatData chatData;

        // Branches on resultCode first. RESULT_OK comes from the camera or the image picker; a
        // code equal to RESULT_ADD_PICTURE_MESSAGE is taken as a finished upload.
        switch (resultCode) {

            case RESULT_OK:

                // The chosen image goes to PictureUploadActivity under the same request code, and
                // its result comes back into this method.
                Intent intent = new Intent(this, PictureUploadActivity.class);

                switch (requestCode) {
                    case 100:
                        // Same file that the camera intent was told to write.
                        intent.putExtra("APP_PHOTO_FILE_PATH_NAME", MyTools.MY_APP_SD_PATH + "/camera.jpg");

                        startActivityForResult(intent, 100);

                        break;

                    case 101:
                        // A null Uri only shows the error toast, and no upload starts.
                        Uri imgPath = data.getData();

                        if (imgPath != null) {
                            intent.putExtra("APP_PHOTO_FILE_URI", imgPath);
                            startActivityForResult(intent, 101);
                        } else {
                            Toast.makeText(childActivity(), R.string.toast_error, Toast.LENGTH_SHORT).show();
                        }

                        break;

                    default:
                        break;
                }

                break;

            case RESULT_ADD_PICTURE_MESSAGE:
                // The returned message becomes a ChatData and goes through the same send, show and
                // store steps as typed text, but without the network check.
                String message = data.getStringExtra("KEY_CHAT_MESSAGE");

                chatData = new ChatData(
                        mDeviceID,
                        mSp.getNickname(),
                        System.currentTimeMillis(),
                        message,
                        true
                );

                // 傳送訊息
                new GcmPostTask().execute(
                        getPushMessage(mSp, mDeviceID, chatData.getMessage())
                );

                mChatAdapter.add(chatData);
                mChatListView.smoothScrollToPosition(mChatAdapter.getCount() - 1);

                mOpenHelper.mChatMethod.add(chatData);
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
