/*
 * Holds the LogCat tag used by the Facebook addon's log calls.
 */
package com.eltanix.android.facebook;

public class BFSFacebookConstants {
	public static final String LOG_TAG = "bf_facebook";
}
