package com.eltanix.bf_notification_google;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_notification.Notification;
import com.eltanix.bf_notification.NotificationManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Reports the push token to native code together with the handle from
 * registerForRemoteNotifications. Also turns incoming message bundles into posted notifications.
 */
public class PushNotifications extends LifecycleListener {

    private NativeHandle m_handle = new NativeHandle();

    /**
     * True only for a SUCCESS status. Any other Play services status counts as unavailable.
     */
    public static boolean areRemoteNotificationsAvailable() {

        int returnCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ApplicationContext.getMainApplicationInstance());
        return (returnCode == ConnectionResult.SUCCESS);
    }

    // Remote notification data handler, to be called from PushNotificationListenerService::onMessageReceived(elements)
    // PRECONDITION: The registerForRemoteNotifications function must be called so that native classes have already been
    // initialized in order to store the results.
    public static Notification handleRemoteNotification(Bundle msg){

        Notification result;

        // Null keys mean the notification manager was not set up. The message is dropped and null
        // is returned.
        ArrayList<String> availableMessageKeys = NotificationManager.getMessageKeys();
        if (availableMessageKeys != null) {
            // Look up the message using the available keys
            String remoteMessageKey = null;
            String msgToDisplay = null;
            // Keys are tried in list order. The first key with a string value supplies the
            // displayed text.
            for (String messageKey : availableMessageKeys) {
                remoteMessageKey = messageKey;
                msgToDisplay = msg.getString(remoteMessageKey);
                if (msgToDisplay != null) {
                    break;
                }
            }

            // Push notification data parsing
            if (msgToDisplay == null) {
                // Couldn't find a message value based on a messageKey to use
                String errorMessage = "PushNotifications.handleRemoteNotification: message not found using available messageKeys.";
                PlatformError platformError = NotificationManager.createPlatformError(NotificationManager.JavaResult_InternalError, errorMessage);
                BFSDebug.e(platformError.toString());

                return null;
            }

            // Check if the remote notification provides a sound file name
            String soundResourceFileName = "";
            // An empty string means no custom sound. The first sound key that is present wins.
            for (String soundKey : NotificationManager.getSoundKeys()) {
                String soundName = msg.getString(soundKey);
                if (soundName != null) {
                    soundResourceFileName = soundName;
                    break;
                }
            }

            // Cache the hash table data for this notification..
            // Encode the payload keys/values into a string array...
            Set<String> keys = msg.keySet();

            // Prevent dependence on the platformType..
            String[] dictionaryData = new String[keys.size() * 2 ];

            // Populate the dictionary with data.
            int dictionaryIndex = 0;
            // Flattened as key, value pairs: a bundle {a:"1", b:"2"} gives [a, 1, b, 2], in
            // key-set order. A value that is not a String comes out as null.
            for(String key : keys)
            {
                dictionaryData[dictionaryIndex++] = key;
                dictionaryData[dictionaryIndex++] = msg.getString(key);
            }

            // Create remote notification object.
            result = new Notification(Notification.Type.REMOTE, UUID.randomUUID().toString(), msgToDisplay, soundResourceFileName, dictionaryData);

            // Schedule the notification and assign identification..
            ArrayList<String> messages = new ArrayList<>();
            messages.add(result.getMessage());

            // Assign the generic next user notification identification.
            int assignedIdentification = NotificationManager.getNextNotificationId();
            // The ID is assigned before posting, so the posted notification and the returned
            // object carry the same number.
            result.setFiredNotificationId(assignedIdentification);

            // Push the notification, this will launch our application activity once the notification icon is selected.
            Application mainApplication = ApplicationContext.getMainApplicationInstance();

            Intent intent = NotificationManager.createIntent();
            // Without a launch intent nothing is posted, and null is returned.
            if (intent == null) {
                return null;
            }
            NotificationManager.notifyNow(mainApplication, messages, assignedIdentification, result.getIdentifier(), result.getSoundResourceFileName(), intent);
        }
        else {

            // Notification API not initialized before this notification happened?
            result = null;
        }

        return result;
    }

    /**
     * The token may be null or empty, in which case an error is attached. The registration service
     * calls this with handle 0.
     */
    static native void nativeOnPushTokenReceived(String token, long handle, PlatformError pe);

    private void registerInBackground(final PlatformError unavailableError) {

        // The token fetch can block on the network, so it runs off the main thread. Native code is
        // called even when no token was obtained, with the unavailable error if one was found.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                PlatformError platformError = unavailableError;
                String deviceToken = _getInstanceIDToken();

                // If the device token is empty, tailor a platform error message based on network connectivity.
                if(platformError == null && (deviceToken == null || deviceToken.isEmpty())){

                    String errorMessage = "none" == Information.getNetworkTypeAsString() ? "No internet" : "Token has not been refreshed yet";
                    platformError = NotificationManager.createPlatformError(NotificationManager.JavaResult_TokenRefreshFailed, errorMessage);
                }

                // Takes the handle stored by registerForRemoteNotifications.
                long handle = m_handle.swap().get();

                ApplicationContext.getLifecycleProvider().onPushTokenReceived(deviceToken, "google");

                nativeOnPushTokenReceived(deviceToken, handle, platformError);

                return null;
            }

        }.execute(null, null, null);
    }

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Last token seen by _getInstanceIDToken. getInstanceIDToken returns it without fetching, so
     * it stays null until a background registration has run.
     */
    private String m_instanceIDToken = null;

    private synchronized String _getInstanceIDToken()
    {
        m_instanceIDToken = PushNotificationRegistrationIntentService.getInstanceIDToken();
        return m_instanceIDToken;
    }

    public synchronized String getInstanceIDToken() {
        return m_instanceIDToken;
    }

    /**
     * Construction starts the registration service, which fetches and caches a token in the
     * background.
     */
    public PushNotifications() {
        // Register for lifecycle events.
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

        // Start Push service
        Intent intent = new Intent(ApplicationContext.getMainApplicationInstance(), PushNotificationRegistrationIntentService.class);
        ApplicationContext.getMainApplicationInstance().startService(intent);

    }

    public void dispose() {
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    /**
     * Reports only a token already cached on this instance and never fetches. It runs on its own
     * thread.
     */
    @Override
    public void onApplicationLaunch() {

        // Notify the lifecycle provider with our instance id
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifecycleProvider lifecycleProvider = ApplicationContext.getLifecycleProvider();
                if (lifecycleProvider != null) {
                    String instanceIDToken = getInstanceIDToken();
                    if ((instanceIDToken != null) && !instanceIDToken.isEmpty()) {
                        // Notify the lifecycle provider of a registration identification.
                        lifecycleProvider.onPushTokenReceived(instanceIDToken, "google");
                    }
                }
            }
        }).start();
    }

    public void setGCMNotificationSenderID(String senderId) {
        PushNotificationRegistrationIntentService.setGCMNotificationSenderID(senderId);
    }

    /**
     * Reports a token to native code with the given handle: at once if one is cached, otherwise
     * after a background fetch.
     */
    public void registerForRemoteNotifications(long handle) {

        // Populated later on failure before we need this reference
        PlatformError platformError = null;

        // Verify that google apis and services are available..
        if( ! areRemoteNotificationsAvailable()){

            platformError = NotificationManager.createPlatformError(NotificationManager.JavaResult_NotAvailable, "Remote notifications not available.");
        }

        // Validate the notification manager handle.
        if(!m_handle.set(handle)) {

            // The request in flight keeps its handle; this caller is answered on its own.
            nativeOnPushTokenReceived(null, handle, NotificationManager.createPlatformError(NotificationManager.JavaResult_RequestInFlight));
            return;
        }

        // Return the cached registration identification.
        String instanceIDToken = getInstanceIDToken();
        // Only the instance cache is read here, so the first call normally takes the background
        // path.
        if ((instanceIDToken != null) && !instanceIDToken.isEmpty()) {

            // Notify the lifecycle provider of a registration identification.
            ApplicationContext.getLifecycleProvider().onPushTokenReceived(instanceIDToken, "google");

            nativeOnPushTokenReceived(instanceIDToken, m_handle.swap().get(), platformError);
        }
        else {

            registerInBackground(platformError);
        }
    }
}
