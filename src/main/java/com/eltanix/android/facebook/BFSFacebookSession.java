/*
 * Stores the token and its expiry in one private preferences file, so that restore can load them
 * into a Facebook object on a later launch and report whether the session is still valid.
 */
package com.eltanix.android.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in private SharedPreferences.
 */
final class BFSFacebookSession {
    
    private static final String KEY = "facebook-session";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    
    public static boolean save(Context aContext, Facebook aFacebook) {
        SharedPreferences.Editor editor = aContext.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(ACCESS_TOKEN, aFacebook.getAccessToken());
        editor.putLong(EXPIRES, aFacebook.getAccessExpires());
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
    
    /**
     * Returns whether the restored session is valid.
     */
    public static boolean restore(Context aContext, Facebook aFacebook) {
        SharedPreferences prefs = aContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        aFacebook.setAccessToken(prefs.getString(ACCESS_TOKEN, null));
        // With nothing saved, the token is null and the expiry is 0, and isSessionValid judges
        // them as they are.
        aFacebook.setAccessExpires(prefs.getLong(EXPIRES, 0));
        return aFacebook.isSessionValid();
    }
    
}
