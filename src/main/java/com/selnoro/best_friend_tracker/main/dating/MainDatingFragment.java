/*
 * Shows dating entries as markers on a Google map owned by the host activity, with a bottom bar of
 * buttons for finding entries and listing them. updateOpenStatus reads the stored dating setting
 * and either enables the buttons and map info windows and loads the stored JSON, or disables them
 * and loads an empty array. updateMarker parses the JSON, drops entries belonging to the own
 * device, blacklisted or friend IDs, rebuilds the list adapter and the markers, and records each
 * entry in mLocationHash under its time. Each marker's title holds that time as text, which is how
 * the info window callbacks find the entry behind a tapped marker.
 */
package com.selnoro.best_friend_tracker.main.dating;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anson.tools.CommonTime;
import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.dating.DatingInfoActivity;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.main.MainTool;
import com.selnoro.best_friend_tracker.setting.SettingActivity;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.widget.FButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles short clicks on the bar buttons and long clicks that show a hint for each icon.
 */
public class MainDatingFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Set in onAttach and used by every other method for preferences, resources, the database
	 * helper and toasts, so onAttach must run before onCreateView.
	 */
	private MainActivity mActivity;
	
	private View mRootView;
	private LinearLayout mBottomBarLayout;
	private ImageView mFindDatingIv, mAllDatingIv;
	private FButton mOpenDatingFBtn;
	
    /**
     * Stays null when the activity has no map fragment, so each map call first checks for null.
     */
    private GoogleMap mGoogleMap;
    
    /**
     * Keyed by entry time, the same value written into the marker title; two entries with equal
     * times share one key and the later one wins.
     */
    private HashMap<Long, DatingData> mLocationHash;
    /**
     * Holds the markers added by the last updateMarker call so the next call can remove them.
     */
    private ArrayList<Marker> mLocationMarkerArray;
    /**
     * Replaced at the start of every updateMarker call; init reaches updateMarker through
     * updateOpenStatus, so it is non-null once the view exists.
     */
    private ArrayList<DatingData> mDataArrayList;
	
    private DatingListAdapter mDatingListAdapter;
 	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a MainActivity.
		mActivity = (MainActivity) activity;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	mRootView = inflater.inflate(R.layout.fragment_main_dating, container, false);
    	init();
    	return mRootView;
    }
    
    private void init()
    {
    	mLocationHash = new HashMap<Long, DatingData>();
        mLocationMarkerArray = new ArrayList<Marker>();
    	
        // Searched in the activity's support fragment manager, so the map belongs to the activity
        // layout, not to this fragment's view.
        SupportMapFragment mFrag = (SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.onlineMapFragment);
 		if(mFrag != null){
 			mGoogleMap = mFrag.getMap();
 		}
 		
 		mBottomBarLayout = (LinearLayout) mRootView.findViewById(R.id.bottomBarLayout);
    	mFindDatingIv = (ImageView) mRootView.findViewById(R.id.findDatingIv);
    	mAllDatingIv = (ImageView) mRootView.findViewById(R.id.allDatingIv);
    	mOpenDatingFBtn = (FButton) mRootView.findViewById(R.id.openDatingFBtn);
    	
    	// Long-click hints stay active at all times; short clicks on the two icons are switched on
    	// and off only by updateOpenStatus.
    	mFindDatingIv.setOnLongClickListener(this);
    	mAllDatingIv.setOnLongClickListener(this);
    	mOpenDatingFBtn.setOnClickListener(this);
    	
    	updateBottomLayoutColor();
    	updateOpenStatus();
    }
    
    /** applies the current dating setting to the buttons and the map **/
    public void updateOpenStatus()
    {
    	// When enabled, centers on the own stored position without animation after loading the
    	// saved entries.
    	if(mActivity.mSp.getIsOpenDating())
    	{
    		mOpenDatingFBtn.setVisibility(View.GONE);
    		mFindDatingIv.setOnClickListener(this);
    		mAllDatingIv.setOnClickListener(this);
        	setInfoWindowAdapter();
    		setOnInfoWindowClickListener();
    		updateMarker(mActivity.mSp.getDatingJSON(), true, false, true);
    	}
    	else
    	{
    		mOpenDatingFBtn.setVisibility(View.VISIBLE);
    		mFindDatingIv.setOnClickListener(null);
    		mAllDatingIv.setOnClickListener(null);
    		if(mGoogleMap != null)
    		{
    			mGoogleMap.setInfoWindowAdapter(null);
    			mGoogleMap.setOnInfoWindowClickListener(null);
    		}
    		// An empty JSON array parses to no entries, so the map is cleared and the adapter
    		// becomes empty.
    		updateMarker("[]", false, false, true);    		
    	}
    }
    
    @Override
    public boolean onLongClick(View v) 
    {
        switch(v.getId())
        {
        	case R.id.findDatingIv:
        		mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_find_dating, SuperToast.Duration.MEDIUM, SuperToast.Icon.Dark.INFO);
        		break;
        	case R.id.allDatingIv:
        		mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_all_dating, SuperToast.Duration.MEDIUM, SuperToast.Icon.Dark.INFO);
        		break;
        }
        
        // Returning true consumes the long press so no click follows it.
        return true;
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.openDatingFBtn:
				Intent mIntent = new Intent();
				mIntent.setClass(mActivity, SettingActivity.class);
				mIntent.putExtra("APP_OPEN_DATING", true);
				mActivity.startActivityForResult(mIntent, 0);
				break;
			case R.id.findDatingIv:
				if(!CommonUtils.checkNetwork(mActivity))
				{
					mActivity.showToast(SuperToast.Type.STANDARD, R.string.dialog_error_network, SuperToast.Duration.LONG, SuperToast.Icon.Dark.EXIT);
					return;
				}
				long nowTime = System.currentTimeMillis();
				long lastDatingFindTime = mActivity.mSp.getLsatDatingFindTime();
				
				// Throttles searches to one per minute while entries are shown; for example, a
				// search 20 s after the last one gives sub = 20 and a toast with 40. With an empty
				// list the wait is skipped.
				long sub = (nowTime - lastDatingFindTime)/1000;
				if(sub < 60 && mDataArrayList.size() != 0)
				{
					String tip = mActivity.mResources.getString(R.string.main_15);
					mActivity.showToast(SuperToast.Type.STANDARD, tip.replace("%s", ""+(60 - sub)), SuperToast.Duration.SHORT);
					return;
				}
				
				DatingFilterFragment datingFilter = new DatingFilterFragment();
				datingFilter.show(getFragmentManager(), this.toString());
				
				break;
			case R.id.allDatingIv:
				if(mDataArrayList.size() == 0)
				{
					mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_no_data, SuperToast.Duration.VERY_SHORT, SuperToast.Icon.Dark.INFO);
					return;
				}
				
				// Uses the adapter built by the most recent updateMarker call.
				DatingListFragment datingList = new DatingListFragment(mDatingListAdapter);
				datingList.show(getFragmentManager(), this.toString());
				
				break;
	
			default:
				break;
		}
	}
	
	public void updateBottomLayoutColor()
	{
		// Null before init runs, so an early call from the activity does nothing.
		if(mBottomBarLayout != null)
			mBottomBarLayout.setBackgroundColor(MainTool.getStyleColor(mActivity.mSp, mActivity.mResources));
	}
 	
 	/**
 	 * moveMap decides whether the camera moves, smoothMap whether it animates, and isZoon whether
 	 * it centers on the own position or on the first entry.
 	 */
 	public void updateMarker(String result, boolean moveMap, boolean smoothMap, boolean isZoon)
	{
		Gson gson = new Gson();
		Type listType = new TypeToken<List<DatingData>>() {}.getType();
		mDataArrayList = new ArrayList<DatingData>();
		
		// Any exception during parsing, filtering or drawing ends the update without notice,
		// leaving whatever was already cleared or added.
		try
		{
			ArrayList<DatingData> list = gson.fromJson(result, listType);
			ArrayList<String> blackList = mActivity.mOpenHelper.mBlackMethod.getStringArray();//add black list ids 
			ArrayList<String> friendList = mActivity.mOpenHelper.mFriendMethod.getStringArray();
			
			// Own device and friends are added to the blacklist copy, so the map shows only
			// strangers.
			blackList.add(mActivity.mSp.getMyDeviceId()); //add my id
			for(String outId : friendList)
				blackList.add(outId); //add friend ids
			
			// The test searches the text form of the whole ID list rather than comparing IDs one
			// by one.
			for(DatingData data : list)
				if(!blackList.toString().contains(data.getDeviceID()))
					mDataArrayList.add(data);
			
			friendList.clear();
			blackList.clear();
			list.clear();
			
			// Rebuilt on every update so the list dialog always reflects the filtered entries and
			// the current own position.
			mDatingListAdapter = new DatingListAdapter(mActivity, mDataArrayList, 
		            mActivity.mSp.getMyLat(), mActivity.mSp.getMyLng());
			
			if(mGoogleMap != null)
			{
				// Markers are removed one by one, then clear removes anything else drawn on the
				// map.
				for(Marker marker : mLocationMarkerArray)
					marker.remove();
				
				mGoogleMap.clear();
				mLocationMarkerArray.clear();
				mLocationHash.clear();
				
				for(DatingData data : mDataArrayList)
				{
					MarkerOptions marker = new MarkerOptions().
							position(new LatLng(data.getLat(), data.getLng()));
					
					MainTool.setMarkerIcon(marker, data.getMarkerColor());
					
					// The title carries the time so both info window callbacks can look the entry
					// up in mLocationHash.
					Marker m = mGoogleMap.addMarker(marker.title("" + data.getTime()));
							
					mLocationMarkerArray.add(m);
					mLocationHash.put(data.getTime(), data);
				}
				
				if(moveMap)
				{
					if(isZoon)
					{
						double lat = mActivity.mSp.getMyLat();
				        double lon = mActivity.mSp.getMyLng();
				        
				        // fall back to a default location when no position is known
				        if(lat == 0 || lon == 0)
				        {
				        	lat = 40.7033127;
				        	lon = -73.979681;
				        }
				        
				        LatLng myLatLng = new LatLng(lat, lon);
				        
				        // Zoom level 10 is used for both centering cases.
				        moveMap(myLatLng, 10, smoothMap);
					}
					else
					{
						if(mDataArrayList.size() > 0)
						{
							DatingData data = mDataArrayList.get(0);
							LatLng myLatLng = new LatLng(data.getLat(), data.getLng());
							moveMap(myLatLng, 10, smoothMap);
						}
						else
							mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_no_data, SuperToast.Duration.VERY_SHORT, SuperToast.Icon.Dark.INFO);
					}
				}
			}
		} catch(Exception e){}
	}
 	
 	/**
 	 * animateCamera moves the camera gradually, moveCamera jumps to the target at once.
 	 */
 	public void moveMap(LatLng latlng, int zoom, boolean animate)
 	{
 		if(mGoogleMap != null)
 		{
 			if(animate)
 				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
			else
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
 		}
 	}
 	
 	private void setInfoWindowAdapter()
 	{
 		if(mGoogleMap != null)
 			mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
		        @Override
		        public View getInfoContents(Marker arg0) 
		        {
		            // Returning null here has no effect because getInfoWindow always supplies the
		            // complete window.
		            return null;
		        }

		        @Override
		        public View getInfoWindow(Marker marker)
		        {
					// The title must parse as a long; the entry may be null if the marker is not
					// in the map.
					DatingData data = mLocationHash.get(Long.parseLong(marker.getTitle()));
		        	
		        	View v  = mActivity.getLayoutInflater().inflate(R.layout.item_map_info_dating, null);
		        	
		        	TextView nicknameTv = (TextView) v.findViewById(R.id.nicknameTv);
		        	TextView distanceTv = (TextView) v.findViewById(R.id.distanceTv);
		        	TextView timeTv = (TextView) v.findViewById(R.id.timeTv);
		        	TextView infoTv = (TextView) v.findViewById(R.id.infoTv);
		        	LinearLayout infoLayout = (LinearLayout) v.findViewById(R.id.infoLayout);
		        	
		        	nicknameTv.setText(data.getNickname());
		        	timeTv.setText(CommonTime.getDate(data.getTime()));
		        	
		        	// An empty introduction hides the whole info row instead of showing blank
		        	// text.
		        	if(data.getIntroduction().length() > 0)
		        		infoTv.setText(data.getIntroduction());
		        	else
		        		infoLayout.setVisibility(View.GONE);
		        	
		        	// Uses the stored own position as it is, without the default location used in
		        	// updateMarker.
		        	double miles = CommonUtils.getDistance(mActivity.mSp.getMyLat(), mActivity.mSp.getMyLng(), 
		        			data.getLat(), data.getLng());
		        	
		        	// The raw double text replaces the placeholder, so the distance appears
		        	// unformatted.
		        	String howFarFrom = mActivity.mResources.getString(R.string.main_16).replace("%s", "" + miles);
		        	distanceTv.setText(howFarFrom);
		        	
		            return v;
		        }
		    });
 	}
 	
 	private void setOnInfoWindowClickListener()
 	{
 		if(mGoogleMap != null)
	 		mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		        @Override
		        public void onInfoWindowClick(Marker marker) 
		        {
		        	// find the data
		        	DatingData data = mLocationHash.get(Long.parseLong(marker.getTitle()));
		        	
		        	// Markers whose time is missing from mLocationHash open nothing.
		        	if(data != null)
		        	{
		        		Intent logIntent = new Intent(mActivity, DatingInfoActivity.class);
		        		// The entry travels as an intent extra, so DatingData must be Serializable
		        		// or Parcelable.
		        		logIntent.putExtra("KEY_DATING_DATA", data);
			        	mActivity.startActivity(logIntent);
		        	}	
		        }
		    });
 	}

}
