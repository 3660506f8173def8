/*
 * Orders LocationData items by getTime, ascending, and returns only -1, 0 or 1. For times 100 and
 * 200, compare gives -1, so the earlier item sorts first.
 */
package com.selnoro.best_friend_tracker.database;

import com.selnoro.best_friend_tracker.data.LocationData;

import java.util.Comparator;

public class TimeComparator implements Comparator<LocationData> {

    @Override
    public int compare(LocationData item1, LocationData item2) {

        long item1Time = item1.getTime();
        long item2Time = item2.getTime();

        return item1Time > item2Time ? 1 : (item1Time < item2Time ? -1 : 0);
    }

}
