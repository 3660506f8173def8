/*
 * Shows a title-less, non-cancelable dialog that displays the app's version name and also saves
 * that name to shared preferences whenever the dialog is built.
 */
package com.selnoro.best_friend_tracker.main;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.anson.tools.CommonUtils;
import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.tool.MySharedPreferences;

public class InstructionFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_fragment_instruction);

		TextView versionTv = (TextView) dialog.findViewById(R.id.version_tv);
		String versionString = CommonUtils.getVersionName(getActivity());
		versionTv.setText(versionString);
		// Saving the version here means it is rewritten each time the dialog is created, including
		// on recreation.
		new MySharedPreferences(getActivity()).setVersionName(versionString);
		
		// Back presses cannot dismiss this dialog.
		dialog.setCancelable(false);
		dialog.show();
		
		return dialog;
	}
}
