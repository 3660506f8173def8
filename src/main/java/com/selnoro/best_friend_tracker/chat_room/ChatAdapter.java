/*
 * Renders chat rows. Each ChatData item gets the own-message or friend layout depending on
 * getIsMy(), then shows either a picture or linkified text, plus a time label. A message
 * containing the picture marker becomes an image URL by swapping the marker for
 * PictureUploadTask.PICTURE_DOMAIN and is loaded through AQuery. Friend rows also show the single
 * photo path given to the constructor.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.anson.tools.CommonTime;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.ChatData;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends ArrayAdapter<ChatData> {

	private ArrayList<ChatData> mList;
	private AQuery mAQuery;
	private String mPhotoPath;

	public ChatAdapter(Context context, ArrayList<ChatData> list, String photoPath) {
		super(context, 0, list);
		// This is the same list object handed to the ArrayAdapter superclass, so getChatList
		// returns the data the adapter displays.
		mList = list;
		mAQuery = new AQuery(context);
		mPhotoPath = photoPath;
	}

	public ArrayList<ChatData> getChatList() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatData chatData = getItem(position);

		View view;

		// Read once per row so the age check compares against a single instant.
		long nowTime = System.currentTimeMillis();

		if (chatData.getIsMy()) {
			// A fresh row is inflated on each call, with the layout picked by whether the message
			// is the user's own.
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_chat_room_me, null);
			TextView messageTv = (TextView) view.findViewById(R.id.messageTv);
			ImageView pictureIv = (ImageView) view.findViewById(R.id.pictureIv);
			RelativeTimeTextView timeRTv = (RelativeTimeTextView) view
					.findViewById(R.id.timeRTv);

			// The check uses contains, and replace swaps every occurrence. For example, the marker
			// followed by a file name becomes PICTURE_DOMAIN followed by that file name.
			if (chatData.getMessage().contains("Picture:Image200:")) {
				pictureIv.setVisibility(View.VISIBLE);
				messageTv.setVisibility(View.GONE);
				String url = chatData.getMessage().replace(
						"Picture:Image200:",
						PictureUploadTask.PICTURE_DOMAIN);
				// Loads with memory and file caching at a target width of 140, falling back to the
				// default photo drawable.
				mAQuery.id(pictureIv).image(url, true, true, 140,
						R.drawable.ic_default_photo_s);
			} else {
				pictureIv.setVisibility(View.GONE);
				messageTv.setVisibility(View.VISIBLE);
				messageTv.setText(chatData.getMessage());
				Linkify.addLinks(messageTv, Linkify.ALL);
			}

			// messages older than an hour show relative time, newer ones show HH:mm
			if (nowTime - chatData.getCreateTime() > 3600000L)
				timeRTv.setReferenceTime(chatData.getCreateTime());
			else {
				// Example: a message 20 minutes old is 1,200,000 ms old, which is below 3,600,000,
				// so it shows a clock time such as 14:05, joined from separate hour and minute
				// formats.
				Date time = new Date(chatData.getCreateTime());
				String text;
				text = CommonTime.getDateFormat(time, "HH") + ":"
						+ CommonTime.getDateFormat(time, "mm");
				timeRTv.setText(text);
			}

		} else {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_chat_room_friend, null);
			TextView messageTv = (TextView) view.findViewById(R.id.messageTv);
			ImageView pictureIv = (ImageView) view.findViewById(R.id.pictureIv);
			RelativeTimeTextView timeRTv = (RelativeTimeTextView) view
					.findViewById(R.id.timeRTv);
			ImageView photoIv = (ImageView) view.findViewById(R.id.photoIv);

			if (chatData.getMessage().contains("Picture:Image200:")) {
				pictureIv.setVisibility(View.VISIBLE);
				messageTv.setVisibility(View.GONE);
				String url = chatData.getMessage().replace(
						"Picture:Image200:",
						PictureUploadTask.PICTURE_DOMAIN);
				mAQuery.id(pictureIv).image(url, true, true, 140,
						R.drawable.ic_default_photo_s);
			} else {
				pictureIv.setVisibility(View.GONE);
				messageTv.setVisibility(View.VISIBLE);
				messageTv.setText(chatData.getMessage());
				Linkify.addLinks(messageTv, Linkify.ALL);
			}

			if (nowTime - chatData.getCreateTime() > 3600000L)
				timeRTv.setReferenceTime(chatData.getCreateTime());
			else {
				Date time = new Date(chatData.getCreateTime());
				String text;
				text = CommonTime.getDateFormat(time, "HH") + ":"
						+ CommonTime.getDateFormat(time, "mm");
				timeRTv.setText(text);
			}

			// An empty path shows the bundled default photo. Otherwise the path loads at width 100
			// with the same fallback drawable.
			if (mPhotoPath.length() == 0)
				mAQuery.id(photoIv).image(R.drawable.ic_default_photo_s);
			else
				mAQuery.id(photoIv).image(mPhotoPath, true, true, 100,
						R.drawable.ic_default_photo_s);
		}
		return view;
	}

}
