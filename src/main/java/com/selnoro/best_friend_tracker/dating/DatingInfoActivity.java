/*
 * Shows one dating profile passed in through the intent. The user can send a rate-limited greeting
 * push or open a chat. For strangers it also offers add-friend and block actions. onCreate fills
 * the views from the DatingData extra, greys the greeting icon when one was sent in the last 12
 * hours, and starts GetDatingDataTask to fetch the introduction in the background. The greeting,
 * chat, friend and block actions all read or write rows for the same device through mOpenHelper.
 * The options menu is rebuilt from the friend and black tables each time it is invalidated.
 */
package com.selnoro.best_friend_tracker.dating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomActivity;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.send.GcmPostTask;
import com.selnoro.best_friend_tracker.tool.MyAdSharedPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatingInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Ad unit for the interstitial that initAd requests.
	 */
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AQuery mAQuery;
	private DatingData mDatingData;
	private ImageView mPhotoIv, mSayHiIv;
	private LinearLayout mSayHiLayout, mChatLayout;
	private TextView mLanguageTv, mGenderTv, mAgeRangeTv, mIntroductionTv;
	private ProgressBar mLoadingProgress;
	private MyAdSharedPreferences mAdSp;
	private InterstitialAd interstitialAd;
	/**
	 * Result code that tells this screen to rebuild its options menu when ChatRoomActivity
	 * returns.
	 */
	public static final int RESULT_RESET_MENU = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dating_info);

		init();
		// 0.4 is the chance of requesting an interstitial on this visit.
		initAd(0.4);
	}

	private void init() {
		mAdSp = new MyAdSharedPreferences(childActivity());
		mAQuery = new AQuery(childActivity());
		// The KEY_DATING_DATA extra is required; without it the getNickname call below throws
		// NullPointerException.
		mDatingData = (DatingData) getIntent().getSerializableExtra("KEY_DATING_DATA");
		mActionBar.setTitle(mDatingData.getNickname());
		mPhotoIv = (ImageView) findViewById(R.id.photoIv);
		mSayHiIv = (ImageView) findViewById(R.id.sayHiIv);
		mSayHiLayout = (LinearLayout) findViewById(R.id.sayHiLayout);
		mChatLayout = (LinearLayout) findViewById(R.id.chatLayout);
		mLanguageTv = (TextView) findViewById(R.id.languageTv);
		mGenderTv = (TextView) findViewById(R.id.genderTv);
		mAgeRangeTv = (TextView) findViewById(R.id.ageRangeTv);
		mIntroductionTv = (TextView) findViewById(R.id.introductionTv);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

		mSayHiLayout.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);

		String[] languageArray = mResources.getStringArray(R.array.first_setting_language_array);
		String[] genderArray = mResources.getStringArray(R.array.first_setting_gender_array);
		String[] ageRangeArray = mResources.getStringArray(R.array.first_setting_age_range_array);
		// Language, gender and age range are stored as indexes into the string arrays, so a value
		// outside an array's bounds throws ArrayIndexOutOfBoundsException.
		mLanguageTv.setText(languageArray[mDatingData.getLanguage()]);
		mGenderTv.setText(genderArray[mDatingData.getGender()]);
		mAgeRangeTv.setText(ageRangeArray[mDatingData.getAgeRange()]);

		// The two true flags turn on memory and file caching, 0 asks for no target width, and
		// ic_default_photo is the fallback image.
		mAQuery.id(mPhotoIv).image(mDatingData.getPhotoPath(), true, true, 0, R.drawable.ic_default_photo);

		PeopleData peopleData = mOpenHelper.mPeopleMethod.get(mDatingData.getDeviceID());
		if (peopleData != null) {
			long nowTime = System.currentTimeMillis();
			// a greeting can be sent again only after 12 hours (43200 seconds)
			if (((nowTime - peopleData.getSayHiTime()) / 1000) <= 43200L) {
				// The elapsed time is truncated to whole seconds. Sent 43,200,999 ms ago gives
				// 43200, which still counts as blocked. At 43,201,000 ms it gives 43201, and the
				// icon stays active.
				mSayHiIv.setImageResource(R.drawable.ic_dating_hi_invalid);
			} 			
		}

		GetDatingDataTask task = new GetDatingDataTask();
		task.execute();
	}

	@Override
	public Activity childActivity() {
		return this;
	}

	@Override
	public boolean showHomeButton() {
		return true;
	}

	private class GetDatingDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * The partner's device id is appended to this base URL for each request.
		 */
		private final String URL = System.getProperty("dating.api.url", "http://backend.example/api/Dating") + "?DeviceId=";

		@Override
		protected void onPreExecute() {
			mLoadingProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClient mHttpClient = new DefaultHttpClient();
			// The 10,000 ms limit applies to opening the connection.
			HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 10000);

			// If the request throws IOException, the empty string is returned and onPostExecute
			// takes its error path.
			String str = "";
			try {
				HttpGet mHttpGet = new HttpGet(URL + mDatingData.getDeviceID());						
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
				str = EntityUtils.toString(mHttpResponse.getEntity());
			} catch (IOException e) {				
			}

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Gson gson = new Gson();
				// An empty or malformed body makes this parse or the getIntroduction call throw.
				// The catch then clears the introduction and shows the error toast.
				DatingData datingData = gson.fromJson(result, DatingData.class);
				mIntroductionTv.setText(datingData.getIntroduction());				
				// Runs after setText so that URLs, e-mail addresses and phone numbers in the
				// introduction become clickable.
				Linkify.addLinks(mIntroductionTv, Linkify.ALL);	
			} catch (Exception e) {
				mIntroductionTv.setText("");
				Toast.makeText(childActivity(), R.string.toast_error, Toast.LENGTH_SHORT).show();
			}
		    
			// The progress bar is hidden on both the success path and the error path.
			mLoadingProgress.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		// When offline, neither action changes the database or sends anything.
		if (!CommonUtils.checkNetwork(childActivity())) {
			Toast.makeText(childActivity(), R.string.dialog_error_network, Toast.LENGTH_SHORT).show();
		} else {
			long nowTime = System.currentTimeMillis();
			PeopleData peopleData = mOpenHelper.mPeopleMethod.get(mDatingData.getDeviceID());
			switch (v.getId()) {

			case R.id.sayHiLayout:
				if (peopleData == null) {
					// First greeting to this device: stores a new people record with the current
					// time, greys the icon and pushes the greeting.
					peopleData = new PeopleData(mDatingData.getDeviceID(), mDatingData.getNickname(), mDatingData.getPhotoPath(), nowTime, false, nowTime);
					mOpenHelper.mPeopleMethod.add(peopleData);
					mSayHiIv.setImageResource(R.drawable.ic_dating_hi_invalid);
					Toast.makeText(childActivity(), R.string.dating_say_hi_ok, Toast.LENGTH_SHORT).show();
					GcmPostTask task = new GcmPostTask();
					task.execute(getPushMessage());					
				} else {
					if (((nowTime - peopleData.getSayHiTime()) / 1000) <= 43200L) {
						Toast.makeText(childActivity(), R.string.dating_say_hi_error, Toast.LENGTH_SHORT).show();
					} else {
						// The greeting time is saved before the push is sent, so another tap
						// within 12 hours is rejected even if the push fails.
						peopleData.setSayHiTime(nowTime);
						mOpenHelper.mPeopleMethod.change(peopleData);
						mSayHiIv.setImageResource(R.drawable.ic_dating_hi_invalid);
						Toast.makeText(childActivity(), R.string.dating_say_hi_ok, Toast.LENGTH_SHORT).show();
						GcmPostTask task = new GcmPostTask();
						task.execute(getPushMessage());						
					}
				}
				break;

			case R.id.chatLayout:
				if (peopleData == null) {					
					// Opening a chat also registers the partner in the people table, passing 0
					// where the greeting path passes nowTime.
					PeopleData peopleData_new = new PeopleData(mDatingData.getDeviceID(), mDatingData.getNickname(), mDatingData.getPhotoPath(), nowTime, false, 0);
					mOpenHelper.mPeopleMethod.add(peopleData_new);
				}

				Intent intent = new Intent(
						childActivity(), ChatRoomActivity.class);
				intent.putExtra("KEY_DEVICE_ID", mDatingData.getDeviceID());
				// Started for a result so onActivityResult can rebuild the menu when the chat room
				// returns RESULT_RESET_MENU.
				startActivityForResult(intent, 0);
				break;
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_RESET_MENU){
			// Invalidating makes onPrepareOptionsMenu run again, which re-checks the friend and
			// black tables.
			childActivity().invalidateOptionsMenu();
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the push body. registration_ids holds the partner's device id, and data holds
	 * type_say_hi, the send time and this user's id, token, notification id, name and photo from
	 * mSp. If a put throws JSONException, the partly filled object is still returned.
	 */
	private String getPushMessage() {
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		jArray.put(mDatingData.getDeviceID());

		JSONObject jObjData = new JSONObject();
		try {
			jObjData.put("type", "type_say_hi");
			jObjData.put("time", System.currentTimeMillis());
			jObjData.put("deviceID", mSp.getMyDeviceId());
			jObjData.put("oldToken", mSp.getOldToken());
			jObjData.put("notificationID", mSp.getChatNotificationID());
			jObjData.put("name", mSp.getNickname());
			jObjData.put("photoPath", mSp.getPhotoPath());
			jObj.put("registration_ids", jArray);
			jObj.put("data", jObjData);
		} catch (JSONException e) {
		}
	
		return jObj.toString();
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again on each prepare, so it follows the current friend
		// and black state.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		FriendData mFriendData = mOpenHelper.mFriendMethod.get(mDatingData.getDeviceID());
		BlackData mBlackData = mOpenHelper.mBlackMethod.get(mDatingData.getDeviceID());
		// Only a device that is neither a friend nor blocked gets the add-friend and block items.
		if (mFriendData == null && mBlackData == null) {
			inflater.inflate(R.menu.info_menu, menu);
		} else {
			inflater.inflate(R.menu.empty_menu, menu);	
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		AlertDialog.Builder builder = new AlertDialog.Builder(childActivity());
		switch (item.getItemId()) {
			
		case R.id.menu_add_friend:
			builder.setTitle(R.string.dialog_title_tips).setIcon(R.drawable.ic_menu_friend_add).setMessage(R.string.chat_room_add_friend_tip).setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The friend list is capped at 100 entries; at the cap nothing is added.
					if (mOpenHelper.mFriendMethod.getCount() >= 100) {
						Toast.makeText(childActivity(), R.string.manager_101, Toast.LENGTH_SHORT).show();
					} else {						
						long time = System.currentTimeMillis();
						FriendData friendData = new FriendData(mDatingData.getDeviceID(), mDatingData.getNickname(), 
								mDatingData.getPhotoPath(), "", 0, 
								"", 0, false, time);
						mOpenHelper.mFriendMethod.add(friendData);
						PeopleData peopleData = mOpenHelper.mPeopleMethod.get(mDatingData.getDeviceID());						
						if (peopleData != null) {
							// The people record is deleted once the device becomes a friend, so it
							// is no longer kept as a stranger.
							mOpenHelper.mPeopleMethod.delete(peopleData.getAutoId());
						}						
						AlarmReceiver.sendLocation(childActivity());						
						// Rebuilding the menu hides the add items now that the device is in the
						// friend table.
						childActivity().invalidateOptionsMenu();
					}
				}
			}).setNegativeButton(R.string.dialog_negative, null).show();
			break;
			
		case R.id.menu_add_black:
			builder.setTitle(R.string.dialog_title_tips).setIcon(R.drawable.ic_menu_friend_block).setMessage(R.string.chat_room_add_black_tip).setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {			
					BlackData blackData = new BlackData(mDatingData.getDeviceID(), mDatingData.getNickname(), 
							mDatingData.getPhotoPath(), "", System.currentTimeMillis());
					mOpenHelper.mBlackMethod.add(blackData);
					PeopleData peopleData = mOpenHelper.mPeopleMethod.get(mDatingData.getDeviceID());						
					if (peopleData != null) {
						// Blocking likewise removes the device from the people table before the
						// menu is rebuilt.
						mOpenHelper.mPeopleMethod.delete(peopleData.getAutoId());
					}
					childActivity().invalidateOptionsMenu();
				}
			}).setNegativeButton(R.string.dialog_negative, null).show();
			break;
			
		default:
			// Any other item, including the home button that showHomeButton enables, goes back.
			onBackPressed();
			break;
		}
		return true;
	}	

	/**
	 * Math.random() returns a value in [0, 1), so a probability of 0.4 loads an ad on about 40% of
	 * calls. Gender 0 targets female, and any other value targets male.
	 */
	private void initAd(double probability) {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		AdRequest.Builder builder = new AdRequest.Builder();
		if (mSp.getGender() == 0) {
			builder.setGender(AdRequest.GENDER_FEMALE);
		} else {
			builder.setGender(AdRequest.GENDER_MALE);			
		}
		interstitialAd.setAdListener(new AdListener() {			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad is shown as soon as it finishes loading.
				interstitialAd.show();
			}
			
		});
		// Nothing loads when the remove-ad preference is set.
		if (!mAdSp.getRemoveAd() && Math.random() <= probability) {
			interstitialAd.loadAd(builder.build());
		}
	}	
}
