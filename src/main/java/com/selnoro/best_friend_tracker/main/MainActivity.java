/*
 * Runs the main screen: a two-page pager holding a friends-map fragment and a dating fragment,
 * with tabs, a locked side drawer and an options menu. onCreate does the full setup (init,
 * instruction dialog, ad, ID check, rate prompt, overdue location send) only when first setting is
 * done and a usable photo path is stored. Otherwise it starts the intro activity, and the setup
 * chain returns through onActivityResult with RESULT_FIRST_SITTING_IS_FINISH, which runs init
 * then. A receiver registered in init reacts to map-update broadcasts by toasting about a friend
 * or refreshing the user's own marker. Flags and timestamps shared with other screens live in mSp.
 */
package com.selnoro.best_friend_tracker.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.anson.tools.CommonUtils;
import com.astuetz.PagerSlidingTabStrip;
import com.selnoro.best_friend_tracker.BaseFragmentActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomSelectListActivity;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.intro.IntroActivity;
import com.selnoro.best_friend_tracker.main.dating.MainDatingFragment;
import com.selnoro.best_friend_tracker.main.friend.MainFriendsFragment;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;
import com.selnoro.best_friend_tracker.push.GcmTask;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.send.CheckIdTask;
import com.selnoro.best_friend_tracker.send.GcmPostTask;
import com.selnoro.best_friend_tracker.setting.FirstSettingActivity;
import com.selnoro.best_friend_tracker.setting.SettingActivity;
import com.selnoro.best_friend_tracker.tool.MyAdSharedPreferences;
import com.selnoro.best_friend_tracker.tool.MyTools;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity{
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	/**
	 * Created in init, so it stays null until full setup or first setting has finished.
	 */
	public MainFriendsFragment mMainFriendsFragment;
	public MainDatingFragment mMainDatingFragment;
	// Waits for the first location fix after the first setting; its request ends in onDestroy.
	private FirstRegisterDeviceIdTask mFirstRegisterDeviceIdTask;
	public AQuery mAQuery;

	//Ad
	private MyAdSharedPreferences mAdSp;
	/**
	 * Ad unit given to the interstitial in initAd.
	 */
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Created only in initAd, which onCreate calls only on the full-setup path.
	 */
	private InterstitialAd interstitialAd;

	//Drawlayout
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer child that closeDrawer is given after every drawer item click.
	 */
	private FrameLayout mInnerLayout;

	//Nearby Broadcast Receiver Action
	public static final String ACTION_NEARBY = "com.selnoro.best_friend_tracker.nearby";

	//Map Update Action
	public static final String ACTION_MAP_UPDATE = "com.selnoro.best_friend_tracker.main_map_update";

	//for go to map and update result code
	public static final int RESULT_UPDATE_MAP = 2, RESULT_UPDATE_STYLE = 3, RESULT_UPDATE_DATING = 4,RESULT_OPEN_FIRST=5;

	//for first setting activity return
	public static final int RESULT_FIRST_SITTING_IS_FINISH = 6;

	//for display or go to map
	protected BroadcastReceiver mUpdateReceiver = new BroadcastReceiver(){
		// Only ACTION_MAP_UPDATE is in the filter set up in init, so this runs only after init has
		// registered it.
		@Override
	    public void onReceive(Context context, Intent intent) {
			long nowTime = System.currentTimeMillis();
			long lastToastTime = mSp.getLastMainMapToastTime();
			// Whole seconds since the last location toast, using the time stored in mSp.
			long sub = (nowTime - lastToastTime) / 1000;

			//check action and check if need to delay toast
	        if(intent.getAction().equals(ACTION_MAP_UPDATE) && sub >= 3){
	        	// The sender must put a LocationData under this key, because the cast and the
	        	// getDeviceID calls below depend on it.
	        	LocationData locationData = (LocationData)intent.getSerializableExtra("KEY_LOCATION_DATA");
	        	// Sound and toast only while the activity is started (onStart sets OnMap true,
	        	// onStop sets it false) and only when the update comes from another device.
	        	if(mSp.getOnMap() && !locationData.getDeviceID().equals(mSp.getMyDeviceId())){
	        		//if not is my device and now on map, start toast
	        		//sound setup
	        		Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.check_message);
					Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
					ringtone.play();
					showLocationToast(locationData);
					// The timestamp is stored only when a toast was shown, so updates from the
					// user's own device never restart the throttle.
					mSp.setLastMainMapToastTime(nowTime);
	        	}
	        	// The user's own location: refresh the fragment's timer text and markers, with
	        	// false here where onActivityResult passes true.
	        	if(locationData.getDeviceID().equals(mSp.getMyDeviceId())){
	        		//else is my device, updateMarker
	        		mMainFriendsFragment.setUpdateTimerContent();
	        		mMainFriendsFragment.updateMarker(false);
	        	}
	        }
	    }
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the branch, so mDrawerToggle exists for onPostCreate and
        // onConfigurationChanged even on the intro path.
        setMainActionBar();
        checkFileDir();
        // Cleared again at the end of onDestroy.
        mSp.setOnApplication(true);

        String photoPath = mSp.getPhotoPath();

        // Full setup needs the first-setting flag plus a photo path that is non-empty and differs
        // from the one fixed URL compared here. Any other state sends the user to the intro flow.
        if(mSp.getIsFirstSetting()==true && (photoPath.length() != 0 && !photoPath.equals("https://storage.example/photo/1437549148391.jpg"))){
        	//if is done setting, to initialize things.
        	init();
        	// Once per version: the dialog stores the version name it shows.
        	if(!mSp.getVersionName().equals(CommonUtils.getVersionName(this)))
        		new InstructionFragment().show(getFragmentManager(), "instruction");
			// A probability of .5 means an ad is loaded, and then shown, on about half of the full
			// launches.
			initAd(.5);
			checkMyId();
			// Counts this launch; only full-setup launches are counted.
			rateCheck();
			checkLastUpdate();
        } else {
        	//if not set, go intro activity
        	setting();
        }
    }

	@Override
    protected void onStart() {
    	// Read by mUpdateReceiver to decide whether to play the sound and show the toast.
    	mSp.setOnMap(true);
    	// Retried on every start until a device ID has been stored.
    	registrationGcmToken();
    	super.onStart();
    }

    @Override
    protected void onStop() {
    	mSp.setOnMap(false);
    	super.onStop();
    }

    /* release all things */
    @Override
	protected void onDestroy() {
    	// The first-register task is passed as the location listener, so its updates stop with the
    	// activity.
    	if(mFirstRegisterDeviceIdTask != null){
    		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mFirstRegisterDeviceIdTask);
    	}
    	//init() may not have run yet (intro still pending)
    	if(mViewPager != null){
	    	// Registered only in init, so it is unregistered under the same mViewPager guard.
	    	unregisterReceiver(mUpdateReceiver);
	    	// Cancels and drops the friends fragment's update timer so it stops when the activity
	    	// goes away.
	    	if(mMainFriendsFragment.mUpdateTimer != null){
				mMainFriendsFragment.mUpdateTimer.cancel();
				mMainFriendsFragment.mUpdateTimer = null;
			}
	    	// Saved page index that init restores with setCurrentItem on the next launch.
	    	mSp.setMainFragmentIndex(mViewPager.getCurrentItem());
    	}
    	mSp.setOnApplication(false);
		super.onDestroy();
	}

    /* create SD card directory if missing */
    private void checkFileDir() {
		File destDir = new File(MyTools.MY_APP_SD_PATH);

		if (!destDir.exists())
			destDir.mkdirs();
	}

    /* start GcmTask to get registration ID */
	private void registrationGcmToken(){
		// An empty stored device ID is the only trigger for a GcmTask.
		if(mSp.getMyDeviceId().length() == 0)
			new GcmTask(this,mSp).execute();
	}

	/* initialize things */
    private void init() {
    	mAdSp = new MyAdSharedPreferences(childActivity());
		mAQuery = new AQuery(childActivity());
		mMainFriendsFragment = new MainFriendsFragment();
		mMainDatingFragment = new MainDatingFragment();
		// The adapter gets the two fragment instances made just above, so the fields and the pager
		// pages are the same objects.
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(getFragmentManager(), mResources,mMainFriendsFragment,mMainDatingFragment);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(pagerAdapter);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Indicator color comes from the stored style; onActivityResult updates it again when the
		// style changes.
		mTabs.setIndicatorColor(MainTool.getStyleColor(mSp, mResources));
		mTabs.setViewPager(mViewPager);
		// Reopens the page saved in onDestroy.
		mViewPager.setCurrentItem(mSp.getMainFragmentIndex());
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MAP_UPDATE);
		// From here on, onDestroy must unregister it, which it does whenever mViewPager is set.
		registerReceiver(mUpdateReceiver, filter);
    }

    /* set up actionbar and drawerlayout */
    private void setMainActionBar(){
    	mDrawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
    	mInnerLayout = (FrameLayout)findViewById(R.id.innerLayout);

    	// Both open and close rebuild the options menu through invalidateOptionsMenu.
    	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer_black,R.string.main_08,R.string.main_09){
    		@Override
    	    public void onDrawerClosed(View view) {
    	        invalidateOptionsMenu();
    	    }

    	    @Override
    	    public void onDrawerOpened(View drawerView) {
    	        invalidateOptionsMenu();
    	    }
    	};

    	mDrawerToggle.syncState();
    	// Locked closed, so swiping can't open the drawer; the home button, forwarded to the
    	// toggle in onOptionsItemSelected, still can.
    	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    	mDrawerLayout.setDrawerListener(mDrawerToggle);
    	mDrawerListView = (ListView)findViewById(R.id.drawerListView);
    	mDrawerListView.setAdapter(new DrawerAdapter(childActivity()));
    	mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Friend count is read fresh on each click, so the push dialog always reflects the
				// current friend list.
				int friendCount = mOpenHelper.mFriendMethod.getCount();

				switch(position){
				case 0:
					//Push Feature
					if(friendCount > 0){
						AlertDialog.Builder builder = new AlertDialog.Builder(childActivity());
						final EditText editText = new EditText(childActivity());
						// The count fills "%s" in the title; for example, 3 friends puts "3"
						// there.
						String title = mResources.getString(R.string.main_100).replace("%s", "" + friendCount);
						builder.setIcon(R.drawable.icon)
								.setTitle(title)
								.setView(editText)
								.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String message = editText.getText().toString();
										// An empty message closes the dialog without sending
										// anything.
										if(message.length() > 0){
											// The payload comes from getPushMessage, addressed to
											// every stored friend's device ID.
											new GcmPostTask().execute(getPushMessage(message));
											showToast(SuperToast.Type.STANDARD,R.string.main_101,SuperToast.Duration.MEDIUM);
										}
									}
								})
								.setNegativeButton(R.string.dialog_negative,null).show();
					} else {
						showToast(SuperToast.Type.STANDARD,R.string.main_25,SuperToast.Duration.MEDIUM);
					}
					break;
				case 1:
					//Introduce
					intent = new Intent(childActivity(),IntroActivity.class);
					startActivity(intent);
					break;
				case 2:
					//Rate app
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selnoro.best_friend_tracker")));
					break;
				case 3:
					//Other apps
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
					break;
				default:
					break;
				}
				// Runs for every position, including unknown ones.
				mDrawerLayout.closeDrawer(mInnerLayout);
			}
		});
    }

    /* check user is rate our app or not */
    private void rateCheck(){
    	// Counter grows by one per full launch and the dialog appears only when it reaches exactly
    	// 5. "No" resets it to 0, so the prompt returns after five more launches. "Yes" leaves it
    	// at 5, so later launches go to 6, 7 and so on and never match again.
    	int openAppCount = mSp.getOpenAppCount();
    	mSp.setOpenAppCount(openAppCount + 1);
    	if(mSp.getOpenAppCount() == 5){
    		new AlertDialog.Builder(this)
		        .setIcon(R.drawable.icon)
		        .setTitle(R.string.dialog_title_tips)
		        .setMessage(R.string.main_24)
		        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selnoro.best_friend_tracker")));
		    		}
		    	})
		    	.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSp.setOpenAppCount(0);
						dialog.cancel();
					}
				})
		    	.setCancelable(false)
		        .show();
    	}
    }

    /* send location now if the share interval has already passed since the last send */
    private void checkLastUpdate(){
    	// A stored send time of 0 skips the check entirely.
    	if(mSp.getLsatSendTime()!=0){
    		int shareTime = 0;
    		long nowTime,lastSendTime;
    		int sub;
    		// Maps the share item to seconds: 1→30, 2→120, 3→300, 4→900, 5→1800, 6→3600, 7→21600,
    		// 8→86400. Any other item leaves 0, which blocks the send below.
    		switch(mSp.getShareTimeItem()){
        	case 1:
        		shareTime = 30;
        		break;
        	case 2:
        		shareTime = 120;
        		break;
        	case 3:
        		shareTime = 300;
        		break;
        	case 4:
        		shareTime = 900;
        		break;
        	case 5:
        		shareTime = 1800;
        		break;
        	case 6:
        		shareTime = 3600;
        		break;
        	case 7:
        		shareTime = 21600;
        		break;
        	case 8:
        		shareTime = 86400;
        		break;
        	}

    		nowTime = System.currentTimeMillis();
    		lastSendTime = mSp.getLsatSendTime();
    		// For example, a last send 400,000 ms ago gives sub 400. Item 3 (300 s) then sends
    		// now, while item 4 (900 s) waits.
    		sub = (int)((nowTime - lastSendTime)/1000);

    		if(shareTime != 0 && sub>=20 &&sub >=  shareTime){
    			AlarmReceiver.sendLocation(childActivity());
    		}
    	}
    }

    /* check the stored device ID when network is available */
    private void checkMyId(){
    	// Requires both a stored device ID and an available network.
    	if(mSp.getMyDeviceId().length() != 0 && CommonUtils.checkNetwork(childActivity()))
    		new CheckIdTask(childActivity(),mSp).execute();
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncs the drawer indicator with the drawer's restored state once the view hierarchy is
		// in place.
		mDrawerToggle.syncState();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Every branch returns true. Unknown items, including the home button, go to the drawer
		// toggle, which opens or closes the drawer.
		switch(item.getItemId()){
		case R.id.menu_chat:
			intent = new Intent(childActivity(),ChatRoomSelectListActivity.class);
			// Tells the chat list which pager page was showing.
			intent.putExtra("KEY_NOW_PAGER_POSITION", mViewPager.getCurrentItem());
			startActivity(intent);
			break;
		case R.id.menu_friend_manager:
			intent = new Intent(childActivity(),ManagerActivity.class);
			intent.putExtra("KEY_NOW_PAGER_POSITION", mViewPager.getCurrentItem());
			// Manager and settings use request code 0; their replies are handled by result code in
			// onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.menu_settings:
			intent = new Intent(childActivity(),SettingActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			mDrawerToggle.onOptionsItemSelected(item);
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is examined, because every child here is started with request code
		// 0.
		switch(resultCode){
		case RESULT_UPDATE_MAP:
			mMainFriendsFragment.updateMarker(true);
			break;
		case RESULT_UPDATE_STYLE:
			int color = MainTool.getStyleColor(mSp, mResources);
			setActionBarColor(color);
			mTabs.setIndicatorColor(color);
			mMainFriendsFragment.updateBottomLayoutColor();
			mMainDatingFragment.updateBottomLayoutColor();
			break;
		case RESULT_UPDATE_DATING:
			mMainDatingFragment.updateOpenStatus();
			break;
		case RESULT_OPEN_FIRST:
			// Opens first setting, whose RESULT_FIRST_SITTING_IS_FINISH reply arrives back in this
			// method.
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, FirstSettingActivity.class);
			startActivityForResult(intent, 0);
			break;
		case RESULT_FIRST_SITTING_IS_FINISH:
			// This is where init runs when onCreate took the intro path; it creates mTabs and the
			// fragments used in the next lines.
			init();
			checkMyId();
			int c = MainTool.getStyleColor(mSp, mResources);
			setActionBarColor(c);
			mTabs.setIndicatorColor(c);
			mMainFriendsFragment.updateBottomLayoutColor();
			mMainDatingFragment.updateBottomLayoutColor();
			// Opens the dating page when dating has been turned on.
			if(mSp.getIsOpenDating())
				mViewPager.setCurrentItem(1);
			// Kept in a field so onDestroy can remove its location updates.
			mFirstRegisterDeviceIdTask = new FirstRegisterDeviceIdTask(this);
			mFirstRegisterDeviceIdTask.execute();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* switch to intro activity */
	private void setting(){
		Intent intent = new Intent();
    	intent.setClass(childActivity(), IntroActivity.class);
    	// Started for a result so that replies from the intro chain reach onActivityResult.
    	startActivityForResult(intent, 0);
    }

	/* show Nearby Friend toast */
    public void showLocationToast(final LocationData locationData) {
    	String toastText = mResources.getString(R.string.main_toast_check_location);
		SuperActivityToast superActivityToast = new SuperActivityToast(
				childActivity(), SuperToast.Type.BUTTON);
		superActivityToast.setAnimations(SuperToast.Animations.FLYIN);
		superActivityToast.setBackground(SuperToast.Background.BLACK);
		// Replaces the literal token "%%s%q" in the resource text with the sender's nickname.
		superActivityToast.setText(toastText.replace("%%s%q", locationData.getNickname()));
		superActivityToast.setButtonIcon(android.R.drawable.ic_menu_mylocation);
		superActivityToast.setButtonText(mResources
				.getString(R.string.main_toast_button_text));
		superActivityToast.setDuration(SuperToast.Duration.EXTRA_LONG);
		// The click wrapper is tagged with MainActivity's class string.
		superActivityToast.setOnClickWrapper(new OnClickWrapper(
				MainActivity.class.toString(),
				new SuperToast.OnClickListener() {

					@Override
					public void onClick(View view, Parcelable token) {
						// Button click: refresh the markers, switch to the friends page, then call
						// moveMap with the sender's coordinates, 16 and true.
						mMainFriendsFragment.updateMarker(false);
						LatLng latLng = new LatLng(locationData.getLat(),locationData.getLng());
						mViewPager.setCurrentItem(0);
						mMainFriendsFragment.moveMap(latLng, 16, true);
					}
				}));
		superActivityToast.show();
	}

    /* display toast */
	public void showToast(SuperToast.Type superToastType,int resId,int time){
		String showText = mResources.getString(resId);
        SuperActivityToast superActivityToast = new SuperActivityToast(childActivity(),superToastType);
        superActivityToast.setAnimations(SuperToast.Animations.SCALE);
        superActivityToast.setText(showText);
        superActivityToast.setBackground(SuperToast.Background.GRAY);
        superActivityToast.setDuration(time);
        superActivityToast.show();
	}

	public void showToast(SuperToast.Type superToastType,String showText,int time){
		SuperActivityToast superActivityToast = new SuperActivityToast(
				childActivity(), superToastType);
		superActivityToast.setAnimations(SuperToast.Animations.SCALE);
		superActivityToast.setText(showText);
		superActivityToast.setBackground(SuperToast.Background.GRAY);
		superActivityToast.setDuration(time);
		superActivityToast.show();
	}

	public void showToast(SuperToast.Type superToastType, int resId,
			int time, int icon) {
		String showText = mResources.getString(resId);
		SuperActivityToast superActivityToast = new SuperActivityToast(
				childActivity(), superToastType);
		superActivityToast.setAnimations(SuperToast.Animations.SCALE);
		superActivityToast.setText(showText);
		superActivityToast.setBackground(SuperToast.Background.GRAY);
		superActivityToast.setDuration(time);
		// The icon is placed to the left of the text.
		superActivityToast.setIcon(icon, SuperToast.IconPosition.LEFT);
		superActivityToast.show();

	}

	/* get json string for drawerlayout share button */
    private String getPushMessage(String message){
		JSONObject jObj = new JSONObject();
		JSONArray idsArray = new JSONArray();
		ArrayList<FriendData> friendDataArrayList = mOpenHelper.mFriendMethod.getArray();

		// An empty friend list gives an empty ids array; the drawer only calls this when
		// friendCount is above 0.
		for(FriendData data : friendDataArrayList){
			idsArray.put(data.getDeviceID());
		}

		JSONObject jObjData = new JSONObject();
		try {
			jObjData.put("type", "type_message");
			jObjData.put("time", System.currentTimeMillis());
			jObjData.put("deviceID", mSp.getMyDeviceId());
			jObjData.put("oldToken", mSp.getOldToken());
			jObjData.put("notificationID", mSp.getMessageNotificationID());
			jObjData.put("message", message);
			jObjData.put("name", mSp.getNickname());
			jObjData.put("photoPath", mSp.getPhotoPath());
			jObj.put("registration_ids", idsArray);
			jObj.put("data", jObjData);
		} catch (JSONException e) {
		}

		return jObj.toString();
	}

    @Override
	public Activity childActivity() {
		return this;
	}

	@Override
	public boolean showHomeButton() {
		return true;
	}

	/* show ad depend on probability */
	public void showAd(double probability){
		// Math.random gives a value in [0, 1), so 1 always shows and 0.5 shows on about half the
		// calls.
		if (Math.random() <= probability) {
			interstitialAd.show();
		}
	}

	/* initialize ad depend on probability */
    private void initAd(double probability){
    	// Ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		AdRequest.Builder builder = new AdRequest.Builder();
		// Gender 0 targets female; any other stored value targets male.
		if (mSp.getGender() == 0)
			builder.setGender(AdRequest.GENDER_FEMALE);
		else
			builder.setGender(AdRequest.GENDER_MALE);
		// The listener shows the ad as soon as it loads, so loading it amounts to displaying it.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// show ad immediately
				interstitialAd.show();
			}
		});
		// Skipped entirely when the ad-removal flag is set. Otherwise the load happens with the
		// given probability, for example 0.5 from onCreate.
		if(mAdSp.getRemoveAd() == false){
			if (Math.random() <= probability) {
				// load ad
				interstitialAd.loadAd(builder.build());
			}
		}
	}
}
