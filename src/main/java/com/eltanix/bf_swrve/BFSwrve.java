/*
 * Bridges native calls to a single Swrve session held in m_swrve, forwarding user attributes,
 * events, purchases and resource refreshes to it. startSessionForUser creates a session after
 * ending any existing one, and endCurrentSession or dispose tears it down. The event and resource
 * methods use m_swrve directly, so they need an active session. As a lifecycle listener it
 * forwards activity create, resume, pause and destroy to the session when one exists. It also
 * keeps the latest push token so that sessions started later receive it.
 */
package com.eltanix.bf_swrve;

import android.app.Activity;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.swrve.sdk.ISwrveResourcesListener;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.config.SwrveConfig;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BFSwrve extends LifecycleListener {

    // Response codes passed back to the native layer.
    private static int RESPONSE_CODE_SUCCESS = 0;
    /**
     * Sent to native code when no resources update arrives within TIMEOUT_MILLISECONDS, which is
     * 10000 ms (ten seconds).
     */
    private static int RESPONSE_CODE_TIMEOUT = 1;
    private static long TIMEOUT_MILLISECONDS = 10000;

    private BFSwrveExtended m_swrve = null;
    /**
     * Fixed at construction. When false, startSessionForUser skips the stored token and no
     * activity intents are processed, but onPushTokenReceived still forwards tokens to a live
     * session.
     */
    private boolean m_pushEnabled;
    // Push data is null until set
    private String m_pushToken = null;
    private String m_pushTokenType = null;
    
    /**
     * Registers for lifecycle callbacks at once, so push tokens that arrive before any session
     * starts are kept for later.
     */
    public BFSwrve(boolean pushEnabled) {

        m_pushEnabled = pushEnabled;

        // Listen to application lifecycle changes to ensure we report them to swrve.
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }

    public void dispose() {
    
        // End sessions
        endCurrentSession();

        // Remove swrve from receiving lifecycle events.
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    public void startSession(int appId, String apiKey) {
        startSessionForUser(appId, apiKey, null);
    }

    /**
     * userId may be null, as it is when called from startSession. The new session is told about
     * the current main activity straight away instead of waiting for a lifecycle callback.
     */
    public void startSessionForUser(int appId, String apiKey, String userId) {

        endCurrentSession();

        Activity activity = ApplicationContext.getMainActivityInstance();
        m_swrve = new BFSwrveExtended(activity, appId, apiKey, getSwrveConfig(userId));
        m_swrve.onCreate(activity);

        if(m_pushEnabled) {
            if (m_pushToken != null) {
                m_swrve.setPushToken(m_pushToken, m_pushTokenType);
            }
            // Lets the session see the intent that started the activity.
            Intent intent = activity.getIntent();
            if(intent != null) {
                m_swrve.processIntent(intent);
            }
        }
    }

    public void endCurrentSession() {

        if(m_swrve != null) {
            // End the current session.
            m_swrve.sessionEnd();

            // Also ensure any events reported up to this point are committed.
            m_swrve.sendQueuedEvents();

            // Shutdown comes only after the end event has been queued and flushed. Nulling the
            // field afterwards makes lifecycle callbacks and repeated calls do nothing.
            m_swrve.shutdown();

            m_swrve = null;
        }
    }

    public boolean canShowInAppMessageForEvent(String event) {

        return (m_swrve.getMessageForEvent(event) != null);
    }

    public void dismissInAppMessage() {

        m_swrve.dismissInAppMessage();
    }

    public void associateUserInformation(String informationKey, String information) {
        HashMap<String, String> map = new HashMap<>();
        map.put(informationKey, information);
        m_swrve.userUpdate(map);
    }

    public void associateUserInformation(String []informationKeys, String []information) {
        HashMap<String, String> map = makeHashMap(informationKeys, information);
        m_swrve.userUpdate(map);
    }

    /**
     * Each key is sent with a null value, and duplicate keys collapse into one entry.
     */
    public void disassociateUserInformation(String []informationKeys) {
        HashMap<String, String> map = new HashMap<>();
        for(int i = 0; i < informationKeys.length; ++i) {
            map.put(informationKeys[i], null);
        }
        m_swrve.userUpdate(map);
    }

    public String getResourceAttributeAsString(String resourceId, String attributeId) {

        return m_swrve.getResourceManager().getAttributeAsString(resourceId, attributeId, null);
    }

    public void refreshResources(final long handle) {

        // Both callbacks use the same handle; whichever comes first answers it.
        final AtomicBoolean answered = new AtomicBoolean(false);
        m_swrve.setResourcesListener(new ISwrveResourcesListener() {
            @Override
            public void onResourcesUpdated() {
                if (!answered.getAndSet(true))
                    nativeResponseCodeCallback(handle, RESPONSE_CODE_SUCCESS);
            }
        });

        // Timeout no update occurred
        ApplicationContext.getMainHandlerInstance().postDelayed(new Runnable() {

            @Override
            public void run() {

                // The timer is never cancelled. After a success it still fires, but getAndSet
                // finds true and sends nothing.
                if (!answered.getAndSet(true))
                    nativeResponseCodeCallback(handle, RESPONSE_CODE_TIMEOUT);
            }
        }, TIMEOUT_MILLISECONDS);

        // The refresh starts only after the listener and timer are in place, so an update that
        // arrives at once is not missed.
        m_swrve.refreshCampaignsAndResources();
    }

    /**
     * Item and value arrays are paired by index. Each value array must be at least as long as its
     * item array.
     */
    public void sendUnvalidatedIAPEvent(
            String[] positiveItems,     // Received by the player in this event.
            long[] positiveValues,      // Quantity of the received item
            String[] negativeItems,     // Given to some other party by the player
            long[] negativeValues,      // Quantity of the given item
            double cost,
            String currency,
            String productId,
            int quantity) {

        HashMap<String, Long> positiveMap = makeHashMap(positiveItems, positiveValues);
        HashMap<String, Long> negativeMap = makeHashMap(negativeItems, negativeValues);

        sendUnvalidatedIAPEvent(positiveMap, negativeMap, cost, currency, productId, quantity);
    }

    public void sendUnvalidatedIAPEvent(HashMap<String, Long> positiveItems, HashMap<String, Long> negativeItems, double cost, String currency, String listingId, int quantity) {

        SwrveIAPRewards rewards = new SwrveIAPRewards();

        for(String key : positiveItems.keySet()) {
            rewards.addItem(key,  positiveItems.get(key));
        }

        for(String key : negativeItems.keySet()) {
            // Given-away items are added with negated quantities; for example, 5 of an item given
            // away becomes -5.
            rewards.addItem(key,  -negativeItems.get(key));
        }

        m_swrve.iap(quantity, listingId, cost, currency, rewards);
    }

    public void sendPurchasedItemEvent(String item, String category, float cost, int quantity) {

        // The cast truncates toward zero; for example, a cost of 2.99 is sent as 2.
        m_swrve.purchase(item, category, (int) cost, quantity);
    }

    public void sendEvent(String eventName, String []keys, String []values) {

        sendEvent(eventName, makeHashMap(keys, values));
    }

    public void sendEvent(String eventName, HashMap<String, String> eventInformation) {

        m_swrve.event(eventName, eventInformation);
    }

    public void sendEvent(String eventName) {

        m_swrve.event(eventName);
    }

    public void sendCurrencyGivenEvent(String currency, float amount) {

        m_swrve.currencyGiven(currency, amount);
    }

    /**
     * A later duplicate key overwrites the earlier entry, and values beyond the length of strings
     * are ignored.
     */
    private HashMap<String,Long> makeHashMap(String []strings, long []values) {

        HashMap<String, Long> result = new HashMap<>();

        for(int i = 0; i < strings.length; ++i) {
            result.put(strings[i], values[i]);
        }
        return result;
    }

    private HashMap<String,String> makeHashMap(String []strings, String []values) {

        HashMap<String, String> result = new HashMap<>();

        for(int i = 0; i < strings.length; ++i) {
            result.put(strings[i], values[i]);
        }
        return result;
    }

    private SwrveConfig getSwrveConfig(String userId) {

        SwrveConfig config = new SwrveConfig();
        config.setUserId(userId);
        // No sender ID is configured here; push tokens reach the session through setPushToken
        // instead.
        config.setSenderId(null);

        // Disable automatic download of campaigns and resources.
        config.setAutoDownloadCampaignsAndResources(false);

        return config;
    }

    /**
     * Receives the handle given to refreshResources together with RESPONSE_CODE_SUCCESS or
     * RESPONSE_CODE_TIMEOUT.
     */
    private static native void nativeResponseCodeCallback(long callback, int code);

    @Override
    public void onActivityResume(boolean isLoading) {

        if(m_swrve != null) {
            Activity activity = ApplicationContext.getMainActivityInstance();
            m_swrve.onResume(activity);

            if (m_pushEnabled) {
                // The current activity intent is passed to the session again on every resume.
                Intent intent = activity.getIntent();
                if (intent != null) {
                    m_swrve.processIntent(intent);
                }
            }
        }
    }

    @Override
    public void onActivityCreate() {

        Activity activity = ApplicationContext.getMainActivityInstance();

        if (m_swrve != null)
            m_swrve.onCreate(activity);
    }

    @Override
    public void onActivityPause() {

        if (m_swrve != null)
            m_swrve.onPause();
    }

    @Override
    public void onActivityDestroy() {

        if (m_swrve != null) {
            Activity activity = ApplicationContext.getMainActivityInstance();

            m_swrve.onDestroy(activity);
        }
    }
    
    /**
     * Keeps the latest token even when no session exists, so startSessionForUser can apply it
     * later.
     */
    @Override
    public void onPushTokenReceived(String pushToken, String pushTokenType) {
        
        // Assign token data
        m_pushToken = pushToken;
        m_pushTokenType = pushTokenType;

        // If there is a session, allow our swrve to know about it.
        if (m_swrve != null)
            m_swrve.setPushToken(m_pushToken, m_pushTokenType);
    }
        
}
