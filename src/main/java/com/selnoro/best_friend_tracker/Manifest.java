/*
 * Holds the custom permission name as a compile-time string constant.
 */
package com.selnoro.best_friend_tracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selnoro.best_friend_tracker.permission.C2D_MESSAGE";
    }
}
