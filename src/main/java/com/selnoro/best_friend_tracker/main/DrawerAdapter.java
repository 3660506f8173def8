/*
 * Supplies the navigation drawer's rows: it always reports four rows and fills each with a fixed
 * string resource chosen by its position, ignoring any items held by the underlying array.
 */
package com.selnoro.best_friend_tracker.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;

public class DrawerAdapter extends ArrayAdapter<String> {

	public DrawerAdapter(Context context) {
		super(context, 0);
	}
	
	@Override
	public int getCount() {
		// The count is fixed at 4 to match the four cases in getView, so adding a row means
		// changing both places.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and the passed convertView is ignored, so
		// recycled rows are never reused.
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawer, null);

		TextView drawerItemTv = (TextView)convertView.findViewById(R.id.drawerItemTextView);

		// Positions map to strings in the order 0→main_03, 1→main_02, 2→main_05, 3→main_06; any
		// other position leaves the layout's default text.
		switch (position) {
		case 0:
			drawerItemTv.setText(R.string.main_03);
			break;
		case 1:
			drawerItemTv.setText(R.string.main_02);
			break;
		case 2:
			drawerItemTv.setText(R.string.main_05);
			break;
		case 3:
			drawerItemTv.setText(R.string.main_06);
			break;
		}

		return convertView;
	}
}
