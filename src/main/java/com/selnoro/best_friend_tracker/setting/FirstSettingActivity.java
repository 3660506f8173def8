/*
 * Runs the first-time profile setup: stored values from mSp fill the widgets. The style colour and
 * notification sound spinners write to mSp as soon as their choice changes, while the other fields
 * are stored only when the save image passes validation. A photo is picked through a chooser,
 * comes back to onActivityResult, goes on to PhotoUploadActivity for cropping, and is shown again
 * when that screen answers with RESULT_UPDATE_PHOTO. The self introduction is edited in
 * FirstSelfIntroductionDialogFragment, which writes to mSp and mSelfIntroductionTv itself.
 */
package com.selnoro.best_friend_tracker.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.main.MainTool;
import com.selnoro.best_friend_tracker.tool.MyTools;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.util.Locale;

public class FirstSettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mPhotoIv;
	private ImageView mSaveFirstSettingIv;
	private EditText mNicknameEt;
	private RadioGroup mGenderRg;
	private Spinner mAgeRangeSpinner;
	private Spinner mLanguageSpinner;
	private Spinner mStyleColorSpinner;
	private Spinner mSoundSpinner;
	private View mStyleColorView;
	private Switch mOpenDatingSw;
	private FButton mSelfIntroductionFBtn;
	private TextView mSelfIntroductionTv;
	
	private AQuery mAQuery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivty_setting_first);
		init();
	}

	/**
	 * Left empty so the back key does nothing. finish() after a valid save is the only exit shown
	 * here, and it sets the result MainActivity looks for.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean showHomeButton() {
		return false;
	}

	@Override
	public Activity childActivity() {
		return this;
	}
	
	/**
	 * Called from onCreate after setContentView, because every findViewById here needs the
	 * inflated layout.
	 */
	private void init(){
		mAQuery = new AQuery(childActivity());
		
		mPhotoIv = (ImageView) findViewById(R.id.photoIv);
		mSaveFirstSettingIv = (ImageView) findViewById(R.id.saveFirstSettingIv);
		mNicknameEt = (EditText)findViewById(R.id.nicknameEt);
		mGenderRg = (RadioGroup)findViewById(R.id.genderRg);
		mAgeRangeSpinner = (Spinner)findViewById(R.id.ageRangeSpinner);
		mLanguageSpinner = (Spinner)findViewById(R.id.languageSpinner);
		mStyleColorSpinner = (Spinner)findViewById(R.id.styleColorSpinner);
		mSoundSpinner = (Spinner)findViewById(R.id.soundSpinner);
		mStyleColorView = findViewById(R.id.styleColorView);
		mOpenDatingSw = (Switch)findViewById(R.id.openDatingSw);
		mSelfIntroductionFBtn = (FButton)findViewById(R.id.selfIntroductionFBtn);
		mSelfIntroductionTv = (TextView)findViewById(R.id.selfIntroductionTv);
		
		mSelfIntroductionFBtn.setOnClickListener(this);
		mPhotoIv.setOnClickListener(this);
		mSaveFirstSettingIv.setOnClickListener(this);
		
		mNicknameEt.setText(mSp.getNickname());
		// Puts the cursor after the last character of the stored nickname.
		mNicknameEt.setSelection(mSp.getNickname().length());
		mStyleColorView.setBackgroundColor(MainTool.getStyleColor(mSp, mResources));
		mSelfIntroductionTv.setText(mSp.getSelfIntroduction());
		// AQuery loads the stored photo path with memory and file caching and no target width. The
		// default photo drawable is the fallback.
		mAQuery.id(mPhotoIv).image(mSp.getPhotoPath(), true, true, 0, R.drawable.ic_default_photo_s);
		
		//Spinner Adapter
		String[] ageRangeArray = mResources.getStringArray(R.array.first_setting_age_range_array);
		String[] languageArray = mResources.getStringArray(R.array.first_setting_language_array);
		String[] styleColorArray = mResources.getStringArray(R.array.setting_21);
		String[] soundArray = mResources.getStringArray(R.array.setting_19);
		// Spinner positions are indices into these arrays, and mSp stores those indices, so array
		// order must stay in step with the stored values.
		mSoundSpinner.setAdapter(new ArrayAdapter<String>(childActivity(), R.layout.item_spinner, soundArray));
		mAgeRangeSpinner.setAdapter(new ArrayAdapter<String>(childActivity(), R.layout.item_spinner, ageRangeArray));
		mLanguageSpinner.setAdapter(new ArrayAdapter<String>(childActivity(), R.layout.item_spinner, languageArray));
		mStyleColorSpinner.setAdapter(new ArrayAdapter<String>(childActivity(), R.layout.item_spinner, styleColorArray));
		
		//Initial Spinner Selection
		mAgeRangeSpinner.setSelection(mSp.getAgeRange());
		// The language spinner starts from the device locale, not from mSp. equals compares the
		// whole locale, so ja_JP matches JAPAN and selects 2, while a locale in none of these
		// pairs keeps position 0.
		Locale locale = Locale.getDefault();
		if(locale.equals(Locale.CHINESE) || locale.equals(Locale.TAIWAN)){
			mLanguageSpinner.setSelection(1);
		}else if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)){
			mLanguageSpinner.setSelection(2);
		}else if(locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)){
			mLanguageSpinner.setSelection(3);
		}
		
		// The stored colour tints both the action bar and the preview view before the spinner's
		// selection is set.
		int color = MainTool.getStyleColor(mSp, mResources);
		setActionBarColor(color);
		mStyleColorView.setBackgroundColor(color);
		mStyleColorSpinner.setSelection(mSp.getStyleColorItem());
		mStyleColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// A spinner also reports its current position once it is laid out. This check
				// keeps that first call from rewriting the same value, so only a real change goes
				// on.
				if(mSp.getStyleColorItem() != position){
					// Stored first, because getStyleColor reads the item back from mSp to work out
					// the colour.
					mSp.setStyleColorItem(position);
					int color = MainTool.getStyleColor(mSp, mResources);
					mStyleColorView.setBackgroundColor(color);
					setActionBarColor(color);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mSoundSpinner.setSelection(mSp.getNotificationSound());
		mSoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same check keeps a sound from playing when the screen opens on the stored
				// position.
				if(mSp.getNotificationSound() != position){
					mSp.setNotificationSound(position);
					Uri uri = null;
					// Position 0 plays the system default notification sound, and 1 to 4 play
					// sounds bundled as raw resources, addressed by android.resource URIs. Any
					// other position is still stored, but nothing plays.
					switch (position) {
					case 0:
						uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						break;
					case 1:
						uri = Uri.parse("android.resource://" + childActivity().getPackageName() + "/" + R.raw.moz);
						break;
					case 2:
						uri = Uri.parse("android.resource://" + childActivity().getPackageName() + "/" + R.raw.jade);
						break;
					case 3:
						uri = Uri.parse("android.resource://" + childActivity().getPackageName() + "/" + R.raw.miku);
						break;
					case 4:
						uri = Uri.parse("android.resource://" + childActivity().getPackageName() + "/" + R.raw.dragonball);
						break;
					}
					if(uri != null){
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
						r.play();
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoIv:
			// Choosing a photo needs a network connection; without one, only a toast appears.
			if(!CommonUtils.checkNetwork(childActivity())){
				Toast.makeText(childActivity(), R.string.dialog_error_network, Toast.LENGTH_SHORT).show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(childActivity());
				CharSequence[] items = mResources.getStringArray(R.array.setting_photo_chooser);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0://Camera
							// The camera writes the full image to this fixed file in the app
							// folder, shared through the FileProvider authority so the camera app
							// can write to it. onActivityResult later reads the same path, since
							// no image comes back in the result intent.
							File myImage = new File(MyTools.MY_APP_SD_PATH, SettingActivity.LOCAL_CAMERA_NAME);
							Uri uriMyImage = FileProvider.getUriForFile(childActivity(), MyTools.FILE_PROVIDER_AUTHORITY, myImage);
							Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriMyImage);
							startActivityForResult(takePhotoIntent, SettingActivity.REQUEST_CAMERA);
							break;
						case 1://File
							Intent imageIntent = new Intent();  
							imageIntent.setType("image/*");  
							imageIntent.setAction(Intent.ACTION_GET_CONTENT);
							// The gallery pick comes back as a content URI in the result intent's
							// data.
							startActivityForResult(Intent.createChooser(imageIntent, "Select Picture"), SettingActivity.REQUEST_IMAGE_FILE);
							break;
						}
					}
				});
				builder.show();
			}
			break;
		case R.id.selfIntroductionFBtn:
			// The dialog gets the TextView so a save shows up here without a reload. The
			// activity's toString() serves as the fragment tag.
			FirstSelfIntroductionDialogFragment dialogFragment = new FirstSelfIntroductionDialogFragment(mSelfIntroductionTv);
			dialogFragment.show(getFragmentManager(), this.toString());
			break;
		case R.id.saveFirstSettingIv:
			// Checks run in order and stop at the first failure with a toast: a gender must be
			// checked, the trimmed nickname must be 1 to 40 characters, a photo must be stored,
			// and an open dating switch needs a stored introduction. Nothing is stored until all
			// of them pass.
			if(mGenderRg.getCheckedRadioButtonId() == -1){
				Toast.makeText(childActivity(), R.string.toast_gender_error, Toast.LENGTH_SHORT).show();
			}else{
				String myNickname = mNicknameEt.getText().toString().trim();
				int nicknameLength = myNickname.length();
				if(nicknameLength <= 0){
					Toast.makeText(childActivity(), R.string.setting_30, Toast.LENGTH_SHORT).show();
				}else if(nicknameLength > 40){
					Toast.makeText(childActivity(), R.string.first_setting_nickname_too_long, Toast.LENGTH_SHORT).show();
				}else if(mSp.getPhotoPath().length() == 0 || mSp.getPhotoPath().equals("https://photos.example/photo/1437549148391.jpg")){
					Toast.makeText(childActivity(), R.string.toast_upload_photo, Toast.LENGTH_SHORT).show();
				}else{
					//Dating needs a self introduction
					if(mSp.getSelfIntroduction().length() == 0 && mOpenDatingSw.isChecked()){
						Toast.makeText(childActivity(), R.string.first_setting_self, Toast.LENGTH_SHORT).show();
					}else{
						// The result code is set before finish() so MainActivity receives it, and
						// the first-setting flag is stored along with the other fields.
						setResult(MainActivity.RESULT_FIRST_SITTING_IS_FINISH);
						mSp.setIsFirstSetting(true);
						mSp.setNickname(myNickname);
						// Age range and language are stored as the selected spinner positions.
						mSp.setAgeRange(mAgeRangeSpinner.getSelectedItemPosition());
						mSp.setLanguage(mLanguageSpinner.getSelectedItemPosition());
						mSp.setIsOpenDating(mOpenDatingSw.isChecked());
						// The female button stores 0 and any other checked button stores 1. The
						// first check guarantees that some button is checked.
						mSp.setGender(mGenderRg.getCheckedRadioButtonId() == R.id.femaleRb ? 
								0 : 1);
						finish();
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switched on the result code first. RESULT_OK (-1) answers the camera or gallery, while
		// RESULT_UPDATE_PHOTO (1) answers the crop screen, which was started with the same request
		// codes.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Intent intent = new Intent(this, PhotoUploadActivity.class);
			switch(requestCode) {
			case SettingActivity.REQUEST_CAMERA://Camera
				// The crop screen gets the camera file's path, since data carries no image here.
				intent.putExtra("APP_PHOTO_FILE_PATH_NAME", MyTools.MY_APP_SD_PATH + "/" + SettingActivity.LOCAL_CAMERA_NAME);
				startActivityForResult(intent, SettingActivity.REQUEST_CAMERA);
				break;
			case SettingActivity.REQUEST_IMAGE_FILE://Photo Gallery
				// A gallery result without a URI ends with an error toast and no crop screen.
				Uri imgPath = data.getData();
				if(imgPath != null){
					intent.putExtra("APP_PHOTO_FILE_URI", imgPath);
					startActivityForResult(intent, SettingActivity.REQUEST_IMAGE_FILE);
				}else{
					Toast.makeText(childActivity(), R.string.toast_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			break;
		case SettingActivity.RESULT_UPDATE_PHOTO:
			try {
				// The new crop is read from crop.jpg in the cache folder, requested at 150 by 150.
				// If it cannot be read, or reading throws, the stored photo path is loaded through
				// AQuery at target width 100 instead.
				File f = new File(childActivity().getCacheDir(), "crop.jpg");
				Bitmap bitmap = MyTools.getBitmap(f.getPath(), 150, 150);
				if(bitmap != null){
					mPhotoIv.setImageBitmap(bitmap);
				}else{
					mAQuery.id(mPhotoIv).image(mSp.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);
				}
			} catch (Exception e) {
				mAQuery.id(mPhotoIv).image(mSp.getPhotoPath(), true, true, 100, R.drawable.ic_default_photo_s);
			}
			break;
		}
		// Called after the handling above, for every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
