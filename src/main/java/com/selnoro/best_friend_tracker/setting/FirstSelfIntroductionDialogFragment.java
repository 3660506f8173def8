/*
 * Edits the self-introduction kept in the host activity's mSp store and shows a live character
 * count. On save it writes the trimmed text to mSp and to the activity's TextView, then closes.
 * onAttach captures the host, which must be a FirstSettingActivity. onCreateView then reads the
 * host's mSp and mResources, finds the target TextView by the id saved in the arguments, and wires
 * the watcher and the save click. onResume sizes the window once it exists.
 */
package com.selnoro.best_friend_tracker.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoro.best_friend_tracker.R;

/**
 * Holds the activity's self-introduction TextView so a successful save can update it directly. The
 * constructor keeps its id in the arguments, and the view is looked up by it, so a dialog the
 * system recreates through the empty constructor finds the recreated view.
 */
@SuppressLint("ValidFragment")
public class FirstSelfIntroductionDialogFragment extends DialogFragment {
	private FirstSettingActivity mActivity;
	private TextView mSelfIntroductionTv;
	private String mWordLimit;
	private EditText mSelfIntroductionEt;
	private ImageView mSaveIv;
	private TextView mWordLimitTv;
	
	public FirstSelfIntroductionDialogFragment() {
	}
	
	public FirstSelfIntroductionDialogFragment(TextView selfIntroductionTv) {
		Bundle args = new Bundle();
		args.putInt("KEY_TEXT_VIEW_ID", selfIntroductionTv.getId());
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws if the dialog is shown from any other activity. onAttach runs before
		// onCreateView, so mActivity is ready when the view is built.
		mActivity = (FirstSettingActivity)activity;
		super.onAttach(activity);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The title bar has to be dropped here, before the dialog's content view is attached,
		// because requestWindowFeature is refused after that.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fragment_self_introduction, null);
		mWordLimitTv = (TextView) view.findViewById(R.id.wordLimitTv);
		mSelfIntroductionEt = (EditText)view.findViewById(R.id.selfIntroductionEt);
		mSaveIv = (ImageView)view.findViewById(R.id.saveIv);
		// The TextView is looked up in the host activity, not in this dialog's layout.
		mSelfIntroductionTv = (TextView)mActivity.findViewById(getArguments().getInt("KEY_TEXT_VIEW_ID"));
		
		mWordLimit = mActivity.mResources.getString(R.string.setting_word_limit);
		String selfIntroduction = mActivity.mSp.getSelfIntroduction();
		// The stored text is counted as it is, and the "%s" in the limit string is replaced by
		// that number.
		mWordLimitTv.setText(mWordLimit.replace("%s", "" + selfIntroduction.length()));
		
		mSelfIntroductionEt.setText(selfIntroduction);
		mSelfIntroductionEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Leading and trailing spaces are not counted, so "  hello " gives 5. Only the
				// label changes; typing past any count is not blocked.
				int wordCount = mSelfIntroductionEt.getText().toString().trim().length();
				mWordLimitTv.setText(mWordLimit.replace("%s", "" + wordCount));
				// Red from 250 up, as a warning before the 300 limit that save enforces. 249 stays
				// gray, while 250 to 300 show red but can still be saved.
				if(wordCount >= 250){
					mWordLimitTv.setTextColor(mActivity.mResources.getColor(R.color.red));
				}else{
					mWordLimitTv.setTextColor(mActivity.mResources.getColor(R.color.gray));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		mSelfIntroductionEt.setFocusableInTouchMode(true); 
		mSelfIntroductionEt.requestFocus(); 
		
		mSaveIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selfIntroduction = mSelfIntroductionEt.getText().toString().trim();
				int wordCount = selfIntroduction.length();
				// Up to 300 trimmed characters are saved. 301 shows a toast and leaves the dialog
				// open with the text kept.
				if(wordCount > 300){
					Toast.makeText(mActivity, R.string.setting_word_limit_exceed, Toast.LENGTH_SHORT).show();
				}else{
					// The text is stored before the activity's view is updated, and cancel closes
					// the dialog only on this successful path.
					mActivity.mSp.setSelfIntroduction(selfIntroduction);
					mSelfIntroductionTv.setText(selfIntroduction);
					FirstSelfIntroductionDialogFragment.this.getDialog().cancel();
				}
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow(); 
		Point size = new Point();
		Display display = window.getWindowManager().getDefaultDisplay();
		display.getSize(size);
		int deviceWidth = size.x;
		// Width is 85% of the display width, truncated to int, so a 1080-pixel display gives about
		// 918; height follows the content.
		window.setLayout((int) (deviceWidth * 0.85),
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER); 
	}
}
