/*
 * Shows the filtered people as a dialog list; tapping a row opens DatingInfoActivity with that
 * person's DatingData. The adapter is normally supplied through the constructor. On save, its
 * items are copied into an ArrayList serialized under KEY_DATING_LIST, and when the fragment is
 * recreated, onCreate builds a new adapter from that list. The rebuild uses mActivity, which
 * depends on onAttach running before onCreate, as the fragment lifecycle provides.
 */
package com.selnoro.best_friend_tracker.main.dating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnoro.best_friend_tracker.R;
import com.selnoro.best_friend_tracker.data.DatingData;
import com.selnoro.best_friend_tracker.dating.DatingInfoActivity;
import com.selnoro.best_friend_tracker.main.MainActivity;

import java.util.ArrayList;

/**
 * 已經篩選後的DatingData清單
 */

@SuppressLint("ValidFragment")
public class DatingListFragment extends DialogFragment {

    private MainActivity mActivity;
    private ListView mListView;
    private DatingListAdapter mDatingListAdapter;

    /**
     * Used when the system recreates the fragment. The adapter stays null until onCreate restores
     * it from saved state.
     */
    public DatingListFragment() {
    }

    /**
     * ValidFragment is suppressed because the adapter comes through this constructor, not through
     * arguments. A fragment recreated by the system builds it again from the list it saved.
     */
    public DatingListFragment(DatingListAdapter datingListAdapter) {
        mDatingListAdapter = datingListAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The rebuilt adapter measures distances from the location stored now, not the
            // location used when the list was first shown.
            mDatingListAdapter = new DatingListAdapter(mActivity, (ArrayList<DatingData>) savedInstanceState.getSerializable("KEY_DATING_LIST"),
                    mActivity.mSp.getMyLat(), mActivity.mSp.getMyLng());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The items are copied out because the adapter itself cannot go into the Bundle, so each
        // DatingData must be serializable.
        ArrayList<DatingData> list = new ArrayList<>();
        for (int i = 0; i < mDatingListAdapter.getCount(); i++) {
            list.add(mDatingListAdapter.getItem(i));
        }
        outState.putSerializable("KEY_DATING_LIST", list);
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the view is attached to the dialog, since the window feature must be
        // requested before the content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //隱藏Title

        View root = inflater.inflate(R.layout.dialog_fragment_dating_list, null);
        mListView = (ListView) root.findViewById(R.id.listView);
        mListView.setAdapter(mDatingListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DatingData datingData = mDatingListAdapter.getItem(position);

                Intent intent = new Intent(mActivity, DatingInfoActivity.class);
                intent.putExtra("KEY_DATING_DATA", datingData);
                mActivity.startActivity(intent);
            }
        });

        return root;
    }
}
