/*
 * Feeds a fixed list of 48 symbol strings, built from Unicode code points, into an ArrayAdapter
 * and renders each one as text in a view inflated from item_symbol. Instead of recycling
 * convertView, the adapter keeps every view it builds in mViewArray, indexed by position, and
 * returns the stored view when that position is asked for again. A view is only stored when
 * positions are requested in order, so the cache always lines up index for position.
 */
package com.selnoro.best_friend_tracker.chat_room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnoro.best_friend_tracker.R;

import java.util.ArrayList;

public class SymbolAdapter extends ArrayAdapter<String>
{
    private LayoutInflater mInflater;
    private ArrayList<View> mViewArray = new ArrayList<>();

    public SymbolAdapter(Context context)
    {
        // Both resource ids are 0 because getView is overridden and builds its own rows; a fresh
        // symbol list is created for each adapter.
        super(context, 0, 0, getSymbolArray());
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Character.toChars gives one char for code points below 65536, like the first entry, and a
     * surrogate pair above that, so each string has length 1 or 2. The order of the add calls is
     * the order the symbols appear in the view.
     */
    public static ArrayList<String> getSymbolArray()
    {
        ArrayList<String> array = new ArrayList<>();
        array.add(new String(Character.toChars(9786)));
        array.add(new String(Character.toChars(128522)));
        array.add(new String(Character.toChars(128513)));
        array.add(new String(Character.toChars(128514)));
        array.add(new String(Character.toChars(128515)));
        array.add(new String(Character.toChars(128516)));
        array.add(new String(Character.toChars(128527)));
        array.add(new String(Character.toChars(128518)));
        array.add(new String(Character.toChars(128521)));
        array.add(new String(Character.toChars(128544)));
        array.add(new String(Character.toChars(128545)));
        array.add(new String(Character.toChars(128546)));
        array.add(new String(Character.toChars(128547)));
        array.add(new String(Character.toChars(128531)));
        array.add(new String(Character.toChars(128549)));
        array.add(new String(Character.toChars(128552)));
        array.add(new String(Character.toChars(128553)));
        array.add(new String(Character.toChars(128560)));
        array.add(new String(Character.toChars(128561)));
        array.add(new String(Character.toChars(128562)));
        array.add(new String(Character.toChars(128563)));
        array.add(new String(Character.toChars(128565)));
        array.add(new String(Character.toChars(128567)));
        array.add(new String(Character.toChars(128542)));
        array.add(new String(Character.toChars(128530)));
        array.add(new String(Character.toChars(128525)));
        array.add(new String(Character.toChars(128540)));
        array.add(new String(Character.toChars(128541)));
        array.add(new String(Character.toChars(128523)));
        array.add(new String(Character.toChars(128536)));
        array.add(new String(Character.toChars(128538)));
        array.add(new String(Character.toChars(128557)));
        array.add(new String(Character.toChars(128534)));
        array.add(new String(Character.toChars(128554)));
        array.add(new String(Character.toChars(128137)));
        array.add(new String(Character.toChars(128169)));
        array.add(new String(Character.toChars(128064)));
        array.add(new String(Character.toChars(128583)));
        array.add(new String(Character.toChars(128222)));
        array.add(new String(Character.toChars(128139)));
        array.add(new String(Character.toChars(128132)));
        array.add(new String(Character.toChars(128176)));
        array.add(new String(Character.toChars(128299)));
        array.add(new String(Character.toChars(128138)));
        array.add(new String(Character.toChars(128188)));
        array.add(new String(Character.toChars(127873)));
        array.add(new String(Character.toChars(10084)));
        array.add(new String(Character.toChars(128159)));
        return array;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // With three cached views (indexes 0 to 2), positions 3 and above take this branch, while
        // positions 0 to 2 reuse the stored views.
        if (mViewArray.size() - 1 < position)
        {
            // convertView is never used, so each position gets its own inflated view.
            view = mInflater.inflate(R.layout.item_symbol, null);

            TextView symbolTextView = (TextView) view.findViewById(R.id.symbolTextView);
            String symbol = getItem(position);
            symbolTextView.setText(symbol);

            // Cached only at its own index, so a position asked for out of order is not
            // stored where a lower one belongs.
            if (mViewArray.size() == position)
            {
                mViewArray.add(view);
            }
        }
        else
        {
            // The same View object is returned for a position every time. The cache is never
            // cleared, so it grows to at most one view per symbol for the life of the adapter.
            view = mViewArray.get(position);
        }
        return view;
    }
}
