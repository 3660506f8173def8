/*
 * Shows the user's and each friend's recent locations on a Google map, with a toolbar for moving
 * the camera, requesting friends' locations, sending your own, clearing history and choosing the
 * map type. onAttach keeps the host MainActivity, which gives access to preferences (mSp), the
 * database helper (mOpenHelper), resources and toasts. onCreateView runs init first, then starts
 * the send countdown, installs the info-window callbacks and force-draws the markers. updateMarker
 * rebuilds every marker from the database and keys each one by its location time, which the
 * info-window callbacks read back from the marker title. The countdown is rebuilt in onStart and
 * cancelled in onStop, and the find and send actions are each limited to once every 30 seconds
 * using timestamps kept in preferences.
 */
package com.selnoro.best_friend_tracker.main.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.chat_room.ChatRoomActivity;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.main.MainTool;
import com.selnoro.best_friend_tracker.send.AlarmReceiver;
import com.selnoro.best_friend_tracker.send.GcmPostTask;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFriendsFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Set in onAttach and used by almost every method, so the fragment must be attached before
	 * onCreateView runs.
	 */
	private MainActivity mActivity;

	/**
	 * Stays null when the map fragment is not found or getMap returns null; each map method checks
	 * for null and does nothing in that case.
	 */
	private GoogleMap mGoogleMap;
	private TextView mUpdateTimerTv;
	/**
	 * Holds the one running countdown. Every path that replaces or stops it cancels it and sets it
	 * to null first, so two timers never write to mUpdateTimerTv at once.
	 */
	public CountDownTimer mUpdateTimer;

	private ImageView mGoMyPlacesIv;
	private ImageView mFindIv;
	private ImageView mUpdateMyPlacesIv;
	private ImageView mClearIv;
	private ImageView mMapTypeIv;
	private ImageView mAllFriendsIv;
	private ListView mAllFriendsListView;
	private LinearLayout mBottomBarLin;

	/**
	 * Markers added by the last redraw, kept so the next redraw can remove them.
	 */
	private ArrayList<Marker> mLocationMarkerArray;
	/**
	 * Maps a location time to its LocationData. Each marker's title is that time as a decimal
	 * string, so the info-window callbacks parse the title and look it up here. Two locations with
	 * the same time share one entry, and the one put last wins. The field is null until
	 * updateMarker has drawn with a map.
	 */
	private HashMap<Long, LocationData> mLocationHash;
	/**
	 * Number of location rows at the last redraw. Without force, updateMarker redraws only when
	 * the current count differs from this value.
	 */
	private int mLocationCount = 0;
	/**
	 * True while the friends list is hidden. It is toggled by the allFriendsIv button and set back
	 * to true when a list item is picked.
	 */
	private boolean mAllFriendsListViewIsHide = true;
	private Animation mAllFriendsListShowAnimation;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity; any other activity throws
		// ClassCastException here.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_friends,
				container, false);
		// init has to run first: it sets mUpdateTimerTv, which setUpdateTimerContent writes, and
		// mGoogleMap, which the next three calls need. Forcing updateMarker draws even when the
		// location count equals the initial mLocationCount of 0.
		init(rootView);
		setUpdateTimerContent();
		setInfoWindowAdapter();
		setOnInfoWindowClickListener();
		updateMarker(true);
		return rootView;
	}

	/**
	 * Can be called before the view exists; until then mBottomBarLin is null and nothing changes.
	 */
	public void updateBottomLayoutColor() {
		if (mBottomBarLin != null)
			mBottomBarLin.setBackgroundColor(MainTool.getStyleColor(
					mActivity.mSp, mActivity.mResources));
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.goMyPlacesIv:
			final LocationData myLocationData = mActivity.mOpenHelper.mLocationMethod
					.getMyLast();
			if (myLocationData == null) {
				mActivity.showToast(SuperToast.Type.STANDARD,
						R.string.main_toast_go_my_places_error, SuperToast.Duration.SHORT,
						SuperToast.Icon.Dark.EDIT);
			} else {
				final LatLng latLng = new LatLng(myLocationData.getLat(),
						myLocationData.getLng());
				// Zoom 16 with animation, closer than the zoom of 14 that init uses without
				// animation.
				moveMap(latLng, 16, true);
			}
			break;
		case R.id.allFriendsIv:
			// Showing sets the list visible and plays the show animation. Hiding sets it GONE at
			// once, with no animation.
			if (mAllFriendsListViewIsHide) {
				mAllFriendsListView.setVisibility(android.view.View.VISIBLE);
				mAllFriendsListView
						.startAnimation(mAllFriendsListShowAnimation);
				mAllFriendsListViewIsHide = false;
			} else {
				mAllFriendsListView.setVisibility(android.view.View.GONE);
				mAllFriendsListViewIsHide = true;
			}
			break;
		case R.id.findIv:
			find();
			break;
		case R.id.updateMyPlacesIv:
			updateMyPlaces();
			break;
		case R.id.clearIv:
			clear();
			break;
		case R.id.mapTypeIv:
			mapType();
			break;
		}
	}

	@Override
	public boolean onLongClick(final View view) {
		// Shows a hint toast for the pressed button. The method always returns true, which
		// consumes the long press so no click follows. goMyPlacesIv has no long-click listener, so
		// it has no case here.
		switch (view.getId()) {
		case R.id.allFriendsIv:
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_all_friends,
					SuperToast.Duration.MEDIUM, SuperToast.Icon.Dark.INFO);
			break;
		case R.id.findIv:
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_find, SuperToast.Duration.MEDIUM,
					SuperToast.Icon.Dark.INFO);
			break;
		case R.id.updateMyPlacesIv:
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_my_places,
					SuperToast.Duration.MEDIUM, SuperToast.Icon.Dark.INFO);
			break;
		case R.id.clearIv:
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_clear, SuperToast.Duration.MEDIUM,
					SuperToast.Icon.Dark.INFO);
			break;
		case R.id.mapTypeIv:
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_toast_map_type,
					SuperToast.Duration.MEDIUM, SuperToast.Icon.Dark.INFO);
			break;
		}
		return true;
	}

	private void init(View rootView) {
		// The map fragment is looked up through the activity's support fragment manager, not
		// inside rootView.
		final SupportMapFragment mapFragment = (SupportMapFragment) mActivity
				.getSupportFragmentManager().findFragmentById(
						R.id.myFriendsMapFragment);
		if (mapFragment != null)
			mGoogleMap = mapFragment.getMap();

		// Restores the map type that mapType() saved in preferences.
		if (mGoogleMap != null)
			mGoogleMap.setMapType(mActivity.mSp.getMapType());
		// init map
		final double myLat = mActivity.mSp.getMyLat();
		final double myLng = mActivity.mSp.getMyLng();
		final LocationData lastLocationData = mActivity.mOpenHelper.mLocationMethod
				.getFriendsLast();
		// The camera start point is chosen in this order: the friends' last known location, then
		// the stored own coordinates, and otherwise a request to send the own location with no
		// camera move. A stored latitude or longitude of exactly 0.0 counts as unset, so for
		// example (25.0, 0.0) falls through to the send request.
		if (lastLocationData != null) {
			final LatLng latLng = new LatLng(lastLocationData.getLat(),
					lastLocationData.getLng());
			moveMap(latLng, 14, false);
		} else if (myLat != 0.0 && myLng != 0.0) {
			final LatLng latLng = new LatLng(myLat, myLng);
			moveMap(latLng, 14, false);
		} else {
			AlarmReceiver.sendLocation(mActivity);
		}
		mUpdateTimerTv = (TextView) rootView.findViewById(R.id.updateTimerTv);
		mGoMyPlacesIv = (ImageView) rootView.findViewById(R.id.goMyPlacesIv);
		mFindIv = (ImageView) rootView.findViewById(R.id.findIv);
		mUpdateMyPlacesIv = (ImageView) rootView
				.findViewById(R.id.updateMyPlacesIv);
		mMapTypeIv = (ImageView) rootView.findViewById(R.id.mapTypeIv);
		mClearIv = (ImageView) rootView.findViewById(R.id.clearIv);
		mAllFriendsIv = (ImageView) rootView.findViewById(R.id.allFriendsIv);
		mAllFriendsListView = (ListView) rootView
				.findViewById(R.id.allFriendsListView);
		// set Animations
		mAllFriendsListShowAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.show);
		mAllFriendsListView.setAnimation(mAllFriendsListShowAnimation);
		// init ListView
		final ArrayList<FriendData> friendArray = mActivity.mOpenHelper.mFriendMethod
				.getArray();
		// The adapter gets the friends list as it is at this moment.
		mAllFriendsListView.setAdapter(new AllFriendsAdapter(mActivity,
				friendArray));
		mAllFriendsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a friend redraws markers only if the location count changed,
						// then animates to that friend's last location at zoom 16, or shows a
						// toast when none is stored. Either way the list is hidden.
						final FriendData friendData = (FriendData) parent
								.getAdapter().getItem(position);
						final LocationData lastLocationData = mActivity.mOpenHelper.mLocationMethod
								.getLastForId(friendData.getDeviceID());
						if (lastLocationData != null) {
							// go friend
							updateMarker(false);
							final LatLng latLng = new LatLng(
									lastLocationData.getLat(),
									lastLocationData.getLng());
							moveMap(latLng, 16, true);
						} else
							mActivity.showToast(SuperToast.Type.STANDARD,
									R.string.main_toast_cannot_find, SuperToast.Duration.VERY_SHORT,
									SuperToast.Icon.Dark.EXIT);
						mAllFriendsListView.setVisibility(android.view.View.GONE);
						mAllFriendsListViewIsHide = true;
					}
				});

		mBottomBarLin = (LinearLayout) rootView
				.findViewById(R.id.bottomBarLin);
		updateBottomLayoutColor();

		// goMyPlacesIv gets a click listener only, matching onLongClick.
		mGoMyPlacesIv.setOnClickListener(this);
		mFindIv.setOnClickListener(this);
		mUpdateMyPlacesIv.setOnClickListener(this);
		mMapTypeIv.setOnClickListener(this);
		mClearIv.setOnClickListener(this);
		mAllFriendsIv.setOnClickListener(this);
		mFindIv.setOnLongClickListener(this);
		mUpdateMyPlacesIv.setOnLongClickListener(this);
		mMapTypeIv.setOnLongClickListener(this);
		mClearIv.setOnLongClickListener(this);
		mAllFriendsIv.setOnLongClickListener(this);
	}

	private void setInfoWindowAdapter() {
		if (mGoogleMap != null) {
			// getInfoWindow returns a full custom view for every marker, so the Maps API never
			// asks getInfoContents. The distance is measured from the own coordinates stored in
			// preferences, not from the marker's own list.
			mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(final Marker marker) {
					// Every marker added by updateMarker has a numeric time title, so parseLong
					// succeeds for those markers.
					final LocationData data = mLocationHash.get(Long
							.parseLong(marker.getTitle()));
					View infoView = mActivity.getLayoutInflater().inflate(
							R.layout.item_map_info_friends, null);
					final TextView nicknameTv = (TextView) infoView
							.findViewById(R.id.nicknameTv);
					final TextView distanceTv = (TextView) infoView
							.findViewById(R.id.distanceTv);
					final RelativeTimeTextView timeRTv = (RelativeTimeTextView) infoView
							.findViewById(R.id.timeRTv);

					nicknameTv.setText(data.getNickname());
					timeRTv.setReferenceTime(data.getTime());
					final double d = CommonUtils.getDistance(
							mActivity.mSp.getMyLat(), mActivity.mSp.getMyLng(),
							data.getLat(), data.getLng());
					String distance = mActivity.mResources
							.getString(R.string.main_16);
					// Puts the raw double into the resource text by replacing each literal "%s",
					// with no rounding.
					distance = distance.replace("%s", "" + d);
					distanceTv.setText(distance);

					return infoView;
				}

				@Override
				public View getInfoContents(Marker arg0) {
					return null;
				}
			});
		}
	}

	private void setOnInfoWindowClickListener() {
		// The listener is installed only if at least one friend exists when the view is created.
		// Tapping a friend's info window opens ChatRoomActivity for that device; tapping the
		// user's own location does nothing.
		if (mActivity.mOpenHelper.mFriendMethod.getCount() > 0
				&& mGoogleMap != null) {
			mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					final LocationData data = mLocationHash.get(Long
							.parseLong(marker.getTitle()));
					if (!data.getIsMy()) {
						final Intent intent = new Intent(mActivity,
								ChatRoomActivity.class);
						intent.putExtra("KEY_DEVICE_ID", data.getDeviceID());
						mActivity.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds all markers and paths from the database when forced or when the location row count
	 * changed. The max-items preference maps 0→1, 1→5, 2→10 and 3→15 points per person, and any
	 * other value keeps 1. In each list returned for a person, every entry except the last gets a
	 * small point icon and the last gets the person's marker icon; the user's own last entry keeps
	 * the default marker. With showPath on, consecutive entries are joined by 2-pixel segments,
	 * black for friends and red for the user. Example: max 5 and a friend with 3 rows gives 2
	 * point markers, 1 friend marker and 2 black segments.
	 */
	public void updateMarker(boolean isForce) {
		final int locationCount = mActivity.mOpenHelper.mLocationMethod
				.getCount();
		if (mGoogleMap != null) {
			if (isForce || locationCount != mLocationCount) {
				mLocationCount = locationCount;
				// draw
				if (mLocationMarkerArray != null) {
					for (Marker marker : mLocationMarkerArray) {
						marker.remove();
					}
					mGoogleMap.clear();
				}
				// New containers are created for each redraw, so stale time keys from earlier
				// draws cannot resolve.
				mLocationHash = new HashMap<Long, LocationData>();
				mLocationMarkerArray = new ArrayList<Marker>();
				final boolean showPath = mActivity.mSp.getShowPath();
				int max = 1;
				switch (mActivity.mSp.getMaxLocationItem()) {
				case 0:
					max = 1;
					break;
				case 1:
					max = 5;
					break;
				case 2:
					max = 10;
					break;
				case 3:
					max = 15;
					break;
				}
				// foreach friends
				for (final FriendData friendData : mActivity.mOpenHelper.mFriendMethod
						.getArray()) {
					final ArrayList<LocationData> locationArray = mActivity.mOpenHelper.mLocationMethod
							.getArrayForIdMax(friendData.getDeviceID(), max);
					// draw marker
					for (int i = 0; i < locationArray.size(); i++) {
						final LocationData locationData = locationArray.get(i);
						if (i != locationArray.size() - 1) {
							MarkerOptions markerOption = new MarkerOptions()
									.position(new LatLng(locationData.getLat(),
											locationData.getLng()));
							markerOption
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_point_marker));
							Marker marker = mGoogleMap.addMarker(markerOption
									.title("" + locationData.getTime()));

							mLocationMarkerArray.add(marker);
							mLocationHash.put(locationData.getTime(),
									locationData);
						} else {
							MarkerOptions markerOption = new MarkerOptions()
									.position(new LatLng(locationData.getLat(),
											locationData.getLng()));
							MainTool.setMarkerIcon(markerOption,
									friendData.getMarkerType());
							Marker marker = mGoogleMap.addMarker(markerOption
									.title("" + locationData.getTime()));

							mLocationMarkerArray.add(marker);
							mLocationHash.put(locationData.getTime(),
									locationData);
						}

						// draw path
						if (showPath && (i != 0)) {
							final LatLng prevLatLng = new LatLng(
									locationArray.get(i - 1).getLat(),
									locationArray.get(i - 1).getLng());
							final LatLng currentLatLng = new LatLng(
									locationData.getLat(),
									locationData.getLng());
							PolylineOptions line = new PolylineOptions().add(
									prevLatLng, currentLatLng).width(2)
									.color(Color.BLACK);

							mGoogleMap.addPolyline(line);
						}
					}
				}
				// draw my marker
				final ArrayList<LocationData> myLocationArray = mActivity.mOpenHelper.mLocationMethod
						.getMyArrayForIdMax(max);
				// draw marker
				for (int i = 0; i < myLocationArray.size(); i++) {
					final LocationData locationData = myLocationArray
							.get(i);
					if (i != myLocationArray.size() - 1) {
						MarkerOptions markerOption = new MarkerOptions()
								.position(new LatLng(locationData.getLat(),
										locationData.getLng()));
						markerOption
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_point_marker_my));
						Marker marker = mGoogleMap.addMarker(markerOption
								.title("" + locationData.getTime()));

						mLocationMarkerArray.add(marker);
						mLocationHash.put(locationData.getTime(),
								locationData);
					} else {
						MarkerOptions markerOption = new MarkerOptions()
								.position(new LatLng(locationData.getLat(),
										locationData.getLng()));
						Marker marker = mGoogleMap.addMarker(markerOption
								.title("" + locationData.getTime()));

						mLocationMarkerArray.add(marker);
						mLocationHash.put(locationData.getTime(),
								locationData);
					}

					// draw path
					if (showPath && (i != 0)) {
						final LatLng prevLatLng = new LatLng(
								myLocationArray.get(i - 1).getLat(),
								myLocationArray.get(i - 1).getLng());
						final LatLng currentLatLng = new LatLng(
								locationData.getLat(),
								locationData.getLng());
						PolylineOptions line = new PolylineOptions().add(
								prevLatLng, currentLatLng).width(2)
								.color(Color.RED);

						mGoogleMap.addPolyline(line);
					}
				}
			}
		}
	}

	/**
	 * isAnimate chooses a smooth camera move or an instant jump; with no map this does nothing.
	 */
	public void moveMap(LatLng latLng, int zoom, boolean isAnimate) {
		if (mGoogleMap != null) {
			if (isAnimate)
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, zoom));
			else
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
						zoom));
		}
	}

	@Override
	public void onStart() {
		// Rebuilds the countdown that onStop cancelled. After onCreateView, this call replaces the
		// timer built there.
		setUpdateTimerContent();
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops the ticks while the fragment is not visible.
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}
		super.onStop();
	}

	/**
	 * Shows the seconds left until the next scheduled send of the own location. Share items 1 to 8
	 * mean 30 s, 2 min, 5 min, 15 min, 30 min, 1 h, 6 h and 24 h. Item 0 shows "∞". Any other item
	 * leaves the interval at 0, so the display shows "0". Example: item 2 (120000 ms) with the
	 * last send 50 s ago gives 70000 ms, so the text counts 70, 69 and so on down to 0, using
	 * whole seconds from integer division.
	 */
	public void setUpdateTimerContent() {
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}
		int shareTimeItem = mActivity.mSp.getShareTimeItem();
		long shareTime = 0;
		if (shareTimeItem != 0) {
			switch (shareTimeItem) {
			case 1:
				shareTime += 30000;
				break;
			case 2:
				shareTime += 120000;
				break;
			case 3:
				shareTime += 300000;
				break;
			case 4:
				shareTime += 900000;
				break;
			case 5:
				shareTime += 1800000;
				break;
			case 6:
				shareTime += 3600000;
				break;
			case 7:
				shareTime += 21600000;
				break;
			case 8:
				shareTime += 86400000;
				break;
			}
			long sub = System.currentTimeMillis() - mActivity.mSp.getLsatSendTime();
			long shareTimeSub = shareTime - sub;

			// When the interval has already passed, no timer is created and the text is "0".
			if (shareTimeSub > 0) {
				mUpdateTimer = new CountDownTimer(shareTimeSub, 1000) {
					public void onTick(long millisUntilFinished) {
						mUpdateTimerTv
								.setText("" + millisUntilFinished / 1000);
					}

					public void onFinish() {
						mUpdateTimerTv.setText("0");
					}
				}.start();
			} else {
				mUpdateTimerTv.setText("0");
			}
		} else {
			mUpdateTimerTv.setText("\u221e");
		}
	}

	/**
	 * Dialog indices 0 to 3 map to the normal, satellite, terrain and hybrid map types. The choice
	 * is applied at once and saved, so init restores it next time. With no map, no dialog is
	 * shown.
	 */
	private void mapType() {
		if (mGoogleMap != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					mActivity);
			CharSequence[] items = {
					mActivity.mResources.getString(R.string.main_20),
					mActivity.mResources.getString(R.string.main_21),
					mActivity.mResources.getString(R.string.main_22),
					mActivity.mResources.getString(R.string.main_23) };

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int type = 0;
					switch (which) {
					case 0:
						type = GoogleMap.MAP_TYPE_NORMAL;
						break;
					case 1:
						type = GoogleMap.MAP_TYPE_SATELLITE;
						break;
					case 2:
						type = GoogleMap.MAP_TYPE_TERRAIN;
						break;
					case 3:
						type = GoogleMap.MAP_TYPE_HYBRID;
						break;
					}
					mGoogleMap.setMapType(type);
					mActivity.mSp.setMapType(type);
				}
			});
			builder.show();
		}
	}

	private void clear() {
		// dialog
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.mOpenHelper.mLocationMethod.deleteAll();
				updateMarker(false);
			}
		};

		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.main_17)
				.setPositiveButton(R.string.dialog_positive, listener)
				.setNegativeButton(R.string.dialog_negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Asks every friend to report their location. It needs at least one friend and a network
	 * connection, and it is limited to once per 30 seconds using the stored find time. The message
	 * lists the friends' device IDs under registration_ids and carries a "type_update" payload
	 * with the own device ID and old token, and GcmPostTask sends it.
	 */
	private void find() {
		if (mActivity.mOpenHelper.mFriendMethod.getCount() == 0) {
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.main_12, SuperToast.Duration.SHORT);
		} else if (!CommonUtils.checkNetwork(mActivity)) {
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.dialog_error_network,
					SuperToast.Duration.SHORT);
		} else {
			final long nowTime = System.currentTimeMillis();
			final long lastFindTime = mActivity.mSp.getLsatFindTime();
			// Seconds since the last find. Example: 12 s gives the wait hint "18".
			final long sub = (nowTime - lastFindTime) / 1000; // second
			if (sub >= 30) {
				JSONObject jObj = new JSONObject();
				JSONArray idsArray = new JSONArray();
				final ArrayList<FriendData> friendArray = mActivity.mOpenHelper.mFriendMethod
						.getArray();
				for (FriendData data : friendArray) {
					idsArray.put(data.getDeviceID());
				}
				JSONObject jObjData = new JSONObject();
				try {
					jObjData.put("type", "type_update");
					jObjData.put("deviceID", mActivity.mSp.getMyDeviceId());
					jObjData.put("oldToken", mActivity.mSp.getOldToken());

					jObj.put("registration_ids", idsArray);
					jObj.put("data", jObjData);

					// The find time is saved only after the whole JSON has been built. If a put
					// throws, the time is not saved, but the post below is still sent.
					mActivity.mSp.setLsatFindTime(nowTime);
				} catch (JSONException e) {
				}
				new GcmPostTask().execute(jObj.toString());
				mActivity.showToast(SuperToast.Type.PROGRESS,
						R.string.main_toast_ing_find, SuperToast.Duration.EXTRA_LONG);
			} else {
				String tip = mActivity.mResources.getString(R.string.main_15);
				tip = tip.replace("%s", "" + (30 - sub));
				mActivity.showToast(SuperToast.Type.STANDARD, tip, SuperToast.Duration.SHORT);
			}
		}
	}

	/**
	 * Sends the own location on demand, limited to once per 30 seconds using the stored send time,
	 * which the countdown also reads. On success it records the send time, stops the countdown and
	 * shows "0". The countdown is rebuilt only on the next onStart or another call to
	 * setUpdateTimerContent.
	 */
	private void updateMyPlaces() {
		if (!CommonUtils.checkNetwork(mActivity)) {
			mActivity.showToast(SuperToast.Type.STANDARD, R.string.dialog_error_network,
					SuperToast.Duration.SHORT);
		} else {
			final long nowTime = System.currentTimeMillis();
			final long lastSendTime = mActivity.mSp.getLsatSendTime();
			final long subLong = (nowTime - lastSendTime) / 1000; // second
			final int sub = (int) subLong;
			if (sub >= 30) {
				AlarmReceiver.sendLocation(mActivity);
				mActivity.mSp.setLsatSendTime(nowTime);
				mActivity.showToast(SuperToast.Type.PROGRESS,
						R.string.main_toast_ing_my_places, SuperToast.Duration.EXTRA_LONG);

				if (mUpdateTimer != null) {
					mUpdateTimer.cancel();
					mUpdateTimer = null;
				}
				mUpdateTimerTv.setText("0");
			} else {
				String tip = mActivity.mResources.getString(R.string.main_15);
				tip = tip.replace("%s", "" + (30 - sub));
				mActivity.showToast(SuperToast.Type.STANDARD, tip, SuperToast.Duration.SHORT);
			}
		}
	}

	/**
	 * Builds each row once and keeps it in mViewArray; later requests for a position return the
	 * stored view and ignore convertView.
	 */
	private class AllFriendsAdapter extends ArrayAdapter<FriendData> {

		private ArrayList<View> mViewArray;

		public AllFriendsAdapter(Context context, List<FriendData> dataList) {
			super(context, 0, dataList);
			mViewArray = new ArrayList<View>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A position is built when the cache holds no more than that many views. The new view
			// is appended, so position 0 maps to index 0, position 1 to index 1, and so on.
			if (mViewArray.size() <= position) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.item_all_friends, null);
				final FriendData data = getItem(position);
				final TextView nameTextView = (TextView) view
						.findViewById(R.id.nameTextView);
				nameTextView.setSelected(true);
				nameTextView.setText(data.getNickname());
				// Even rows (0, 2, 4 and so on) get the white_transparent background, while odd
				// rows keep the layout's default.
				if (position % 2 == 0)
					view.setBackgroundColor(getContext().getResources()
							.getColor(R.color.white_transparent));
				mViewArray.add(view);
			} else
				view = mViewArray.get(position);
			return view;
		}
	}
}
