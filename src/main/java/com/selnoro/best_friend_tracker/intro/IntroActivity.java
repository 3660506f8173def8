/*
 * Shows the introduction layout and, when the start button is tapped, finishes with
 * MainActivity.RESULT_OPEN_FIRST as its result code; it hands BaseActivity itself as the child
 * activity and asks for no home button.
 */
package com.selnoro.best_friend_tracker.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnoro.best_friend_tracker.BaseActivity;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.main.MainActivity;

import info.hoang8f.widget.FButton;

/**
 * Short introduction of the app. Its start control tells MainActivity to open the first setting.
 */
public class IntroActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        FButton startFBtn = (FButton) findViewById(R.id.startFBtn);
        startFBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setResult must come before finish(), because the result code goes back to the caller
        // when the activity finishes.
        setResult(MainActivity.RESULT_OPEN_FIRST);
        finish();
    }

    @Override
    public Activity childActivity() {
        return this;
    }

    @Override
    public boolean showHomeButton() {
        return false;
    }
}
