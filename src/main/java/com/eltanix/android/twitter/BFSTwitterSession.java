/*
 * Keeps a Twitter access token across launches in the private preferences file twitter-session.
 * save writes the token and secret held by a Twitter instance, and restore reads them back into an
 * instance that lacks one. isValid reports whether an instance holds a token, and
 * clearSavedSession wipes the file. An empty token or secret in storage counts as no session.
 */
package com.eltanix.android.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltanix.android.debug.BFSDebug;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

final class BFSTwitterSession {
    
    private static final String KEY = "twitter-session";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String TOKEN_SECRET = "token_secret";
    
    /**
     * Returns the commit result, or false on any exception. With no access token on the instance
     * it writes empty strings, which restore then ignores, so saving an unsigned instance leaves
     * no usable session.
     */
    public static boolean save(Context aContext, Twitter aTwitter) {
        boolean successful = true;
        try {
            String token = "";
            String tokenSecret = "";
            AccessToken accessToken = aTwitter.getOAuthAccessToken();
            if (accessToken != null) {    
                token = accessToken.getToken();
                tokenSecret = accessToken.getTokenSecret();
            }
            SharedPreferences prefs = aContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ACCESS_TOKEN, token);
            editor.putString(TOKEN_SECRET, tokenSecret);
            successful = editor.commit();
        }
        catch (Exception e) {
            BFSDebug.e(BFSTwitterConstants.LOG_TAG, "BFSTwitterSession.save()", e);
            successful = false;
        }
        return successful;
    }
    
    public static boolean restore(Context aContext, Twitter aTwitter) {
        try {
            // An instance that already holds a token is left as it is, and true is returned
            // without reading storage.
            if (isValid(aTwitter)) return true;
            SharedPreferences prefs = aContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            String token = prefs.getString(ACCESS_TOKEN, "");
            String tokenSecret = prefs.getString(TOKEN_SECRET, "");
            // Both parts must be non-empty. A missing or half-written pair leaves the instance
            // untouched and returns false.
            if (token.length() > 0 && tokenSecret.length() > 0) {
                AccessToken accessToken = new AccessToken(token, tokenSecret);
                aTwitter.setOAuthAccessToken(accessToken);
                return true;
            }
        }
        catch (Exception e) {
            BFSDebug.e(BFSTwitterConstants.LOG_TAG, "BFSTwitterSession.restore()", e);
        }
        return false;
    }
    
    /**
     * An IllegalStateException or TwitterException from the lookup counts as no session and
     * returns false; only the TwitterException is logged.
     */
    public static boolean isValid(Twitter aTwitter) {
        try {
            return aTwitter.getOAuthAccessToken() != null;
        }
        catch (IllegalStateException e) {
            // do nothing
        } catch (TwitterException e) {
            BFSDebug.e(BFSTwitterConstants.LOG_TAG, "BFSTwitterSession.isValid()", e);
        }
        return false;
    }
    
    /**
     * Removes every entry in the file, not just the two keys written by save.
     */
    public static void clearSavedSession(Context aContext) {
        SharedPreferences prefs = aContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
    
}
