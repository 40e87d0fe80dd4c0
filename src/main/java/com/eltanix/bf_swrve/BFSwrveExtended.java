package com.eltanix.bf_swrve;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.DeepLinkData;
import com.eltanix.bf_core.debug.BFSDebug;
import com.swrve.sdk.Swrve;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveMessageListener;
import com.swrve.sdk.messaging.SwrveActionType;
import com.swrve.sdk.messaging.SwrveButton;
import com.swrve.sdk.messaging.SwrveMessage;
import com.swrve.sdk.messaging.SwrveMessageFormat;
import com.swrve.sdk.messaging.SwrveOrientation;
import com.swrve.sdk.messaging.view.SwrveDialog;
import com.swrve.sdk.messaging.view.SwrveMessageView;
import com.swrve.sdk.messaging.view.SwrveMessageViewBuildException;
import com.swrve.sdk.messaging.view.SwrveMessageViewFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 						IMPORTANT - SWRVE SDK UPGRADE NOTES
 *
 * Whenever this SDK is upgraded, please ensure that this class
 * is checked for any differences from the Swrve SDK's own Swrve class
 * and that they are kept in sync
 *
 * A protected internal class BFDisplayMessageRunnable has been added
 * A public method dismissInAppMessage() has been added
 *
 */

public class BFSwrveExtended extends Swrve 
{
	/** Store the deep links on each message so that we can fire the native callback for dismissals later*/
	private String[] deepLinkStrings = null;
	
	/** Constructor */
	public BFSwrveExtended (final Context context, final int appId, final String apiKey, SwrveConfig config)
	{
		// Call base SDK constructor
		super(context,  appId,  apiKey,  config);
		// Create a custom button listener for when custom URLs are clicked
		setCustomButtonListener(new ISwrveCustomButtonListener() {
			
			// Any exception from parsing or launching the URL is logged here and never reaches the
			// Swrve SDK.
			@Override
			public void onAction(String customButtonId) 
			{
				try
				{
					// Just fire off an intent to open the URL passed in
					ApplicationContext.getMainActivityInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customButtonId)));
				}
				catch (Exception e)
				{
					// Failures are only logged; the button press is not reported anywhere else.
					BFSDebug.e("ISwrveCustomButtonListener.onAction()", e);
				}
			}
		});
		
		// Set up a custom message listener so we can modify the message Views
		setMessageListener(new ISwrveMessageListener() {
			
			// This is called when a message is to be displayed
			@Override
			public void onMessage(SwrveMessage message, boolean displayNow) 
			{
				// Ensure there's an activity context
				if( (activityContext != null) )
				{
					// Get the current instance of the activity
					Activity currentActivity = activityContext.get();
					// Log an error if the activity is gone
					if( currentActivity == null )
					{
						// The message is dropped when the activity has been collected; it is not
						// queued for later.
						BFSDebug.e("ISwrveMessageListener.onMessage()");
					}
					else
					{
						// Get the activity to run our custom runnable on the UI thread to display the message
						currentActivity.runOnUiThread( new BFDisplayMessageRunnable(BFSwrveExtended.this, currentActivity, message, displayNow) );
					}
				}
			}
		});
	}
	
	/** Our native callback mechanism so we can fire the native callback for dismissals to handle custom URLs*/
    private static void MessageDismissedCallback(String[] deepLinkStrings)
    {
    	// Ensure we actually have deep links
    	if( deepLinkStrings != null )
    	{
    		// Parse the URLs into an array list so we can convert it into a DeepLinkData array
    		ArrayList<DeepLinkData> deepLinkDataList = new ArrayList<DeepLinkData>();
    		
    		// Loop through all of the deep links
    		for(String deepLink: deepLinkStrings)
    		{
    			// Convert the string into a URI and add to our list
    			Uri deepLinkUri = Uri.parse(deepLink);
    			// Each entry must be a URL string; custom button actions are stored unchanged as
    			// deep links.
    			deepLinkDataList.add( new DeepLinkData(deepLinkUri) );
    		}
    		
    		// Convert our list into an array
    		DeepLinkData[] deepLinkDataArray = deepLinkDataList.toArray( new DeepLinkData[ deepLinkDataList.size() ] );

    		// Call the native callback
    		nativeMessageDismissedCallback(deepLinkDataArray);
    	}
    }
    
    /** Declare our native callback function*/
    private static native void nativeMessageDismissedCallback(DeepLinkData[] deepLinks); 
      
	/**
	 * Left empty so that nothing beyond the base binding runs after the SDK binds.
	 */
	@Override
	protected void afterBind() 
	{
		// Do nothing extra
	}
	
	@Override
    public void buttonWasPressedByUser(SwrveButton button)
	{
		try
		{
			// The dismissal callback fires before the base class handles the press, so the native
			// side receives the deep links while the dialog still exists.
			if( SwrveActionType.Dismiss == button.getActionType() )
			{
				// This sends the custom actions stored for the shown message, not only those of the
				// pressed button.
				MessageDismissedCallback(deepLinkStrings);
			}
			// Any exception from the base handling is logged and swallowed so a button press never
			// crashes the game.
			_buttonWasPressedByUser(button);
		}
		catch(Exception e)
		{
			// Catch and log any exceptions thrown by Swrve, then continue on
			Log.e("SwrveSDK", "Exception thrown in Swrve SDK", e);
		}
	}
	
	/** A public method to allow in-app messages to be dismissed from the game itself instead of waiting for a swipe or Back button press*/
	public void dismissInAppMessage()
	{
		// Remove the current dialog
		boolean showing = (currentDialog != null && currentDialog.get() != null && currentDialog.get().isShowing());
		removeCurrentDialog(activityContext.get());
		// Fire the dismissal callback if we have dismissed a message
		if (showing)
			MessageDismissedCallback(deepLinkStrings);
	}
	
	/**
	 * Called when the Activity has resumed.
	 * 
	 * @param activity The Activity that has been resumed.
	 */
	@Override
	public void onResume(Activity activity) 
	{
		super.onResume(activity);
		// The QA user is optional; it is only rebound when one exists.
		if (qaUser != null) {
			qaUser.bindToServices();
		}
	}
	
	@Override
	public void processIntent(Intent intent)
	{
		// The sender id is non-null only while the base class processes the intent and is null
		// again once the call returns.
		config.setSenderId("invalid");
		super.processIntent(intent);
		config.setSenderId(null);
	}
	
	public void setPushToken(String registrationId, String provider)
	{
		// Only non-null tokens from the "google" provider are accepted; anything else leaves the
		// stored registration unchanged.
		if (registrationId == null || provider == null || !"google".equals(provider))
			return;
		// Assigned first so the QA user update and the stored entries below all see the new id.
		this.registrationId = registrationId;
		
		// Update QA user RegistrationId
		if (qaUser != null) {
			qaUser.updateDeviceInfo();
		}
		// Update local storage RegistrationId and AppVersion
		cachedLocalStorage.setAndFlushSharedEntry("RegistrationId", this.registrationId);
		cachedLocalStorage.setAndFlushSharedEntry("AppVersion", appVersion);
		// Update the device info on the server
		queueDeviceInfoNow(true);
	}
	
    /**
     * Builds and shows the in-app dialog on the UI thread, then records the custom button actions
     * for later dismissal callbacks.
     */
    protected class BFDisplayMessageRunnable implements Runnable { 

    	private BFSwrveExtended sdk;
    	private Activity activity;
    	private SwrveMessage message;
    	private boolean firstTime;

    	public BFDisplayMessageRunnable(BFSwrveExtended sdk, Activity activity, SwrveMessage message, boolean firstTime) {
    		this.sdk = sdk;
    		this.activity = activity;
    		this.message = message;
    		this.firstTime = firstTime;
    	}
                   
        @Override
        public void run() { 
        	try {
				Log.d("SwrveSDK", "Called show dialog");
				// Only one dialog is shown at a time; while one is showing, no new view is built and
				// the stored deep links stay those of the shown message.
				final SwrveDialog dialog = (currentDialog == null ? null : currentDialog.get());
				if (dialog == null || !dialog.isShowing()) {

					final SwrveOrientation currentOrientation = getDeviceOrientation();
					Log.d("SwrveSDK", "Trying to show dialog with orientation " + currentOrientation);
					// A build failure throws SwrveMessageViewBuildException, which is reported as
					// a view_failed event below.
					SwrveMessageView messageView = SwrveMessageViewFactory.getInstance().buildLayout(activity, message, currentOrientation, previousOrientation, installButtonListener, customButtonListener, firstTime, config.getMinSampleSize());

					// Use a custom dialog and add the custom view
					final SwrveDialog newDialog = new SwrveDialog(activity, message, messageView, true);
					newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Only clears the reference when it still points at this dialog, so a
							// newer dialog is not forgotten.
							if (currentDialog != null && currentDialog.get() == dialog) {
								currentDialog = null;
							}

							// Ensure we get BF lifecycle calls back.
							ApplicationContext.getLifecycleProvider().onApplicationPause(false);
						}
					});

					// Recorded before showing so that the next build receives this orientation as
					// previousOrientation.
					saveCurrentOrientation(activity);

					// With a dialog listener set, showing the dialog and the pause notification
					// are left to that listener.
					if (dialogListener != null) {
						dialogListener.onDialog(newDialog);
					} else {
						sdk.currentDialog = new WeakReference<SwrveDialog>(newDialog);
						newDialog.show();

						// Ensure that we get BF lifecycle calls
						ApplicationContext.getLifecycleProvider().onApplicationPause(true);
					}

					// Process custom actions
					for (SwrveMessageFormat f : message.getFormats()) {
						// Only the first format matching the current orientation is used; if none
						// matches, the previously stored deep links stay in place.
						if (getDeviceOrientation() == f.getOrientation()) {
							// Process the button clicks for custom actions
							final List<SwrveButton> buttons = f.getButtons();
							final ArrayList<String> customActionList = new ArrayList<String>();
					
							for (SwrveButton b : buttons) {
								if (SwrveActionType.Custom == b.getActionType()) {
									customActionList.add(b.getAction());
								}
							}
					
							// Store as a member variable so we have access in our dismiss function
							sdk.deepLinkStrings = customActionList.toArray(new String[customActionList.size()]);
							break;
						}
					}
				}

				// Drops the strong references once the work is done so the runnable does not keep
				// the activity or message alive.
				activity = null;
				sdk = null;
				message = null;
            } catch (SwrveMessageViewBuildException exp) {
                Map<String, String> payload = new HashMap<String, String>();
                payload.put("name", "Swrve.Messages.view_failed");

                Map<String, String> eventInfo = new HashMap<String, String>();
                eventInfo.put("reason", exp.getMessage());

                queueEvent("event", payload, eventInfo);

                Log.d("SwrveSDK", "Couldn't create a SwrveMessageView", exp);
            } catch (Exception exp) {
                Log.d("SwrveSDK", "Couldn't create a SwrveMessageView", exp);
            }
        } 
    } 
}
