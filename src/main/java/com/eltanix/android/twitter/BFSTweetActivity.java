/*
 * Lets the user post one tweet, signing in first when needed. onCreate takes the shared Twitter
 * instance from BFSTwitterAddon. With a valid session it shows the tweet sheet prefilled with
 * EXTRA_TWEET_TEXT; otherwise it loads the authorization page into a WebView. After each page
 * load, a script looks for the PIN on the page and hands it to checkForPIN, which exchanges it for
 * an access token, saves the session and switches to the tweet sheet. Posting and the PIN exchange
 * run on worker threads, which post their view changes back through m_mainHandler.
 */
package com.eltanix.android.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltanix.android.debug.BFSDebug;
import com.alvador.ninjump.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class BFSTweetActivity extends Activity {
    
    /**
     * Intent extra holding text to prefill in the tweet sheet. If it is absent or empty, the text
     * field keeps what the layout defines.
     */
    public static final String EXTRA_TWEET_TEXT = "__bfs_tweet_activity_tweet_text";
    
    private Twitter m_twitterInstance = null;
    private String m_tweetText = null;
    private Handler m_mainHandler = null;
    
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        BFSDebug.i(BFSTwitterConstants.LOG_TAG, "BFSTweetActivity.onCreate()");
        super.onCreate(aSavedInstanceState);
        // Created on the main thread in onCreate, so runnables posted to it from worker threads
        // run where views may be touched.
        m_mainHandler = new Handler();
        BFSTwitterAddon twitterAddon = BFSTwitterAddon.getInstance();
        // Without an initialized BFSTwitterAddon there is no Twitter instance to use, so the
        // activity closes at once.
        if (twitterAddon == null) {
            finish();
            return;
        }
        // getTwitter also restores a saved session, which is what lets the isValid check below
        // skip sign-in.
        m_twitterInstance = twitterAddon.getTwitter();
        m_tweetText = this.getIntent().getStringExtra(EXTRA_TWEET_TEXT);
        setContentView(R.layout.twitter);
        boolean successful = true;
        if (BFSTwitterSession.isValid(m_twitterInstance)) {
            successful = showTweetUI();
        }
        else {
            successful = showAuthUI();
        }
        // showAuthUI fails when no request token could be obtained, and that also closes the
        // activity.
        if (!successful) finish();
    }
    
    /**
     * True shows the spinner. False hides it but keeps its space in the layout (INVISIBLE, not
     * GONE).
     */
    private void setActivitySpinnerEnabled(boolean aFlag) {
        ProgressBar spinner = (ProgressBar) findViewById(R.id.twitter_spinner);
        if (aFlag) {
            spinner.setVisibility(View.VISIBLE);
        }
        else {
            spinner.setVisibility(View.INVISIBLE);
        }
    }
    
    private boolean showAuthUI() {
        boolean successful = true;
        BFSTwitterAddon twitterAddon = BFSTwitterAddon.getInstance();
        successful = (twitterAddon != null);
        if (successful) {
            // The request token is cached in the addon, so reopening this activity reuses the
            // token obtained earlier.
            RequestToken requestToken = twitterAddon.getRequestToken();
            successful = (requestToken != null);
            if (successful) {
                WebView webView = (WebView) findViewById(R.id.twitter_webview);
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new Client());
                // Exposes checkForPIN to page script as bfstweet.checkForPIN, the name the script
                // injected in Client.onPageFinished calls.
                webView.addJavascriptInterface(new JavascriptInterface(), "bfstweet");
                webView.getSettings().setJavaScriptEnabled(true);
                // Page loads report to Client, which drives the spinner and injects the PIN lookup
                // after each load.
                webView.loadUrl(requestToken.getAuthorizationURL());
            }
        }
        return successful;
    }
    
    /**
     * Hides the web view, shows the tweet sheet and always returns true. Called from onCreate and,
     * after sign-in, through m_mainHandler.
     */
    private boolean showTweetUI() {
        WebView webView = (WebView) findViewById(R.id.twitter_webview);
        webView.setVisibility(View.GONE);
        RelativeLayout tweetSheetLayout = (RelativeLayout) findViewById(R.id.twitter_tweetsheet);
        tweetSheetLayout.setVisibility(View.VISIBLE);
        TextView textWidget = (TextView) findViewById(R.id.twitter_text);
        if (m_tweetText != null && m_tweetText.length() > 0) {
            textWidget.setText(m_tweetText);
        }
        return true;
    }
    
    /**
     * Public with a View argument so it can serve as a click handler. Checks the text on the main
     * thread before any network work: empty text or more than 140 characters only shows a toast,
     * so 140 characters are posted and 141 are refused.
     */
    public void doTweet(View aView) {
        TextView textWidget = (TextView) findViewById(R.id.twitter_text);
        final String tweetText = textWidget.getText().toString();
        if (tweetText == null || tweetText.length() == 0) {
            Toast.makeText(this, "Unable to post empty tweet.", Toast.LENGTH_SHORT).show();
        }
        else if (tweetText.length() > 140) {
            Toast.makeText(this, "Tweet cannot exceed 140 characters.", Toast.LENGTH_SHORT).show();
        }
        else {
            setActivitySpinnerEnabled(true);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_twitterInstance.updateStatus(tweetText);
                        m_mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setActivitySpinnerEnabled(false);
                                Toast.makeText(BFSTweetActivity.this, "Tweet posted.", Toast.LENGTH_SHORT).show();
                                // Only success closes the activity. After a failure the sheet
                                // stays open with the text, ready for another attempt.
                                BFSTweetActivity.this.finish();
                            }
                        });
                    }
                    catch (TwitterException e) {
                        BFSDebug.e(BFSTwitterConstants.LOG_TAG, "BFSTweetActivity.doTweet()", e);
                        m_mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setActivitySpinnerEnabled(false);
                                Toast.makeText(BFSTweetActivity.this, "Unable to post new tweet.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            })).start();
        }
    }
    
    /**
     * Runs on the worker thread started by checkForPIN and exchanges the request token and PIN for
     * an access token. save then reads the token back from m_twitterInstance. The session is saved
     * only when a token came back, yet the tweet sheet is shown in either case. If the addon or
     * the request token is missing, nothing happens.
     */
    private void authenticate(String aPIN) {
        try {
            BFSTwitterAddon twitterAddon = BFSTwitterAddon.getInstance();
            if (twitterAddon != null) {
                RequestToken requestToken = twitterAddon.getRequestToken();
                if (requestToken != null) {
                    AccessToken accessToken = m_twitterInstance.getOAuthAccessToken(requestToken, aPIN);
                    if (accessToken != null) {
                        BFSTwitterSession.save(this, m_twitterInstance);
                    }
                    m_mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTweetUI();
                        }
                    });
                }
            }
        }
        catch (TwitterException e) {
            BFSDebug.e(BFSTwitterConstants.LOG_TAG, "BFSTweetActivity.authenticate()", e);
            // An exchange failure shows a toast and ends the activity.
            m_mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BFSTweetActivity.this, "Unable to authenticate.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }
    
    private class JavascriptInterface {
        
        public JavascriptInterface() {
            // empty
        }
        
        /**
         * The page script calls this off the main thread. authenticate makes a network request,
         * so it runs on a thread of its own and posts what it shows to m_mainHandler. Empty
         * values, or values with any non-digit, are ignored: "1234567" passes, "12a4" does not.
         */
        @android.webkit.JavascriptInterface
        public void checkForPIN(String aValue) {
            if (aValue != null && aValue.length() != 0) {
                int length = aValue.length();
                for (int i = 0; i < length; i++) {
                    char c = aValue.charAt(i);
                    if (!Character.isDigit(c)) return;
                }
                final String pin = aValue;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        authenticate(pin);
                    }
                })).start();
            }
        }
        
    }
    
    /**
     * Watches the authorization page loads to drive the spinner and pull out the PIN.
     */
    private class Client extends WebViewClient {
        
        public Client() {
            // empty
        }
        
        @Override
        public void onLoadResource(WebView aWebview, String aUrl) {
            // Fires for each resource a page loads, so the spinner stays on during every load
            // until onPageFinished.
            setActivitySpinnerEnabled(true);
        }
        
        @Override
        public void onPageFinished(WebView aWebview, String aUrl) {
            setActivitySpinnerEnabled(false);
            // After each page, looks for the element with id oauth_pin and passes the HTML inside
            // its first code element to checkForPIN. On pages without that element the script does
            // nothing.
            String js = "javascript:(function() { var element = document.getElementById('oauth_pin'); if (element) { bfstweet.checkForPIN(element.getElementsByTagName('code')[0].innerHTML); } })()";
            aWebview.loadUrl(js);
        }
        
    }
    
}
