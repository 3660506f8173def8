/*
 * Hosts the settings screen as three fragment pages in a ViewPager, with a PagerSlidingTabStrip
 * whose indicator takes the stored style colour. It also defines the request codes, result code
 * and camera file name that FirstSettingActivity's photo flow uses. An APP_OPEN_DATING extra opens
 * the second page.
 */
package com.selnoro.best_friend_tracker.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.androidquery.AQuery;
import com.astuetz.PagerSlidingTabStrip;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.MainTool;
import com.selnoro.best_friend_tracker.setting.common.SettingCommonFragment;
import com.selnoro.best_friend_tracker.setting.dating.SettingDatingFragment;
import com.selnoro.best_friend_tracker.setting.notification.SettingNotificationFragment;

public class SettingActivity extends BaseActivity{
	/**
	 * Request codes 101 for the gallery and 100 for the camera tell the two photo sources apart in
	 * onActivityResult.
	 */
	public static final int REQUEST_IMAGE_FILE = 101;
	public static final int REQUEST_CAMERA = 100;
	/**
	 * The value 1 differs from Activity.RESULT_OK (-1), so a caller can tell the crop screen's
	 * answer from a camera or gallery one.
	 */
	public static final int RESULT_UPDATE_PHOTO = 1;
	/**
	 * File name under MyTools.MY_APP_SD_PATH that the camera writes to and the crop screen reads
	 * back.
	 */
	public static final String LOCAL_CAMERA_NAME = "camera.jpg";
	
	private SettingCommonFragment mSettingCommonFragment;
	public SettingDatingFragment mSettingDatingFragment;
	private SettingNotificationFragment mSettingNotificationFragment;
	private ViewPager mViewPager;
	private SettingPagerAdapter mSettingPagerAdapter;
	private PagerSlidingTabStrip mTabs;
	public AQuery mAQuery;
	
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
		setContentView(R.layout.activity_setting);
		init();
	}
	
	/**
	 * Changes only the indicator colour of the strip set up in init.
	 */
	public void updateTabsColor(int color){
		mTabs.setIndicatorColor(color);
	}

	/** Initial widget */
	private void init(){
		mAQuery = new AQuery(childActivity());
		
		//Tabs part
		mSettingCommonFragment = new SettingCommonFragment();
		mSettingDatingFragment = new SettingDatingFragment();
		mSettingNotificationFragment = new SettingNotificationFragment();
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		mTabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		mSettingPagerAdapter = new SettingPagerAdapter(getFragmentManager(), mResources
				, mSettingCommonFragment, mSettingDatingFragment, mSettingNotificationFragment);
		mViewPager.setAdapter(mSettingPagerAdapter);
		mTabs.setIndicatorColor(MainTool.getStyleColor(mSp, mResources));
		// Linked after the pager has its adapter, because the strip builds its tabs from the
		// pager's pages.
		mTabs.setViewPager(mViewPager);
		// Only the presence of the extra counts; its value is never read.
		if(getIntent().hasExtra("APP_OPEN_DATING")){
			mViewPager.setCurrentItem(1);
		}
	}
}
