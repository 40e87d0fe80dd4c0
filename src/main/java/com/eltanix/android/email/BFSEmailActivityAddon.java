/*
 * Builds an ACTION_SEND intent from an Email value object and opens the system chooser so the user
 * picks the app that sends it. Callers fill an Email through its setters and pass it to sendEmail,
 * which copies type, recipients, subject and body into intent extras. Every lifecycle, result and
 * key hook is empty, and both key hooks return false, so this addon never consumes a key event.
 */
package com.eltanix.android.email;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.KeyEvent;

import com.eltanix.android.engine.app.BFSActivityAddon;

import java.util.ArrayList;

public class BFSEmailActivityAddon extends BFSActivityAddon {
	
	public static final String NAME = "BFSEmailApplicationAddon";
	
	/**
	 * Mutable holder that sendEmail reads through its private fields; the type defaults to
	 * plain/text and the subject and body to empty strings, so an untouched Email still yields a
	 * complete intent.
	 */
	public static class Email {
		private String m_type = "plain/text";
		private String m_subject = "";
		private String m_body = "";
		/**
		 * Stays null until the first addToRecipient call; sendEmail then leaves the recipient
		 * extra out entirely. Duplicate addresses are kept, in the order added.
		 */
		private ArrayList<String> m_toRecipients = null;
		
		public void setType(String type) { m_type = type; }
		public void setSubject(String subject) { m_subject = subject; }
		public void setBody(String body) { m_body = body; }
		public void addToRecipient(String email) {
			if (m_toRecipients == null) { m_toRecipients = new ArrayList<String>(); }
			m_toRecipients.add(email);
		}
	}
	
	
    @Override
	public String getName() {
    	return BFSEmailActivityAddon.NAME;
    }
    
    @Override
	public AddonType getType() {
		return AddonType.Other;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
   		return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }

	public BFSEmailActivityAddon(Activity activity) {
		super(activity);
	}
	
	/**
	 * Returns true once the chooser has been started and false only when startActivity throws
	 * ActivityNotFoundException; the result says nothing about whether a mail was actually sent.
	 */
	public boolean sendEmail(Email email) {
		boolean retVal = false;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType(email.m_type);
		
		if (email.m_toRecipients != null) {
			// EXTRA_EMAIL must be a String[] for mail clients to read it
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email.m_toRecipients.toArray(new String[0]));
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email.m_subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, email.m_body);

		try {
		    // Wrapping the intent in a chooser lists every installed app that handles ACTION_SEND
		    // for this type, rather than sending straight to a default app.
		    m_activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		    retVal = true;
		} catch (ActivityNotFoundException ex) {
		}
		
		return retVal;
	}
}
