/*
 * Signs in to Twitter over OAuth with the signpost library, keeps the access token, user id and
 * name as JSON in a file in the app's private "twitter" directory, and posts status updates. The
 * constructor loads any saved token, and connect either reuses it and goes straight to onVerified,
 * or runs TwitterThread to fetch a request token and then shows the authorization page in a
 * WebView. The redirect comes back as an Intent, which onNewIntent hands to onOAuthVerify to trade
 * the verifier for an access token, save it and call onVerified. onVerified sends any status
 * queued before sign-in and, while no user id is known, runs QueryThread to fetch it. Worker
 * threads report back through a Handler bound to the constructing thread, and the Callback hooks
 * tell the owner about a connection or an abandoned sign-in.
 */
package com.lanbefen.quickcharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handle talking to twitter

public class QcTwitter {
	/**
	 * Hook the owner implements. It is run through m_handler, so it lands on the thread that built
	 * this object.
	 */
	public abstract class Callback {
		public abstract void onTwitterNotification();
	}
   
	private WebView      m_webView   = null;
	/**
	 * A null or empty m_token means "not signed in": connect then goes interactive and postStatus
	 * queues the text instead of sending it.
	 */
	private String       m_token     = null; 
	private String       m_tokenSecret = null;
	private HttpClient   m_client    = null;
	
	/**
	 * Zero means the id is not known yet, which makes onVerified start QueryThread.
	 */
	private long         m_id        = 0;
	private String       m_userName  = null;
	
	private Callback     m_cleanupCallback = null;	
	private Callback     m_connectedCallback = null;
	
	private ViewGroup    m_viewGroup = null;
	private Activity     m_activity  = null;
	private OAuthConsumer m_consumer = null;
	private OAuthProvider m_provider = null;
	private Thread        m_thread   = null;
    private ProgressDialog m_progress = null;
    
	/**
	 * OAuth callback passed with the request token. onNewIntent only acts on redirect URIs whose
	 * host is "twitter".
	 */
	private String m_callback = null;
	

	private String m_failureMessage = "Failed to contact Twitter";
	private String m_progressMessage = "Connecting to Twitter";
    
    /**
     * Status held back while there is no token. onVerified sends it after sign-in and then sets
     * this to null. Only the last queued text is kept.
     */
    private String m_post = "";

	/**
	 * Created in the constructor, so it posts to that thread's looper. Worker threads use it for
	 * all UI work.
	 */
	private Handler m_handler;

	/**
	 * True from the start of an interactive sign-in until closeWebView, onVerified or
	 * onOAuthVerify clears it.
	 */
	private boolean m_interactive = false;
    
    public QcTwitter(Activity activity, ViewGroup viewGroup, String callback) {
    	m_activity  = activity;
    	m_callback  = callback; 
    	m_viewGroup = viewGroup;
    	m_handler = new Handler();
    	
        File save = getSaveFile();
		try {
			FileReader reader = new FileReader(save);
			char[] target = new char[1000];
			// A single read call of at most 1000 characters supplies the whole JSON text.
			int readbytes = reader.read(target);
			reader.close();
            Log.e("QcTwitter", "read bytes:" + readbytes);
            JSONObject loadData = new JSONObject(new String(target, 0, readbytes));
            m_token = loadData.getString("token");
            m_tokenSecret = loadData.getString("tokensecret");
            // save writes "id" and "name" only once QueryThread has found them. A file without
            // them leaves m_id at 0, so the id is fetched again.
            if (loadData.has("id")) {
                m_id = loadData.getLong("id");
                m_userName = loadData.getString("name");
            }
		} catch (FileNotFoundException e) {
			// Nothing to load, fine
		} catch (IOException e) {
			Log.e("QcTwitter", "Failed to read previous token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void setOnFailed(Callback cleanup) {
    	m_cleanupCallback = cleanup;
    }
    
    public void setOnConnect(Callback onConnect) {
    	m_connectedCallback = onConnect;
    }
    
    public String getUserName() { return m_userName; }

    /**
     * JSONObject.put with a null value removes the key, so save writes "{}". On the next start
     * getString("token") throws JSONException, which is caught, and the tokens stay null.
     */
    public void logOut() {
    	m_id = 0;
    	m_userName = null;
    	m_token = null;
    	m_tokenSecret = null;
    	save();
    }
    
    public void setCallback(String callback) {
        m_callback = callback;
    }
    
	public void setFailureMessage(String msg) {	m_failureMessage = msg; }
	public void setProgressMessage(String msg) { m_progressMessage = msg; }
	
    /**
     * Built lazily and kept until dismissed. The message is read only when the dialog is built, so
     * setProgressMessage has no effect on a dialog that already exists. Cancelling it, for example
     * with the back key, runs onBack.
     */
    public ProgressDialog getProgressDialog() {
    	if (m_progress == null) {
			m_progress = new ProgressDialog(m_activity);
			m_progress.setMessage(m_progressMessage);
			m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					onBack();
				}
			});
			m_progress.setCancelable(true);
			m_progress.setIndeterminate(true);
		}
    	return m_progress;
    }

	/**
	 * Touches views, so it must run on the UI thread; TwitterThread reaches it through m_handler.
	 * The LayoutParams are RelativeLayout's, sized to fill the parent.
	 */
	private void startWebView(String authUrl) {
	    m_webView = new WebView(m_activity);
		m_webView.getSettings().setJavaScriptEnabled(true);
	    m_webView.loadUrl(authUrl);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    m_webView.setLayoutParams(params);
	    m_viewGroup.addView(m_webView);
	    m_webView.bringToFront();
	    m_webView.requestFocusFromTouch();
	}

	/**
	 * UI work. Background threads must go through postFailureMessage rather than calling this
	 * directly.
	 */
	private void showFailureMessage() {
		Toast.makeText(m_activity, m_failureMessage, Toast.LENGTH_SHORT).show();
		closeWebView();
	}
	
	private void postConnect() {
		if (m_connectedCallback != null) {
			m_handler.post(new Runnable() {
				public void run() {
					m_connectedCallback.onTwitterNotification();
				}
			});
		}
	}
	
	private void postFailureMessage() {
		m_handler.post(new Runnable() {
			public void run() {
				showFailureMessage();
			}
		});
	}
    
    public boolean isInteractive() { return m_interactive; }
    
	public void connect(String consumerKey, String secretKey)
	{
		// A new provider and consumer are built on every connect, which drops any request token
		// from an earlier attempt.
		m_provider = new CommonsHttpOAuthProvider(
			 "https://api.twitter.com/oauth/request_token",
			 "https://api.twitter.com/oauth/access_token",
			 "https://api.twitter.com/oauth/authorize");
		
		m_consumer = new CommonsHttpOAuthConsumer(consumerKey, secretKey);
		// A saved token is used as it is, with no network check.
		if (m_token != null && m_token.length() > 0) {
			m_consumer.setTokenWithSecret(m_token, m_tokenSecret);
			// TODO: possibly we should verify token?
			onVerified();
		} else {
			m_interactive = true;
			// The dialog is shown before the thread starts, and the thread dismisses it once the
			// request token call returns.
			m_progress = getProgressDialog();
			m_progress.show();
	        m_thread = new TwitterThread();
			m_thread.start();
		}
	}
	
	public void closeWebView() {
		if (m_webView != null) {
			m_viewGroup.removeView(m_webView);
		    m_webView = null; 
		}
		m_interactive = false;
	}
	
	/**
	 * interrupt only sets a flag. TwitterThread checks it after the request-token call returns
	 * and, if it is set, skips showing the WebView.
	 */
	public void onBack()
	{
        if (m_thread != null) {
        	try {
        		m_thread.interrupt();
        	} catch (Exception e) {
        		Log.e("QcTwitter", "Failed to interrupt TwitterThread: " + e.getMessage());
        	}
        	m_thread = null;
        }
        if (m_progress != null) {
        	m_progress.dismiss();
        	m_progress = null;
        }
        closeWebView();
	}

	/**
	 * One lazily created client is shared by postStatus and QueryThread.
	 */
	HttpClient getClient()
	{
	    if (m_client == null) {
	    	m_client = new DefaultHttpClient();
	    }
	    return m_client;
	}

	/**
	 * Runs the network call on the caller's thread.
	 */
	public void postStatus(String status)
	{
		if (m_token == null || m_token.length() == 0) {
			m_post = status;
			return;
		}
		HttpPost uploadTweet = new HttpPost("https://api.twitter.com/1/statuses/update.json");
		try {
			List <NameValuePair> nvps = new ArrayList <NameValuePair> ();
			nvps.add(new BasicNameValuePair("status", status));
			uploadTweet.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			// Turns off the Expect: 100-continue handshake, so the body is sent together with the
			// headers.
			uploadTweet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			// Signing must come after setEntity and before execute.
			m_consumer.sign(uploadTweet);
			HttpResponse response = getClient().execute(uploadTweet);
            int statusCode = response.getStatusLine().getStatusCode();
            String reason = response.getStatusLine().getReasonPhrase();
            // Only the first 200 bytes of the body are read, just for the log line. consumeContent
            // then releases the connection so the shared client can be used again.
            byte[] data = new byte[200];
            response.getEntity().getContent().read(data);
            response.getEntity().consumeContent();
            // Any status other than 200 shows the failure toast. The WebView is closed in either
            // case.
            if (statusCode != HttpStatus.SC_OK) {
            	Log.e("QcTwitter", "Failed: " + statusCode + " Reason:" + reason + "More: " + new String(data));
            	showFailureMessage();
            }
            closeWebView();
		} catch (UnsupportedEncodingException e) {
			Log.e("QcTwitter", "UTF-8 unsupported!?");
			e.printStackTrace();
			showFailureMessage();
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
			showFailureMessage();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
			showFailureMessage();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
			showFailureMessage();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			showFailureMessage();
		} catch (IOException e) {
			e.printStackTrace();
			showFailureMessage();
		}
	}
	
	public void onVerified() {
		m_interactive = false;
		// Token is good, let's do something with it
		if (m_post != null && m_post.length() > 0) {
			postStatus(m_post);
			m_post = null;
		}
		// For example, right after a first sign-in m_id is 0, so the progress dialog is shown and
		// QueryThread runs. When an id was loaded from the file, the connect callback is posted at
		// once.
		if (m_id == 0) {
			// We have a token, we must be verified, we need to get ID
			closeWebView();
			getProgressDialog().show();
			m_thread = new QueryThread();
			m_thread.start();
		} else {
			postConnect();
		}
	}
	
	private File getSaveFile() {
	    // getDir returns a private per-app directory. The constructor and save both use the
	    // "token" file inside it.
	    File dir  = m_activity.getDir("twitter", Context.MODE_PRIVATE);
	    return new File(dir, "token");
	}
	
	/**
	 * A null uri does nothing except clear m_interactive. Any OAuth failure calls onBack to remove
	 * the dialog and WebView and returns, leaving the token fields unchanged.
	 */
	public void onOAuthVerify(Uri uri)
	{
		m_interactive = false;
    	if (uri != null) {
	        Log.e("QcTwitter", uri.toString());
	        String verifier = uri.getQueryParameter("oauth_verifier");
	
	        
	        try {
				// Blocking network call on the caller's thread. On success the consumer holds the
				// access token pair that is copied out next.
				m_provider.retrieveAccessToken(m_consumer, verifier);
                m_token = m_consumer.getToken();
			    m_tokenSecret = m_consumer.getTokenSecret();
			    save();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
				onBack();
				return;
			} catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
				onBack();
				return;
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
				onBack();
				return;
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
				onBack();
				return;
			}
			onVerified();
        }
	}
	
	/**
	 * Returns true only when the intent's data is a redirect with host "twitter", so the caller
	 * knows it was consumed.
	 */
	public boolean onNewIntent(Intent intent) {
		Uri parsed = Uri.parse(intent.getDataString());
        boolean out = false;
		if (parsed.getHost().equals("twitter")) {
            Log.e("QcActivity", "OnNewIntent " + intent.getDataString() + " query:" + intent.getData().getQuery());
			onOAuthVerify(intent.getData());
            out = true;
		}
        return out;
	}
	
	/**
	 * Rewrites the whole file each time. "id" and "name" are written only when known, and null
	 * tokens drop out of the JSON.
	 */
	public void save() {
	    JSONObject saveData = new JSONObject();
		try {
		    saveData.put("token", m_token);
		    saveData.put("tokensecret", m_tokenSecret);
            if (m_id != 0) {
                saveData.put("id",m_id);
            }
            if (m_userName != null) {
                saveData.put("name", m_userName);
            }

			File save = getSaveFile();
			// FileWriter truncates the file, so createNewFile only matters when the file does not
			// exist yet.
			save.createNewFile();
			FileWriter writer = new FileWriter(save);
            Log.e("QcTwitter", "Writing to file: " + save.getAbsolutePath());
			writer.write(saveData.toString());
			writer.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Fetches one timeline entry to learn the user's id and display name.
     */
    private class QueryThread extends Thread {
		// Get id and user name
		public void run() {
			boolean success = false;
			// count=1 asks the server for at most one timeline entry.
			HttpGet queryData = new HttpGet("https://api.twitter.com/1/statuses/user_timeline.json?count=1");
			try {
				m_consumer.sign(queryData);
				HttpResponse response = getClient().execute(queryData);
	            int statusCode = response.getStatusLine().getStatusCode();
	            String reason = response.getStatusLine().getReasonPhrase();
	            // Read to the end: a chunked reply has no length, and a stream may end short of it.
	            ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
	            byte[] buffer = new byte[1024];
	            InputStream contentInput = response.getEntity().getContent();
	            int bytesRead;
	            // Loops until read returns -1, appending each chunk.
	            while ((bytesRead = contentInput.read(buffer)) >= 0) {
	            	contentBytes.write(buffer, 0, bytesRead);
	            	Log.e("QcTwitter", "Read " + bytesRead);
	            }
	            // Decodes the bytes with the platform default charset.
	            String content = contentBytes.toString(); 
	            JSONArray contentArray = new JSONArray(content);
	            // An empty timeline makes getJSONObject(0) throw JSONException, which is caught
	            // and reported as a failure.
	            JSONObject contentObject = contentArray.getJSONObject(0);
                // The id and name are stored and saved before the status code is checked.
                m_id = contentObject.getLong("id");
                m_userName = contentObject.getJSONObject("user").getString("name");
                save();

	            response.getEntity().consumeContent();
				if (statusCode != HttpStatus.SC_OK) {
	            	Log.e("QcTwitter", reason);
	            } else {
	            	success = true;
	            }
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			};
			// The result goes to the handler thread: the connect callback on success, the failure
			// toast otherwise.
			if (success) {
				postConnect();
			} else {
				postFailureMessage();
			}
			// onBack, the dialog's cancel, may have dismissed it already and cleared the field.
			ProgressDialog progress = m_progress;
			m_progress = null;
			if (progress != null)
				progress.dismiss();
			m_thread = null;
		}
    }

    /**
     * Fetches a request token off the UI thread. signpost returns the authorization URL for the
     * user to open.
     */
    private class TwitterThread extends Thread {
    	public void run() {
    		String authUrl = null;
    		try {
				// Blocking network call. m_callback is sent as the OAuth callback.
				authUrl = m_provider.retrieveRequestToken(m_consumer, m_callback);
				Log.e("QcTwitter", authUrl);
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				Log.e("QcTwitter", "Twitter not authorized: " + e.getMessage());
				Throwable cause = e.getCause();
				if (cause != null) {
					Log.e("QcTwitter", "Twitter not authorized (cause): " + cause.getMessage());
				}
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.w("QcTwitter", "Twitter thread: " + e.getMessage());
        	}
			// The same local-copy hand-off as in QueryThread, since onBack may clear the field at
			// the same time.
			ProgressDialog progress = m_progress;
			m_progress = null;
			if (progress != null)
				progress.dismiss();

			if (authUrl == null) {
				postFailureMessage();
			} else {
				final String finalAuthUrl = authUrl;
				// After onBack has interrupted this thread, nothing further is shown.
				if (!isInterrupted()) {
					// An empty URL is treated as a failure and also runs the cleanup callback so
					// the owner can undo its setup.
					if (finalAuthUrl.length() > 0) {
						m_handler.post(new Runnable() {
							public void run() {
								startWebView(finalAuthUrl);
							}
						});
					} else {
						postFailureMessage();
						
						if (m_cleanupCallback != null) {
							m_handler.post(new Runnable() {
								public void run() {
									m_cleanupCallback.onTwitterNotification();
								}
							});
						}
					}
				}
				m_thread = null;

			}
    	}
    }
}
