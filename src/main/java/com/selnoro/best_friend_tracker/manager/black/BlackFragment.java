/*
 * Lists blacklisted entries from the database and opens BlackEditDialogFragment for the tapped
 * row. onCreateView fills the list from mBlackMethod.getArray(). resetList rebuilds the adapter
 * from a fresh query, and dialogs call it after writing, because BlackAdapter caches its rows and
 * never shows later changes.
 */
package com.selnoro.best_friend_tracker.manager.black;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;

public class BlackFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so the database helper is reachable when
     * the list is first filled.
     */
    private ManagerActivity mActivity;
    private ListView mListView;
    private BlackAdapter mBlackAdapter;

    public void resetList() {
        // mListView stays null until onCreateView runs, for example while this page has not been
        // created. Nothing needs refreshing then, because onCreateView queries current data.
        if (mListView != null) {
            mBlackAdapter = new BlackAdapter(mActivity, 0, mActivity.mOpenHelper.mBlackMethod.getArray());
            mListView.setAdapter(mBlackAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ManagerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_black, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mBlackAdapter = new BlackAdapter(mActivity, 0, mActivity.mOpenHelper.mBlackMethod.getArray());
        mListView.setAdapter(mBlackAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BlackData data = (BlackData) parent.getItemAtPosition(position);
                DialogFragment dialogFragment = new BlackEditDialogFragment(data);
                // The fragment's own toString string serves as the dialog's tag.
                dialogFragment.show(getFragmentManager(), toString());
            }
        });
        return rootView;
    }
}
