/*
 * Starts the registration intent service whenever the instance ID token is refreshed, so a new
 * token is fetched and reported.
 */
package com.eltanix.bf_notification_google;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushNotificationIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Start refresh call
        startService(new Intent(this, PushNotificationRegistrationIntentService.class));
    }
}
