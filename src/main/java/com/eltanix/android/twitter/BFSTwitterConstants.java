/*
 * Holds the log tag shared by the Twitter classes.
 */
package com.eltanix.android.twitter;

public class BFSTwitterConstants {

    public static final String LOG_TAG = "bfs_twitter";
}
