/*
 * Gives a settings pager three fixed tabs. The adapter returns the three fragment instances passed
 * to its constructor, chosen by position, and builds each tab title from a string resource
 * upper-cased in the default locale. getItem, getCount and getPageTitle all use the same positions
 * 0 to 2, so a new tab has to be added to all three together.
 */
package com.selnoro.best_friend_tracker.setting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.setting.common.SettingCommonFragment;
import com.selnoro.best_friend_tracker.setting.dating.SettingDatingFragment;
import com.selnoro.best_friend_tracker.setting.notification.SettingNotificationFragment;

import java.util.Locale;

public class SettingPagerAdapter extends FragmentPagerAdapter {
    /**
     * These are built by the caller and handed in, so getItem returns the same instance for a
     * given position every time it is asked.
     */
    private SettingCommonFragment mSettingCommonFragment;
    private SettingDatingFragment mSettingDatingFragment;
    private SettingNotificationFragment mSettingNotificationFragment;
    private Resources mResources;

    public SettingPagerAdapter(FragmentManager fm, Resources resources,
                               SettingCommonFragment settingCommonFragment,
                               SettingDatingFragment settingOnlineFragment,
                               SettingNotificationFragment settingNotificationFragment) {
        super(fm);
        mResources = resources;
        mSettingCommonFragment = settingCommonFragment;
        mSettingDatingFragment = settingOnlineFragment;
        mSettingNotificationFragment = settingNotificationFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the common tab, 1 the dating tab and 2 the notification tab; getPageTitle
        // uses the same order for its titles.
        switch (position) {
            case 0:
                return mSettingCommonFragment;
            case 1:
                return mSettingDatingFragment;
            case 2:
                return mSettingNotificationFragment;
            default:
                // Positions outside 0 to 2 give null; getCount keeps the pager below 3.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem and getPageTitle.
        return 3;// 总共标签数量
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position outside 0 to 2 gets this empty title.
        String title = "";
        // Upper-casing follows the device's default locale, so that locale's case rules apply to
        // the titles.
        Locale l = Locale.getDefault();

        switch (position) {
            case 0:
                title = mResources.getString(R.string.setting_title_0)
                        .toUpperCase(l);
                break;
            case 1:
                title = mResources.getString(R.string.setting_title_1)
                        .toUpperCase(l);
                break;
            case 2:
                title = mResources.getString(R.string.setting_title_2)
                        .toUpperCase(l);
                break;
        }
        return title;
    }
}
