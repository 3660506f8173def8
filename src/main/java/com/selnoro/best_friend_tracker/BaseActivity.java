/*
 * Provides a common base for activities. onCreate builds a preferences wrapper, a database helper
 * and resources from the subclass's childActivity(), then colors the action bar with the style
 * color that MainTool reads from those preferences. The helper is closed in onDestroy, every
 * options item acts as a back press, and subclasses choose whether the home button appears through
 * showHomeButton().
 */
package com.selnoro.best_friend_tracker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.main.MainTool;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

public abstract class BaseActivity extends Activity {

    public MySharedPreferences mSp;
    public MyOpenHelper mOpenHelper;
    public Resources mResources;
    public ActionBar mActionBar;

    /**
     * Sets up preferences, the database helper and resources, then colors the
     * action bar and shows the home button if wanted, before calling super.onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	mSp = new MySharedPreferences(childActivity());
        mOpenHelper = new MyOpenHelper(childActivity());
        mResources = childActivity().getResources();

        setActionBar();

        super.onCreate(savedInstanceState);
    }

    /**
     * Lets a subclass recolor the bar after creation; it does nothing when the activity has no
     * action bar, because mActionBar stays null then.
     */
    public void setActionBarColor(int color) {
        if (mActionBar != null)
            mActionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    private void setActionBar() {
        // mSp and mResources must already be assigned because the style color is read from them,
        // which is why onCreate calls this after setting both.
        mActionBar = getActionBar();
        if (mActionBar != null) {
        	mActionBar.setBackgroundDrawable(new ColorDrawable(
                    MainTool.getStyleColor(mSp, mResources)));

            if (showHomeButton()) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mOpenHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item goes back, not only home, and returning true marks the event as
        // handled.
        this.onBackPressed(); // go back
        return true;
    }

    /**
     * @return Activity: the concrete activity
     */
    public abstract Activity childActivity();

    /**
     * @return Boolean: Show Home button or not
     */
    public abstract boolean showHomeButton();

}
