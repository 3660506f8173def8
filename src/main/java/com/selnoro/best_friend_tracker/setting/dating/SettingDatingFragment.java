/*
 * Shows and edits the dating profile settings: the open switch, the gender, age range and language
 * spinners, and the self-introduction. init fills each control from mSp and attaches listeners
 * that write each real change back to mSp and set mIsDatingChange. The self-introduction is edited
 * in SelfIntroductionDialogFragment, which sets the same flag after a save. When the fragment is
 * destroyed with the flag set, getDatingData builds a DatingData from mSp and a DatingPostTask
 * sends it, provided the stored latitude and longitude are both nonzero. onAttach must run first,
 * because init and the listeners read the activity it stores.
 */
package com.selnoro.best_friend_tracker.setting.dating;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.main.MainActivity;
import com.selnoro.best_friend_tracker.send.DatingPostTask;
import com.selnoro.best_friend_tracker.setting.SettingActivity;

import info.hoang8f.widget.FButton;

public class SettingDatingFragment extends Fragment {

    private SettingActivity mActivity;
    private Switch mOpenDatingSw;
    private Spinner mGenderSpinner;
    private Spinner mAgeRangeSpinner;
    private Spinner mLanguageSpinner;
    private TextView mSelfIntroductionTv;
    private FButton mSelfIntroductionFBtn;
    private LinearLayout mOnlineOtherSettingLayout;

    /**
     * This field is public so SelfIntroductionDialogFragment can set it after a save. Once true it
     * stays true for the fragment's lifetime and decides whether onDestroy sends anything.
     */
    public boolean mIsDatingChange = false;

    /** フラグメントがアクティビティに所属する際にコールされる */
    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a SettingActivity.
        mActivity = ((SettingActivity) activity);

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_setting_dating, container, false);

        init(v);

        return v;
    }

    private void init(View v) {
        mOpenDatingSw = (Switch) v.findViewById(R.id.openDatingSw);
        mGenderSpinner = (Spinner) v.findViewById(R.id.genderSpinner);
        mAgeRangeSpinner = (Spinner) v.findViewById(R.id.ageRangeSpinner);
        mLanguageSpinner = (Spinner) v.findViewById(R.id.languageSpinner);
        mSelfIntroductionTv = (TextView) v.findViewById(R.id.selfIntroductionTv);
        mSelfIntroductionFBtn = (FButton) v.findViewById(R.id.selfIntroductionFBtn);
        mOnlineOtherSettingLayout = (LinearLayout) v.findViewById(R.id.onlineOtherSettingLayout);

        // ダテトラオンラインがONの時だけその他の設定出来るようにする
        if (mActivity.mSp.getIsOpenDating()) {
            mOnlineOtherSettingLayout.setVisibility(View.VISIBLE);
        } else {
            mOnlineOtherSettingLayout.setVisibility(View.GONE);
        }

        // ダテトラオンラインスイッチ ON/OFF 切り替え処理
        mOpenDatingSw.setChecked(mActivity.mSp.getIsOpenDating());
        // The listener is attached after setChecked, so restoring the stored state does not
        // trigger it.
        mOpenDatingSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 変更がある時だけ処理実行
                if (mActivity.mSp.getIsOpenDating() != isChecked) {
                    if (isChecked) {
                        // ＯＮにされたら「ダテトラオンラインから出ている」も解除
                        mActivity.mSp.setDatingIsClosed(false);
                        mOnlineOtherSettingLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Turning the switch off leaves the closed flag in mSp as it is.
                        mOnlineOtherSettingLayout.setVisibility(View.GONE);
                    }

                    // 設定が変更されたことを呼び出し元に返す
                    mActivity.setResult(MainActivity.RESULT_UPDATE_DATING);


                    mIsDatingChange = true;
                    // mSp is written last because the comparison above must read the old value; a
                    // repeat callback with the same state then matches and is ignored.
                    mActivity.mSp.setIsOpenDating(isChecked);
                }
            }
        });

        // 性別、年齢、言語Spinner
        String[] genderArray = mActivity.mResources.getStringArray(R.array.first_setting_gender_array);
        String[] ageRangeArray = mActivity.mResources.getStringArray(R.array.first_setting_age_range_array);
        String[] languageArray = mActivity.mResources.getStringArray(R.array.first_setting_language_array);

        // Spinner切り替え用のアダプター
        ArrayAdapter<String> genderArrayAdapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner, genderArray);
        ArrayAdapter<String> ageRangeArrayAdapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner, ageRangeArray);
        ArrayAdapter<String> languageArrayAdapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner, languageArray);

        // Spinnerにリストをセット
        mGenderSpinner.setAdapter(genderArrayAdapter);
        mAgeRangeSpinner.setAdapter(ageRangeArrayAdapter);
        mLanguageSpinner.setAdapter(languageArrayAdapter);

        // 現在の性別、年齢、言語選択項目を設定
        mGenderSpinner.setSelection(mActivity.mSp.getGender());
        // The stored values are positions in the string arrays, so each must be within its array's
        // range. They are selected before any listener is attached.
        mAgeRangeSpinner.setSelection(mActivity.mSp.getAgeRange());
        mLanguageSpinner.setSelection(mActivity.mSp.getLanguage());
        // 自己紹介文をTextViewに表示
        mSelfIntroductionTv.setText(mActivity.mSp.getSelfIntroduction());

        // The TextView is passed to the dialog, so a saved text appears on this screen right away.
        mSelfIntroductionFBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 自己紹介編集ダイアログを表示
                SelfIntroductionDialogFragment newDialogFragment = new SelfIntroductionDialogFragment(mSelfIntroductionTv);
                // Inside the listener, this is the click listener, so its toString becomes the
                // dialog's tag.
                newDialogFragment.show(getFragmentManager(), this.toString());
            }
        });

        // Spinners can also report their current selection after layout; that position equals the
        // stored one, so only a real change by the user is saved and flagged.
        mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 変更がある時だけ保存し、送信対象にする
                if (mActivity.mSp.getGender() != position) {
                    mActivity.mSp.setGender(position);

                    mIsDatingChange = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Follows the same rule as the gender spinner, applied to the age range position.
        mAgeRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 変更がある時だけ保存し、送信対象にする
                if (mActivity.mSp.getAgeRange() != position) {
                    mActivity.mSp.setAgeRange(position);

                    mIsDatingChange = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Follows the same rule as the gender spinner, applied to the language position.
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 変更がある時だけ保存し、送信対象にする
                if (mActivity.mSp.getLanguage() != position) {
                    mActivity.mSp.setLanguage(position);

                    mIsDatingChange = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 変更があった場合、破棄時にダテトラ情報を送信する
     */
    @Override
    public void onDestroy() {

        if (mIsDatingChange) {
            // The open state comes from the switch, which matches mSp after any toggle because the
            // listener writes it there.
            DatingData datingData = getDatingData(mOpenDatingSw.isChecked());
            // Data is sent only when both stored coordinates are nonzero: a latitude of 35.6 with
            // a longitude of 0 is skipped, and the change is then not sent at all.
            if (datingData.getLng() != 0 && datingData.getLat() != 0) {
                DatingPostTask datingPostTask = new DatingPostTask(mActivity.mSp, datingData);
                datingPostTask.execute();
            }
        }

        super.onDestroy();
    }

    /**
     * Builds the whole profile from mSp each time, not only the changed fields, so the data
     * reflects every setting at the moment of destruction.
     */
    private DatingData getDatingData (boolean isOpenDating) {
        String myDeviceToken = mActivity.mSp.getMyDeviceId();
        String nickname = mActivity.mSp.getNickname();
        String photoPath = mActivity.mSp.getPhotoPath();
        int gender = mActivity.mSp.getGender();
        int ageRange = mActivity.mSp.getAgeRange();
        int language = mActivity.mSp.getLanguage();
        String datingText = mActivity.mSp.getSelfIntroduction();
        double myLat = mActivity.mSp.getMyLat();
        double myLng = mActivity.mSp.getMyLng();
        // Gender position 0 gives 1, and any other position gives 6.
        int markerColor = gender == 0 ? 1 : 6;
        int impeachCount = 0;
        long createTime = System.currentTimeMillis();

        // The open state goes last in the arguments, as 1 for on and 0 for off; the impeach count
        // is always 0 and the creation time is the current time in milliseconds.
        return new DatingData(myDeviceToken, nickname, photoPath, gender, ageRange, language, datingText, myLat, myLng, markerColor, impeachCount, createTime, isOpenDating ? 1 : 0);
    }

}
