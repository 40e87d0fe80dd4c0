/*
 * Turns each incoming cloud message bundle into a notification through PushNotifications and
 * passes it on to NotificationManager.
 */
package com.eltanix.bf_notification_google;

import android.os.Bundle;

import com.eltanix.bf_notification.Notification;
import com.eltanix.bf_notification.NotificationManager;
import com.google.android.gms.gcm.GcmListenerService;

public class PushNotificationListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Notification notification = PushNotifications.handleRemoteNotification(data);

        // handleRemoteNotification returns null when message keys are unavailable, no key matches
        // the bundle, or no intent could be created.
        if (notification != null) {
            NotificationManager.onNotificationReceived(notification);
        }
    }
}
