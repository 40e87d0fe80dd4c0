/*
 * Posts a feed story through the Facebook Android SDK and logs the user in first when no valid
 * session exists. postToFacebook packs the story fields into a Bundle; if the lazily created
 * Facebook object already holds a valid session the feed dialog opens at once, otherwise
 * authenticate requests the publish_stream permission, saves the session on success and then opens
 * the dialog. The host activity must forward onActivityResult here so the SDK can finish a login
 * it started. Failures are logged under the bf_facebook tag and shown to the user as a short
 * toast.
 */
package com.eltanix.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.eltanix.android.debug.BFSDebug;
import com.eltanix.android.engine.app.BFSActivityAddon;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class BFSFacebookAddon extends BFSActivityAddon {
	
	public static final String NAME = "BFSFacebookAddon";
	private String m_applicationId = "";
	/**
	 * Created on first use by getFacebook; read it only through that method so the session restore
	 * always runs before the instance is used.
	 */
	private Facebook m_facebookInstance = null;
	
	public BFSFacebookAddon(Activity activity, String applicationId) {
		super(activity);
		m_applicationId = applicationId;
	}
	
    @Override
	public String getName() {
    	return BFSFacebookAddon.NAME;
    }
    
    @Override
	public BFSActivityAddon.AddonType getType() {
		return BFSActivityAddon.AddonType.Other;
	}
    
    @Override
    public void onCreate() {}
    @Override
    public void onStart() {}
    @Override
    public void onStop() {}
    @Override
    public void onPause() {}
    @Override
    public void onResume() {}
    @Override
    public void onDestroy() {}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Hands the activity result to the SDK so it can complete a login begun by authenticate.
    	getFacebook().authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
   		return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }
    
    
	public void postToFacebook(String message, String caption, String name, String link, String linkDescription, String photoUrl) {
		// Prepare parameter bundle
		final Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("caption", caption);
		bundle.putString("message", message);
		bundle.putString("link", link);
		bundle.putString("description", linkDescription);
		bundle.putString("picture", photoUrl);
		
	    if (getFacebook().isSessionValid()) {
	        postToFacebook(bundle);
	    } else {
	    	// The captured bundle is posted only if authorization completes; on an error, a
	    	// failure or a cancel the post is dropped.
	    	this.authenticate(new Runnable()
	    	{
				@Override public void run()
				{
			        postToFacebook(bundle);
				}
	    	});
	    }
	}
	
	private void postToFacebook(Bundle parameters) {
		// Opens the feed dialog with the given fields; success is only logged and a cancel by the
		// user is ignored without a message.
		getFacebook().dialog(m_activity, "feed", parameters, new Facebook.DialogListener() {
			@Override public void onComplete(Bundle values) {
				BFSDebug.i(BFSFacebookConstants.LOG_TAG, "BFSFacebookActivity: Facebook post success.");
			}
			
			@Override public void onFacebookError(FacebookError e) {
				BFSDebug.w(BFSFacebookConstants.LOG_TAG, "BFSFacebookActivity: Facebook post failure: " + e.getMessage());
				Toast.makeText(m_activity, "Facebook post failed.", Toast.LENGTH_SHORT).show();
			}

			@Override public void onError(DialogError e) {
				BFSDebug.w(BFSFacebookConstants.LOG_TAG, "BFSFacebookActivity: Facebook post failure: " + e.getMessage());
				Toast.makeText(m_activity, "Facebook post failed.", Toast.LENGTH_SHORT).show();
			}

			@Override public void onCancel() { }
     	});
	}
	
	/**
	 * authAction may be null, in which case a successful login only saves the session.
	 */
	private void authenticate(final Runnable authAction) {
		getFacebook().authorize(m_activity, new String[] { "publish_stream"}, new Facebook.DialogListener() {
			@Override public void onComplete(Bundle values) {
				//Save session
				BFSFacebookSession.save(m_activity, getFacebook());
				if (authAction != null) authAction.run();
			}

			@Override public void onFacebookError(FacebookError e) {
				BFSDebug.w(BFSFacebookConstants.LOG_TAG, "BFSFacebookActivity: Facebook auth failure: " + e.getMessage());
				Toast.makeText(m_activity, "Facebook authentication failed.", Toast.LENGTH_SHORT).show();
			}

			@Override public void onError(DialogError e) {
				BFSDebug.w(BFSFacebookConstants.LOG_TAG, "BFSFacebookActivity: Facebook auth failure: " + e.getMessage());
				Toast.makeText(m_activity, "Facebook authentication failed.", Toast.LENGTH_SHORT).show();
			}

			@Override public void onCancel() {
				BFSDebug.w(BFSFacebookConstants.LOG_TAG, "BFSFacebookActivity: Facebook auth cancel");
			}
		});
	}
	
	/**
	 * On the first call, creates the Facebook object with the application id from the constructor
	 * and passes it to BFSFacebookSession.restore exactly once; later calls return that same
	 * instance.
	 */
	protected Facebook getFacebook() {
		if (m_facebookInstance == null) {
			// Try to create a new Facebook instance
	        m_facebookInstance = new Facebook(m_applicationId);
	        
	        BFSFacebookSession.restore(m_activity, m_facebookInstance);
		}

		return m_facebookInstance;
		
	}
}
