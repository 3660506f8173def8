package com.selnoro.best_friend_tracker.manager.people;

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
import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.manager.ManagerActivity;

/**
 * Page listing the people met through dating. Tapping a row opens PeopleEditDialogFragment for it.
 */
public class PeopleFragment extends Fragment {
    private ManagerActivity mActivity;
    private ListView mListView;
    private PeopleAdapter mPeopleAdapter;

    /**
     * Called by the dialogs after database changes; PeopleAdapter never refreshes cached rows, so a
     * new adapter is set. Before onCreateView there is no list, and nothing is done.
     */
    public void resetList() {
        if (mListView != null) {
            mPeopleAdapter = new PeopleAdapter(mActivity, 0, mActivity.mOpenHelper.mPeopleMethod.getArray());
            mListView.setAdapter(mPeopleAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ManagerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_people, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mPeopleAdapter = new PeopleAdapter(mActivity, 0, mActivity.mOpenHelper.mPeopleMethod.getArray());
        mListView.setAdapter(mPeopleAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeopleData data = (PeopleData) parent.getItemAtPosition(position);
                DialogFragment dialogFragment = new PeopleEditDialogFragment(data);
                dialogFragment.show(getFragmentManager(), toString());
            }
        });
        return rootView;
    }
}
