/*
 * Holds the app-wide Twitter settings and the single Twitter client that BFSTweetActivity uses.
 * init must run before getInstance returns anything. Each call replaces the instance, and with it
 * the cached client and request token. tweet opens BFSTweetActivity with the text; getTwitter
 * builds the client on first use and restores any saved session, and getRequestToken starts
 * authorization on that client. The lifecycle and key callbacks do nothing and pass key events on.
 */
package com.eltanix.android.twitter;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.eltanix.android.debug.BFSDebug;
import com.eltanix.android.engine.app.BFSActivityAddon;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class BFSTwitterAddon extends BFSActivityAddon {
    
    public static final String NAME = "BFSTwitterAddon";
    
    /**
     * Null until init is called; BFSTweetActivity closes itself when it finds it null.
     */
    private static BFSTwitterAddon m_instance = null;
    
    private Twitter m_twitterInstance = null;
    private RequestToken m_requestToken = null;
    private String m_consumerKey = "";
    private String m_consumerSecret = "";
    
    public static void init(Activity aActivity, String aConsumerKey, String aConsumerSecret) {
        m_instance = new BFSTwitterAddon(aActivity, aConsumerKey, aConsumerSecret);
    }
    
    public static BFSTwitterAddon getInstance() {
        return m_instance;
    }
    
    private BFSTwitterAddon(Activity aActivity, String aConsumerKey, String aConsumerSecret) {
        super(aActivity);
        m_consumerKey = aConsumerKey;
        m_consumerSecret = aConsumerSecret;
    }
    
    /**
     * Starts the activity from the host activity. A null aText reaches BFSTweetActivity as a
     * missing extra and leaves the text field unchanged.
     */
    public void tweet(String aText) {
        Intent intent = new Intent(m_activity, BFSTweetActivity.class);
        intent.putExtra(BFSTweetActivity.EXTRA_TWEET_TEXT, aText);
        m_activity.startActivity(intent);
    }
    
    /**
     * Created once per addon. Restoring the saved session right after setting the consumer key and
     * secret lets an earlier sign-in be reused without the web flow.
     */
    protected Twitter getTwitter() {
        if (m_twitterInstance == null) {
            m_twitterInstance = new TwitterFactory().getInstance();
            m_twitterInstance.setOAuthConsumer(m_consumerKey, m_consumerSecret);
            BFSTwitterSession.restore(m_activity, m_twitterInstance);
        }
        return m_twitterInstance;
    }
    
    /**
     * Uses m_twitterInstance directly, so getTwitter must have been called first, as
     * BFSTweetActivity.onCreate does. A failure is logged and null is returned. Because the field
     * stays null, the next call tries again, while a token once obtained is kept for the life of
     * the addon.
     */
    protected RequestToken getRequestToken() {
        if (m_requestToken == null) {
            try {
                m_requestToken = m_twitterInstance.getOAuthRequestToken();
            }
            catch (Exception e) {
                BFSDebug.e(BFSTwitterConstants.LOG_TAG, "BFSTwitterAddon.getRequestToken()", e);
            }
        }
        return m_requestToken;
    }
    
    @Override
    public String getName() {
        return NAME;
    }
    

    @Override
    public AddonType getType() {
        return AddonType.Other;
    }

    @Override
    public void onCreate() {
        // empty
    }

    @Override
    public void onStart() {
        // empty
    }

    @Override
    public void onStop() {
        // empty
    }

    @Override
    public void onPause() {
        // empty
    }

    @Override
    public void onResume() {
        // empty
    }

    @Override
    public void onDestroy() {
        // empty
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // empty
    }

}
