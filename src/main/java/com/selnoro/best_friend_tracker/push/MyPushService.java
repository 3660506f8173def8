/*
 * Handles incoming GCM pushes on an IntentService worker thread, one intent at a time, and turns
 * each one into database changes, in-app broadcasts or status-bar notifications. A push without a
 * "type" extra is a backend announcement and is only shown as a notification. A typed push is a
 * data push whose sender is identified by its deviceID extra. For these, the service first moves
 * rows stored under an oldToken to the new deviceID and refreshes the stored friend's nickname and
 * photo. It then branches on the type to store locations, store chats, answer location requests or
 * record dating contacts, gated by the blacklist, the friend table and flags in
 * MySharedPreferences. The database helper is created lazily, kept in a field until onDestroy, and
 * onHandleIntent ends by releasing the wake lock taken by PushReceiver.
 */
package com.selnoro.best_friend_tracker.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomActivity;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.ChatData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

/**
 * IntentService queues its start intents and calls onHandleIntent for them one after another on a
 * single background thread. It stops itself once the queue is empty, and that stop triggers
 * onDestroy.
 */
public class MyPushService extends IntentService {

    /**
     * Class.toString() puts "class " before the qualified name, so log lines carry that whole
     * string as their tag.
     */
    private static final String TAG = MyPushService.class.toString();

    /**
     * Shared by all intents handled during one service lifetime: created on the first data push,
     * reused afterwards and closed in onDestroy. Backend-only pushes never create it.
     */
    public MyOpenHelper mOpenHelper;

    /**
     * The system needs a no-argument constructor to create the service; the name passed up labels
     * the worker thread.
     */
    public MyPushService() {
        super("MyPushService");
    }

    /**
     * Runs off the main thread, so the database work here does not block the UI. The type branches
     * below exclude each other, and an unknown type falls through every else-if after doing only
     * the token migration and the friend profile sync.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // getMessageType returns "gcm" for an ordinary data message. Other kinds, such as
        // deleted-message or send-error notices, skip all handling, as do intents with empty
        // extras, and go straight to the wake-lock release.
        String messageType = gcm.getMessageType(intent);

        // GCM
        if (!extras.isEmpty() && "gcm".equals(messageType)) {

            // data push
            String type = extras.getString("type");

            // backend push
            if (type == null) {
                // Only pushes that carry all three of title, alert and uri produce a notification,
                // and any missing key drops the push silently. An empty uri is allowed and opens
                // MainActivity instead of a link.
                String title = extras.getString("title");
                String alert = extras.getString("alert");
                String uri = extras.getString("uri");
                if (title != null && alert != null && uri != null) {
                    showBackendNotification(title, alert, uri);
                }
            } else {
                // data push
                if (mOpenHelper == null) {
                    // Created once and kept in the field, so later intents in the same service
                    // lifetime reuse this helper.
                    mOpenHelper = new MyOpenHelper(this);
                }
                // Supplies every user switch checked below (on map, in chat room, notice toggles,
                // dating open, sound choice), along with the stored own position and the last send
                // time.
                MySharedPreferences mSp = new MySharedPreferences(this);

                // get data
                String nickname = extras.getString("name");
                // Every extra arrives as a string, numeric ones included, and any of them may be
                // absent. The defaults below replace absent values, so the later equals, length
                // and parse calls never get null.
                String photoPath = extras.getString("photoPath");
                String timeS = extras.getString("time");
                String deviceID = extras.getString("deviceID");
                String oldToken = extras.getString("oldToken");
                String notificationIdS = extras.getString("notificationID");
                String message = extras.getString("message");
                String latS = extras.getString("lat");
                String lngS = extras.getString("lng");

                // avoid null
                if (nickname == null) {
                    // Text fields default to empty strings and numeric ones to "0". A push without
                    // a name therefore differs from a stored non-empty nickname, and the profile
                    // sync below overwrites that nickname with "".
                    nickname = "";
                }
                if (photoPath == null) {
                    photoPath = "";
                }
                if (timeS == null) {
                    timeS = "0";
                }
                if (deviceID == null) {
                    deviceID = "";
                }
                if (oldToken == null) {
                    oldToken = "";
                }
                if (notificationIdS == null) {
                    // A missing notificationID becomes 0, so all such pushes share notification id
                    // 0 and each one replaces the previous one on screen.
                    notificationIdS = "0";
                }
                if (message == null) {
                    message = "";
                }
                if (latS == null) {
                    latS = "0";
                }
                if (lngS == null) {
                    lngS = "0";
                }

                // pass String to local data type
                long time = Long.parseLong(timeS);
                // Long.parseLong and Double.parseDouble throw NumberFormatException on non-numeric
                // text, which ends onHandleIntent before the wake-lock release at its end.
                long notificationId = Long.parseLong(notificationIdS);
                double lat = Double.parseDouble(latS);
                double lng = Double.parseDouble(lngS);

                // get FriendData & BlackData
                FriendData friendData = mOpenHelper.mFriendMethod.get(deviceID);
                // Both lookups use the sender's current deviceID. A null result means the sender
                // is not a friend or is not blacklisted, and these two results drive the type
                // branches below.
                BlackData blackData = mOpenHelper.mBlackMethod.get(deviceID);

                // if oldToken has value, but there is no friendData for new gcm token
                if (oldToken.length() > 0 && friendData == null) {

                    // check is FriendData exist for old gcm token
                    friendData = mOpenHelper.mFriendMethod.get(oldToken);
                    // The migration runs only when the push carries an oldToken and nothing is
                    // stored yet under the new deviceID. When the old id is found, friendData now
                    // refers to the migrated row, so the profile sync and the type branches below
                    // treat the sender as a friend.
                    if (friendData != null) {

                        // convert old gcm token of ChatData to new gcm token
                        ArrayList<ChatData> chatArray = mOpenHelper.mChatMethod.getArray(oldToken);
                        // Every chat row stored under the old id is rewritten to the new id before
                        // the friend row is, so the chat history stays attached to the friend
                        // after the id changes. An empty list changes nothing.
                        int chat_size = chatArray.size();
                        for (int i = 0; i < chat_size; i++) {
                            ChatData chatData = chatArray.get(i);
                            chatData.setDeviceID(deviceID);
                            mOpenHelper.mChatMethod.change(chatData);
                        }

                        // convert old gcm token of FriendData to new gcm token
                        friendData.setDeviceID(deviceID);
                        mOpenHelper.mFriendMethod.change(friendData);
                    }
                }

                // if oldToken has value, but there is no blackData for new gcm token
                if (oldToken.length() > 0 && blackData == null) {

                    // check is BlackData exist for old gcm token
                    blackData = mOpenHelper.mBlackMethod.get(oldToken);
                    // Same migration for the blacklist: a sender blocked under the old id stays
                    // blocked under the new one. blackData also becomes non-null, so the branches
                    // below still reject the push.
                    if (blackData != null) {

                        // convert old gcm token of BlackData to new gcm token
                        blackData.setDeviceID(deviceID);
                        mOpenHelper.mBlackMethod.change(blackData);
                    }
                }

                // if FriendData exist
                if (friendData != null) {

                    // Tracks whether any field changed, so the friend row is written at most once
                    // during the profile sync.
                    boolean change = false;

                    // if friend add, but didn't submit datas, update it
                    if (friendData.getPhotoPath().length() == 0 && photoPath.length() > 0) {
                        // A stored photo path is filled in only while it is empty, and once set,
                        // later pushes never replace it. The nickname below is different: it
                        // follows every push.
                        friendData.setPhotoPath(photoPath);
                        change = true;
                    }

                    // check is nickname changed
                    if (!friendData.getNickname().equals(nickname)) {
                        friendData.setNickname(nickname);
                        change = true;
                    }

                    if (change) {
                        mOpenHelper.mFriendMethod.change(friendData);
                    }
                }

                // location update
                if (type.equals("type_location")) {
                    // if sender is not blacklisted
                    if (blackData == null) {
                        // Built before the friend check because both paths use it. For friends it
                        // is stored and broadcast; for strangers it is packed into the add-friend
                        // notification.
                        LocationData locationData = new LocationData(deviceID, nickname, time, lat, lng, false);
                        // if you add him/she as friend, update location
                        if (friendData != null) {
                            // if locationTime != Posttime, add & reload data
                            boolean isAdded = mOpenHelper.mLocationMethod.getIsAdded(locationData.getTime());
                            // getIsAdded is queried with the post time alone. When it reports a
                            // match, the location is not stored again, and neither the map
                            // broadcast nor the nearby check runs.
                            if (!isAdded) {
                                // addLocation trims the table before inserting; its trimming
                                // arithmetic is traced at its declaration.
                                addLocation(mOpenHelper, locationData);
                                // if on main map, reload data
                                if (mSp.getOnMap()) {
                                    // The LocationData object itself rides in the broadcast. It is
                                    // Serializable, as its use with putSerializable in
                                    // showPushDialog requires.
                                    Intent mapIntent = new Intent();
                                    mapIntent.setAction("com.selnoro.best_friend_tracker.main_map_update");
                                    mapIntent.putExtra("KEY_LOCATION_DATA", locationData);
                                    sendBroadcast(mapIntent);
                                }
                                // check is need show nearby notification
                                if (mSp.getNearbyNotice()) {
                                    // Nearby notices are rate-limited per friend. nowTime minus
                                    // the friend's last notice time must reach 1000 * 60 * 60 * 8
                                    // = 28,800,000 ms. A notice sent 7 hours ago gives 25,200,000
                                    // ms, so this location is skipped.
                                    long nowTime = System.currentTimeMillis();
                                    long lastNoticeTime = friendData.getLastNotificationTime();
                                    long min_time_from_last = nowTime - lastNoticeTime;
                                    // if time >= 8 hours
                                    if (min_time_from_last >= (1000 * 60 * 60 * 8)) {
                                        double myLat = mSp.getMyLat();
                                        double myLng = mSp.getMyLng();
                                        // Distance between the stored own position and the pushed
                                        // position. It is compared directly with the user's nearby
                                        // threshold, and distance + "" turns the double into
                                        // decimal text for the notification message.
                                        double distance = CommonUtils.getDistance(myLat, myLng, lat, lng);
                                        // if distance <= mSp.getNearbyDistance()
                                        if (distance <= mSp.getNearbyDistance()) {
                                            // show nearbyNotification
                                            showNearbyNotification(mSp.getNotificationSound(), locationData, distance + "");
                                            // update time
                                            friendData.setLastNotificationTime(nowTime);
                                            // The notice time is saved only after a notification
                                            // is shown. A friend who is out of range is therefore
                                            // checked again on every new location until one falls
                                            // within range.
                                            mOpenHelper.mFriendMethod.change(friendData);
                                        }
                                    }
                                }
                            }
                        } else {
                            // if you don't add as friend
                            // show addNotification
                            FriendData friendData_add = new FriendData(deviceID, nickname, photoPath, "", 0, "", 0, false, System.currentTimeMillis());
                            // A stranger's location is not stored. Instead, an add-friend
                            // notification carries a new FriendData built from the push, together
                            // with the location, for the activity handling the submit action.
                            showFriendNotification(mSp.getNotificationSound(), friendData_add, locationData, notificationId);
                        }
                    } else {
                        // A blacklisted sender's location is neither stored nor turned into a
                        // notification; only a log line remains.
                        Log.i(TAG, "Blacklist:" + nickname);
                    }
                }
                // message update
                else if (type.equals("type_message")) {
                    // if sender is not blacklisted & is your friend
                    if (blackData == null && friendData != null) {
                        // type_message only raises a notification, and only when message notices
                        // are on. Unlike type_chat, nothing is written to the database and no
                        // unread flag is set.
                        ChatData chatData = new ChatData(deviceID, nickname, time, message, false);
                        // if you want receive notification, show notifitaion
                        if (mSp.getMessageNotice()) {
                            showMessageNotification(mSp.getNotificationSound(), chatData, notificationId);
                        }
                    } else {
                        // Reached when the sender is blacklisted or is not a friend; both cases
                        // only log.
                        Log.i(TAG, "Blacklist: message");
                    }
                }
                // chat update
                else if (type.equals("type_chat")) {

                    // Built before the sender checks because the friend path and the dating path
                    // both broadcast, notify and store this same object.
                    ChatData chatData = new ChatData(deviceID, nickname, time, message, false);

                    // if sender is not blacklisted & is your friend
                    if (blackData == null && friendData != null) {
                        // when you already in chat room, also have to update date
                        if (mSp.getOnChatRoom() && mSp.getNowChatDeviceID().equals(deviceID)) {
                            // update now chat view
                            Intent chatIntent = new Intent();
                            // Reached only while the chat room is flagged open and showing this
                            // sender. The room gets the message by broadcast, and no notification
                            // or unread mark is made.
                            chatIntent.setAction("com.selnoro.best_friend_tracker.chat_update");
                            chatIntent.putExtra("KEY_MESSAGE_DATA", chatData);
                            sendBroadcast(chatIntent);
                        } else {
                            // update friendData for mark un-read dots
                            friendData.setHasUnread(true);
                            // The unread flag is written whether or not chat notices are on, so
                            // the dot appears even when no notification is shown.
                            mOpenHelper.mFriendMethod.change(friendData);

                            // show chat notification
                            if (mSp.getChatNotice()) {
                                showChatNotification(mSp.getNotificationSound(), chatData, notificationId);
                            }
                        }
                        // always add into DB
                        addChat(mOpenHelper, chatData);
                    }
                    // if is your stranger, this user is in dating open list
                    else if (blackData == null && friendData == null && mSp.getIsOpenDating()) {
                        // Besides the preference flags, the dating path also compares the running
                        // activity's class name with ChatRoomActivity before treating the message
                        // as read in place.
                        String nowActivityName = CommonUtils.getRunningActivityName(this);
                        String chatRoomName = ChatRoomActivity.class.getName();

                        // check is he/she on list
                        PeopleData peopleData = mOpenHelper.mPeopleMethod.get(deviceID);

                        // if not on list
                        if (peopleData == null) {
                            // A new dating contact gets true as its fifth argument, where say-hi
                            // contacts get false. A contact already on the list instead takes the
                            // pushed photo and nickname, plus an unread flag set by the same
                            // open-room test used below.
                            peopleData = new PeopleData(deviceID, nickname, photoPath, time, true, 0);
                            mOpenHelper.mPeopleMethod.add(peopleData);
                        }
                        // if on list
                        else {
                            // change data
                            peopleData.setPhotoPath(photoPath);
                            peopleData.setNickname(nickname);
                            // if in chat room, also this peple in the room, not need to mark un-read
                            if (nowActivityName.equals(chatRoomName)
                                    && mSp.getNowChatDeviceID().equals(deviceID)
                                    && mSp.getOnChatRoom()) {
                                peopleData.setHasUnread(false);
                            } else {
                                peopleData.setHasUnread(true);
                            }
                            mOpenHelper.mPeopleMethod.change(peopleData);
                        }

                        // if in chat room, also this peple in the room
                        if (nowActivityName.equals(chatRoomName) && mSp.getNowChatDeviceID().equals(deviceID) && mSp.getOnChatRoom()) {
                            // update now chat view
                            Intent chatIntent = new Intent();
                            // Same routing as for friends: a broadcast into an open room for this
                            // sender, otherwise an optional chat notification. The message is
                            // stored either way.
                            chatIntent.setAction("com.selnoro.best_friend_tracker.chat_update");
                            chatIntent.putExtra("KEY_MESSAGE_DATA", chatData);
                            sendBroadcast(chatIntent);
                        } else {
                            // show chat notification
                            if (mSp.getChatNotice()) {
                                showChatNotification(mSp.getNotificationSound(), chatData, notificationId);
                            }
                        }

                        // add into DB
                        addChat(mOpenHelper, chatData);
                    } else {
                        // Reached for blacklisted senders, and for strangers while dating is off.
                        // The message is dropped without being stored.
                        Log.i(TAG, "Blacklist: chat");
                    }
                }
                // location request
                else if (type.equals("type_update")) {
                    // if sender is not blacklisted & is your friend
                    if (blackData == null && friendData != null) {
                        // check time is or not smaller 20 secs
                        long nowTime = System.currentTimeMillis();
                        // Location requests are throttled. Elapsed seconds come from integer
                        // division, so 19,999 ms counts as 19 and the request is ignored, while
                        // 20,000 ms or more sends. The user's allow switch must also be on.
                        long lastSendTime = mSp.getLsatSendTime();
                        int second = (int) ((nowTime - lastSendTime) / 1000);

                        if (mSp.getAllowUpdateLocationRequest() && second >= 20) {
                            // Sends this device's location in reply; type_update does nothing
                            // else.
                            AlarmReceiver.sendLocation(this);
                        }
                    } else {
                        // Reached for blacklisted senders or for senders who are not friends; no
                        // location is sent.
                        Log.i(TAG, "Blacklist: chat");
                    }
                }
                // dating say hi
                else if (type.equals("type_say_hi")) {
                    // if sender is not blacklisted & dating is open
                    if (blackData == null && mSp.getIsOpenDating()) {
                        // check is this people in your open list
                        PeopleData peopleData = mOpenHelper.mPeopleMethod.get(deviceID);

                        // if not in your open list, add to this list
                        if (peopleData == null) {
                            // Say-hi senders are recorded without needing to be friends. Only the
                            // blacklist and the dating switch are checked, and the notification
                            // below is shown for new and known contacts alike.
                            peopleData = new PeopleData(deviceID, nickname, photoPath, time, false, 0);
                            mOpenHelper.mPeopleMethod.add(peopleData);
                        }
                        // if he/she is already in your list
                        else {
                            // change data
                            peopleData.setPhotoPath(photoPath);
                            peopleData.setNickname(nickname);
                            mOpenHelper.mPeopleMethod.change(peopleData);
                        }

                        // show say hi notification
                        showSayHiNotification(mSp.getNotificationSound(), nickname, deviceID, notificationId);
                    } else {
                        // Reached when the sender is blacklisted or dating is off; nothing is
                        // stored or shown.
                        Log.i(TAG, "Blacklist: chat");
                    }
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        PushReceiver.completeWakefulIntent(intent);
    }

    /**
     * Runs after the queue drains and closes the helper the intents shared. If only backend pushes
     * arrived, the field is still null and nothing is closed.
     */
    @Override
    public void onDestroy() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
        }
        super.onDestroy();
    }

    /**
     * Keeps the location table near 300 rows. When the count exceeds 300, de = count - 300 and the
     * loop deletes the first de + 1 entries of getArray's list, then inserts. Example: 302 rows
     * gives de 2, entries 0 to 2 are deleted leaving 299, and the insert makes 300. Exactly 300
     * rows deletes nothing, so the insert makes 301.
     */
    private void addLocation(MyOpenHelper mOpenHelper, LocationData locationData) {
        // check is upto exceed count
        int countInt = 300;
        int count = mOpenHelper.mLocationMethod.getCount();
        int de = count - countInt;
        if(de > 0) {
            ArrayList<LocationData> backArray = mOpenHelper.mLocationMethod.getArray();
            for(int i = 0 ; i <= de ; i++){
                LocationData backData = backArray.get(i);
                mOpenHelper.mLocationMethod.delete(backData.getAutoId());
            }
        }

        mOpenHelper.mLocationMethod.add(locationData);
        mOpenHelper.close();
    }

    /**
     * Same trimming, but the cap of 500 counts only rows for this chat's deviceID, so each sender
     * keeps their own history. Example: 501 rows gives de 1, the first two entries of that
     * sender's list are deleted, and the insert leaves 500.
     */
    private void addChat(MyOpenHelper mOpenHelper, ChatData chatData) {
        // check is upto exceed count
        int max = 500;
        int count = mOpenHelper.mChatMethod.getCount(chatData.getDeviceID());
        int de = count - max;
        if(de > 0){
            ArrayList<ChatData> backArray = mOpenHelper.mChatMethod.getArray(chatData.getDeviceID());
            for(int i = 0 ; i <= de ; i++){
                ChatData backData = backArray.get(i);
                mOpenHelper.mChatMethod.delete(backData.getAutoId());
            }
        }

        mOpenHelper.mChatMethod.add(chatData);
        mOpenHelper.close();
    }

    /**
     * Opens SubmitActivity directly, with the location inside a nested Bundle under
     * KEY_PUSH_BUNDLE. FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task of
     * its own to start an activity in.
     */
    protected void showPushDialog(int notificationId, LocationData locationData) {
        Intent i = new Intent(this, SubmitActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("KEY_LOCATION_DATA", locationData);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("KEY_PUSH_BUNDLE", extras);
        startActivity(i);
    }

    /**
     * The push's notification id also serves as the PendingIntent request code. Pushes with
     * different ids keep separate pending intents, while a repeated id replaces both the
     * notification and, through FLAG_CANCEL_CURRENT, the old intent and its extras. The int cast
     * keeps the low 32 bits, so 4,294,967,297 becomes 1.
     */
    private void showFriendNotification(int notificationSoundType, FriendData friendData, LocationData locationData, long notificationID) {

        int id = (int) notificationID;

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // An implicit intent matched by action string; the activity handling that action receives
        // KEY_FRIEND_DATA and KEY_LOCATION_DATA on tap. FLAG_IMMUTABLE keeps those extras from
        // being filled in or altered when the PendingIntent is sent.
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("KEY_FRIEND_DATA", friendData);
        notificationIntent.putExtra("KEY_LOCATION_DATA", locationData);
        notificationIntent.setAction("com.selnoro.best_friend_tracker.submit");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, id, notificationIntent, flag);

        String contentText = getResources().getString(R.string.push_service_00);
        // The nickname is joined directly to the resource text, with no separator added here.
        String contentInfo = friendData.getNickname() + getResources().getString(R.string.push_service_01);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(contentText)
                        .setContentText(contentInfo);

        // Sound type 0 uses all system defaults (sound, vibration, lights). Any other value keeps
        // default vibration, sets its own LED pattern (an ARGB colour, 1000 ms on, 500 ms off) and
        // plays the raw resource chosen by getSoundUri.
        if (notificationSoundType == 0) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(0xFF00FFFF, 1000, 500)
                    .setAutoCancel(true)
                    .setSound(getSoundUri(notificationSoundType));
        }

        mBuilder.setContentIntent(pi);

        // Builds the notification and issues it.
        Notification mNotification = mBuilder.build();
        // Setting FLAG_AUTO_CANCEL on the built notification dismisses it on tap in both sound
        // branches, including type 0, where the builder's setAutoCancel is not called.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNM.notify(id, mNotification);
    }

    /**
     * The id is the current time in seconds, so each nearby notice stands alone instead of
     * replacing an earlier one. The exception is two notices built within the same second, which
     * share an id. The tap intent carries only the nearby action, with no extras.
     */
    private void showNearbyNotification(int notificationSoundType, LocationData locationData, String distance) {

        long time = System.currentTimeMillis() / 1000;

        int id = (int) time;

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.selnoro.best_friend_tracker.nearby");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, id, notificationIntent, flag);

        String contentText = getResources().getString(R.string.push_service_02);
        // String.replace swaps every literal "%s" in the resource text for the distance text; no
        // format arguments are applied.
        String contentInfo = locationData.getNickname() + " " + getResources().getString(R.string.push_service_03).replace("%s", distance);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(contentText)
                        .setContentText(contentInfo);

        // Same sound rule as in showFriendNotification.
        if (notificationSoundType == 0) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(0xFF00FFFF, 1000, 500)
                    .setAutoCancel(true)
                    .setSound(getSoundUri(notificationSoundType));
        }

        mBuilder.setContentIntent(pi);

        // Builds the notification and issues it.
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNM.notify(id, mNotification);
    }

    /**
     * A tap opens the chat action with only KEY_DEVICE_ID. The title is the resource prefix joined
     * directly to the sender's nickname, and the body is the message text.
     */
    private void showMessageNotification(int notificationSoundType, ChatData chatData, long notificationID) {

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = (int) notificationID;

        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.selnoro.best_friend_tracker.chat");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("KEY_DEVICE_ID", chatData.getDeviceID());
        int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, id, notificationIntent, flag);

        String contentText = getResources().getString(R.string.push_service_04);
        String contentInfo = chatData.getNickname();
        String title = contentText + contentInfo;
        String content = chatData.getMessage();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(content);

        if (notificationSoundType == 0) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(0xFF00FFFF, 1000, 500)
                    .setAutoCancel(true)
                    .setSound(getSoundUri(notificationSoundType));
        }

        mBuilder.setContentIntent(pi);

        // Builds the notification and issues it.
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNM.notify(id, mNotification);
    }

    /**
     * Same as showMessageNotification, except that the title is the bare nickname. Both route taps
     * to the chat action for the sender's device id and use the push's id, so a later push with
     * the same id replaces the one shown.
     */
    private void showChatNotification(int notificationSoundType, ChatData chatData, long notificationID) {

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = (int) notificationID;

        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.selnoro.best_friend_tracker.chat");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("KEY_DEVICE_ID", chatData.getDeviceID());
        int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, id, notificationIntent, flag);

        String title = chatData.getNickname();
        String content = chatData.getMessage();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(content);

        if (notificationSoundType == 0) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(0xFF00FFFF, 1000, 500)
                    .setAutoCancel(true)
                    .setSound(getSoundUri(notificationSoundType));
        }

        mBuilder.setContentIntent(pi);

        // Builds the notification and issues it.
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNM.notify(id, mNotification);
    }

    /**
     * Opens the chat action for the greeting sender's device id. The body is the resource string
     * with a fixed marker substring replaced by the nickname; if the string lacks that exact
     * marker, String.replace leaves the text unchanged.
     */
    private void showSayHiNotification(int notificationSoundType, String nickname, String deviceID, long notificationID) {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = (int) notificationID;

        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.selnoro.best_friend_tracker.chat");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("KEY_DEVICE_ID", deviceID);
        int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, id, notificationIntent, flag);

        String title = getResources().getString(R.string.push_service_05);
        String content = getResources().getString(R.string.push_service_06).replace("%%s%q", nickname);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(content);

        if (notificationSoundType == 0) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(0xFF00FFFF, 1000, 500)
                    .setAutoCancel(true)
                    .setSound(getSoundUri(notificationSoundType));
        }

        mBuilder.setContentIntent(pi);

        // Builds the notification and issues it.
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNM.notify(id, mNotification);
    }


    /**
     * The low 32 bits of the current millisecond time serve as both the notification id and the
     * request code, so successive backend pushes show separately. The sound preference is not
     * read; DEFAULT_ALL is always used.
     */
    private void showBackendNotification(String title, String alert, String url) {

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = (int) System.currentTimeMillis();

        Intent notificationIntent;
        if (url.length() > 0) {
            // A non-empty uri opens with ACTION_VIEW, so the system picks an app that handles its
            // scheme.
            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            notificationIntent = new Intent(this, MainActivity.class);
        }

        PendingIntent pi = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(alert);

        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentIntent(pi);

        // Builds the notification and issues it.
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNM.notify(id, mNotification);
    }

    /**
     * Maps sound types 1 to 4 to android.resource URIs built from the package name and a raw
     * resource id, and returns null for any other value. Callers reach this only for non-zero
     * types, since type 0 uses the system defaults.
     */
    private Uri getSoundUri(int notificationSoundType) {
        Uri result = null;
        switch (notificationSoundType) {
            case 1:
                result = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.moz);
                break;
            case 2:
                result = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.jade);
                break;
            case 3:
                result = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.miku);
                break;
            case 4:
                result = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dragonball);
                break;
        }
        return result;
    }
}
