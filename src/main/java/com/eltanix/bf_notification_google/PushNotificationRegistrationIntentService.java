/*
 * Fetches the instance ID token for the configured sender ID and caches it in static fields that
 * every caller shares. setGCMNotificationSenderID must be called before a fetch; otherwise the
 * fetch logs an error and yields null. getInstanceIDToken fetches whenever nothing is cached.
 * onHandleIntent always fetches afresh, hands the token to native code and broadcasts
 * REGISTRATION_COMPLETE.
 */
package com.eltanix.bf_notification_google;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_notification.NotificationManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class PushNotificationRegistrationIntentService extends IntentService {

    /**
     * Action of the local broadcast that every handled intent sends, whether or not a token was
     * obtained.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    private static final String TAG = PushNotificationRegistrationIntentService.class.getSimpleName();

    /**
     * Stays null until a fetch reaches getToken. A fetch that throws or finds no sender ID leaves
     * the previous value unchanged.
     */
    private static String InstanceIDToken = null;
    private static String GCMNotificationSenderID = null;

    public PushNotificationRegistrationIntentService() {
        super(TAG);
    }

    /**
     * Returns the freshly fetched token, or null on any failure. Errors are logged as platform
     * errors rather than thrown. This method is not synchronized; it is reached both from the
     * synchronized getter and from the service's worker thread.
     */
    static String acquireInstanceIDToken()
    {
        String token = null;

        try {
            Application application = ApplicationContext.getMainApplicationInstance();
            InstanceID instanceID = InstanceID.getInstance(application);
            application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);

            // Look up the GCM Notification Sender ID
            String senderID = PushNotificationRegistrationIntentService.getGCMNotificationSenderID();

            if (senderID == null || senderID.isEmpty()) {
                String errorMessage = "PushNotificationRegistrationIntentService: getGCMNotificationSenderID() is missing null or empty";
                PlatformError platformError = NotificationManager.createPlatformError(NotificationManager.JavaResult_TokenRefreshFailed, errorMessage);
                BFSDebug.e(platformError.toString());
            } else {
                // getToken makes a blocking network request, and its result is cached before being
                // returned.
                token = instanceID.getToken(senderID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                PushNotificationRegistrationIntentService.setInstanceIDToken(token);
            }
        }
        catch(Exception e)
        {
            String errorMessage = "PushNotificationRegistrationIntentService.acquireInstanceIDToken: " + e.toString();
            PlatformError platformError = NotificationManager.createPlatformError(NotificationManager.JavaResult_TokenRefreshFailed, errorMessage);
            BFSDebug.e(platformError.toString());
        }
        return token;
    }

    public synchronized static String getGCMNotificationSenderID()
    {
        return GCMNotificationSenderID;
    }

    /**
     * Holds the class lock through the whole fetch, so concurrent callers wait and then see the
     * cached value. A null result makes the next call try again.
     */
    public synchronized static String getInstanceIDToken()
    {
        if(InstanceIDToken == null) {
            acquireInstanceIDToken();
        }

        return InstanceIDToken;
    }

    public synchronized static void setGCMNotificationSenderID(String senderId) {
        GCMNotificationSenderID = senderId;
    }

    private synchronized static void setInstanceIDToken(String token)
    {
        InstanceIDToken = token;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // REGISTRATION_COMPLETE is broadcast even when the fetch failed, so receivers must read
        // the token and check it for null. While a main activity exists, a non-null token also goes
        // to native code with handle 0 and no error.
        String token = acquireInstanceIDToken();
        if(token != null && ApplicationContext.getMainActivityInstance() != null){
            PushNotifications.nativeOnPushTokenReceived(token, 0, null);
        }

        // Notification that registration has completed
        Intent completed = new Intent(REGISTRATION_COMPLETE);
        // The broadcast goes through LocalBroadcastManager, so only receivers registered inside
        // this app process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(completed);
    }
}
