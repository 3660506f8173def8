/*
 * Edits the self-introduction text in a dialog that is 85% of the screen width. onCreateView loads
 * the stored text from the activity's mSp and shows its length in a counter, which it updates as
 * the user types. The save click trims the input and shows a toast if it is longer than 300
 * characters. Otherwise it writes the text to mSp, copies it into the TextView on the settings
 * screen, and closes the dialog. onAttach must run before onCreateView, because the view setup and
 * every listener read the host activity that onAttach stores.
 */
package com.selnoro.best_friend_tracker.setting.dating;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.setting.SettingActivity;

/**
 * Dialog for editing the self-introduction. The TextView to update on save comes in through the
 * constructor, so the lint check on fragment constructors is suppressed. Its id is kept in the
 * arguments and the view is looked up by it, so a dialog the system recreates through the empty
 * constructor finds the recreated view. The host activity must be a SettingActivity.
 */
@SuppressLint("ValidFragment")
public class SelfIntroductionDialogFragment extends DialogFragment {

    private SettingActivity mActivity;

    private TextView mWordLimitTv;
    private EditText mSelfIntroductionEt;
    private ImageView mSaveIv;

    /**
     * Loaded once and reused by the TextWatcher on each edit, so the resource is not read again
     * for every keystroke.
     */
    private String mWordLimit;
    /**
     * This view sits on the settings screen, outside the dialog's own layout, and the save click
     * writes the accepted text into it.
     */
    private TextView mSelfIntroductionTv;

    /**
     * The system uses this constructor when it recreates the fragment; the view id then comes from
     * the arguments saved by the other constructor.
     */
    public SelfIntroductionDialogFragment() {
    }

    public SelfIntroductionDialogFragment(TextView selfIntroductionTv) {
        Bundle args = new Bundle();
        args.putInt("KEY_TEXT_VIEW_ID", selfIntroductionTv.getId());
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a SettingActivity; the stored
        // field is read in onCreateView and in every listener.
        mActivity = (SettingActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ダイアログのタイトルを消す
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is inflated with a null parent; the dialog's size is set afterwards in
        // onResume.
        View v = inflater.inflate(R.layout.dialog_fragment_self_introduction, null);

        mWordLimitTv = (TextView) v.findViewById(R.id.wordLimitTv);
        mSelfIntroductionEt = (EditText) v.findViewById(R.id.selfIntroductionEt);
        mSaveIv = (ImageView) v.findViewById(R.id.saveIv);
        // The lookup uses the activity, not the dialog's view, because the TextView belongs to the
        // settings screen; the id must resolve there when the dialog is created.
        mSelfIntroductionTv = (TextView) mActivity.findViewById(getArguments().getInt("KEY_TEXT_VIEW_ID"));

        // "%s"を文字数に置き換えて使う
        mWordLimit = mActivity.mResources.getString(R.string.setting_word_limit);

        // 保存済みの自己紹介文を取得
        String selfIntroductionStr = mActivity.mSp.getSelfIntroduction();

        // 自己紹介文の文字数表示を更新
        mWordLimitTv.setText(mWordLimit.replace("%s", "" + selfIntroductionStr.length()));

        // 取得した自己紹介文をEditTextに入れる
        mSelfIntroductionEt.setText(selfIntroductionStr);

        // The watcher is registered after setText, so filling in the stored text does not trigger
        // it; the first count was set by hand just above.
        mSelfIntroductionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Counts the whole current text from the EditText, so pasting or deleting several
            // characters at once updates the count the same way as typing one. At 249 characters
            // the count stays gray; at 250 it turns red.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 自己紹介文の文字数取得
                int selfIntroductionWordLimitNum = mSelfIntroductionEt.getText().length();

                // 自己紹介文の文字数表示を更新
                mWordLimitTv.setText(mWordLimit.replace("%s", "" + selfIntroductionWordLimitNum));

                // 250文字以上なら赤字にする
                if (selfIntroductionWordLimitNum >= 250) {
                    mWordLimitTv.setTextColor(mActivity.mResources.getColor(R.color.red));
                } else {
                    mWordLimitTv.setTextColor(mActivity.mResources.getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSelfIntroductionEt.setFocusableInTouchMode(true);
        // Puts focus in the EditText when the dialog opens, so typing can begin at once.
        mSelfIntroductionEt.requestFocus();

        // SAVEをクリックしたら
        mSaveIv.setOnClickListener(new View.OnClickListener() {
            // The limit applies to the trimmed text, so 300 characters plus leading or trailing
            // spaces still pass, while 301 characters after trimming show the toast.
            @Override
            public void onClick(View v) {

                // EditTextから自己紹介文を取得
                final String EDIT_TEXT_STR = mSelfIntroductionEt.getText().toString().trim();

                // 300文字以下にしか登録出来ないようにする
                if (EDIT_TEXT_STR.length() <= 300) {

                    // 設定画面を離れる時に情報を送るようにする
                    if (mActivity.mSettingDatingFragment != null) {
                        // The reference is null when the dating settings fragment is not on the
                        // activity; otherwise that fragment reads this flag in its onDestroy.
                        mActivity.mSettingDatingFragment.mIsDatingChange = true;
                    }

                    // The text is stored before the dialog closes, so SettingDatingFragment later
                    // reads the new value through mSp when it builds the data it sends.
                    mActivity.mSp.setSelfIntroduction(EDIT_TEXT_STR);
                    mSelfIntroductionTv.setText(EDIT_TEXT_STR);

                    getDialog().cancel();
                } else {
                    // The dialog stays open with the typed text, so the user can shorten it and
                    // save again.
                    Toast.makeText(mActivity, R.string.setting_word_limit_exceed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the width is recomputed from the current display size.
        Window window = getDialog().getWindow();
        Point point = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(point);

        // The width is in pixels: a 1080-pixel display gives a dialog 918 pixels wide, and the int
        // cast drops any fraction.
        int width = point.x;

        // ダイアログの幅を画面幅の85%にする
        window.setLayout((int) (width * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        // ダイアログ画面を中央に表示
        window.setGravity(Gravity.CENTER);

    }

}
