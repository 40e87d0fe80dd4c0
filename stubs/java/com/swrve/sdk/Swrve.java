/* Stand-in for the Swrve SDK (not served, and it reports to servers these machines cannot reach).
 * It queues the session's events (session start and end, named events, purchases, currency, user
 * attributes, device info with the push token, message button presses), and where the SDK would post
 * them to Swrve, sendQueuedEvents writes the batch to the device log under the tag "SwrveSDK".
 * Campaigns and resources are read from the SDK's local storage (MemoryCachedLocalStorage), where
 * Swrve's servers' answers would be cached: "campaigns" maps an event name to the in-app message that
 * it triggers, "resources" maps a resource id to its attributes. */
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.localstorage.MemoryCachedLocalStorage;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveDialogListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;
import com.swrve.sdk.messaging.ISwrveMessageListener;
import com.swrve.sdk.messaging.SwrveButton;
import com.swrve.sdk.messaging.SwrveMessage;
import com.swrve.sdk.messaging.SwrveOrientation;
import com.swrve.sdk.messaging.view.SwrveDialog;
import com.swrve.sdk.qa.SwrveQAUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Swrve
{
	private static final String TAG = "SwrveSDK";

	protected WeakReference<Activity> activityContext = null;
	protected WeakReference<SwrveDialog> currentDialog = null;
	protected SwrveConfig config;
	protected SwrveQAUser qaUser = null;
	protected String registrationId = null;
	protected MemoryCachedLocalStorage cachedLocalStorage;
	protected String appVersion = null;
	protected int previousOrientation = Configuration.ORIENTATION_UNDEFINED;
	protected ISwrveInstallButtonListener installButtonListener = null;
	protected ISwrveCustomButtonListener customButtonListener = null;
	protected ISwrveDialogListener dialogListener = null;

	private final Context m_context;
	private final int m_appId;
	private final String m_apiKey;
	private final String m_userId;
	private final List<Map<String, Object>> m_queue = new ArrayList<Map<String, Object>>();
	private boolean m_started = false;
	private JSONObject m_campaigns = new JSONObject();
	private final SwrveResourceManager m_resourceManager = new SwrveResourceManager();
	private ISwrveResourcesListener m_resourcesListener = null;
	private ISwrveMessageListener m_messageListener = null;

	protected Swrve(Context context, int appId, String apiKey, SwrveConfig config)
	{
		m_context = context.getApplicationContext();
		m_appId = appId;
		m_apiKey = apiKey;
		this.config = config;
		cachedLocalStorage = new MemoryCachedLocalStorage(m_context);
		String userId = config.getUserId();
		if (userId == null)
		{
			// An anonymous user keeps one id per install.
			userId = cachedLocalStorage.getSharedEntry("userId");
			if (userId == null)
			{
				userId = UUID.randomUUID().toString();
				cachedLocalStorage.setAndFlushSharedEntry("userId", userId);
			}
		}
		m_userId = userId;
		try
		{
			appVersion = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		if (config.isAutoDownloadCampaignsAndResources())
		{
			refreshCampaignsAndResources();
		}
	}

	/** The first call starts the session. */
	public void onCreate(Activity activity)
	{
		activityContext = new WeakReference<Activity>(activity);
		if (!m_started)
		{
			m_started = true;
			queueEvent("session_start", null, null);
			String referrer = cachedLocalStorage.getSharedEntry("referrer");
			if (referrer != null)
			{
				userUpdate(Collections.singletonMap("swrve.referrer_id", referrer));
				cachedLocalStorage.setAndFlushSharedEntry("referrer", null);
			}
			queueDeviceInfoNow(false);
			afterBind();
		}
	}

	/** Called once the session has started. */
	protected void afterBind()
	{
	}

	public void onResume(Activity activity)
	{
		activityContext = new WeakReference<Activity>(activity);
	}

	public void onPause()
	{
		sendQueuedEvents();
	}

	public void onDestroy(Activity activity)
	{
		removeCurrentDialog(activity);
	}

	/** With push set up (a sender id), an intent that a Swrve push opened (its id in the extra
	 * "swrve_push_id") counts as the push's engagement. */
	public void processIntent(Intent intent)
	{
		String pushId = intent.getStringExtra("swrve_push_id");
		if (config.getSenderId() != null && pushId != null)
		{
			queueEvent("event", map("name", "Swrve.Messages.Push-" + pushId + ".engaged"), null);
		}
	}

	public void sessionEnd()
	{
		queueEvent("session_end", null, null);
	}

	public synchronized void sendQueuedEvents()
	{
		if (!m_queue.isEmpty())
		{
			// Where the SDK posts the batch to Swrve, this only logs it and then empties the
			// queue, so each queued event shows up in exactly one logged batch and none is kept to
			// send again.
			Log.i(TAG, "batch for app " + m_appId + " (" + m_apiKey + "), user " + m_userId + ": " + new JSONArray(m_queue));
			m_queue.clear();
		}
	}

	public void shutdown()
	{
		removeCurrentDialog(null);
		activityContext = null;
	}

	public void event(String name)
	{
		event(name, null);
	}

	/** Queues the event, then shows the message that it triggers, if any. */
	public void event(String name, Map<String, String> payload)
	{
		queueEvent("event", map("name", name), payload);
		SwrveMessage message = getMessageForEvent(name);
		if (message != null && m_messageListener != null)
		{
			m_messageListener.onMessage(message, true);
		}
	}

	public SwrveMessage getMessageForEvent(String event)
	{
		// Where the SDK fetches campaigns and applies their display rules, this turns every stored
		// entry for the event into a fresh message on each call, with no limit on how often it
		// appears.
		JSONObject message = m_campaigns.optJSONObject(event);
		return (message == null ? null : new SwrveMessage(this, message));
	}

	/** A null value removes the attribute. */
	public void userUpdate(Map<String, String> attributes)
	{
		queueEvent("user", null, attributes);
	}

	public void purchase(String item, String currency, int cost, int quantity)
	{
		queueEvent("purchase", map("item", item, "currency", currency, "cost", String.valueOf(cost), "quantity", String.valueOf(quantity)), null);
	}

	public void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards)
	{
		queueEvent("iap", map("product_id", productId, "quantity", String.valueOf(quantity), "cost", String.valueOf(productPrice), "local_currency", currency, "rewards", String.valueOf(rewards.m_items)), null);
	}

	public void currencyGiven(String givenCurrency, double givenAmount)
	{
		queueEvent("currency_given", map("given_currency", givenCurrency, "given_amount", String.valueOf(givenAmount)), null);
	}

	public SwrveResourceManager getResourceManager()
	{
		return m_resourceManager;
	}

	public void setResourcesListener(ISwrveResourcesListener listener)
	{
		m_resourcesListener = listener;
	}

	/** Reads the stored campaigns and resources; the listener hears of resources that were there. */
	public void refreshCampaignsAndResources()
	{
		String campaigns = cachedLocalStorage.getSharedEntry("campaigns");
		String resources = cachedLocalStorage.getSharedEntry("resources");
		try
		{
			// Where the SDK downloads these from Swrve, this only parses the stored entries, and a
			// missing entry reads as {}. If the campaigns are unreadable, both old maps stay; if
			// only the resources are unreadable, the campaigns are already replaced. In either
			// case the listener is not called.
			m_campaigns = new JSONObject(campaigns == null ? "{}" : campaigns);
			m_resourceManager.m_resources = new JSONObject(resources == null ? "{}" : resources);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Stored campaigns or resources unreadable", e);
			return;
		}
		if (resources != null && m_resourcesListener != null)
		{
			m_resourcesListener.onResourcesUpdated();
		}
	}

	public void setCustomButtonListener(ISwrveCustomButtonListener listener)
	{
		customButtonListener = listener;
	}

	public void setMessageListener(ISwrveMessageListener listener)
	{
		m_messageListener = listener;
	}

	public void buttonWasPressedByUser(SwrveButton button)
	{
		_buttonWasPressedByUser(button);
	}

	protected void _buttonWasPressedByUser(SwrveButton button)
	{
		queueEvent("event", map("name", "Swrve.Messages.button_pressed", "button", button.getName(), "action", button.getAction()), null);
	}

	protected void removeCurrentDialog(Activity activity)
	{
		SwrveDialog dialog = (currentDialog == null ? null : currentDialog.get());
		if (dialog != null)
		{
			dialog.dismiss();
		}
		currentDialog = null;
	}

	protected void queueDeviceInfoNow(boolean sendNow)
	{
		queueEvent("device_update", map("registration_id", registrationId, "app_version", appVersion, "device", Build.MODEL, "os_version", Build.VERSION.RELEASE), null);
		if (sendNow)
		{
			sendQueuedEvents();
		}
	}

	protected SwrveOrientation getDeviceOrientation()
	{
		return (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? SwrveOrientation.Landscape : SwrveOrientation.Portrait);
	}

	protected void saveCurrentOrientation(Context context)
	{
		previousOrientation = context.getResources().getConfiguration().orientation;
	}

	protected synchronized void queueEvent(String type, Map<String, String> parameters, Map<String, String> payload)
	{
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("type", type);
		event.put("time", System.currentTimeMillis());
		if (parameters != null)
		{
			event.putAll(parameters);
		}
		if (payload != null)
		{
			event.put("payload", payload);
		}
		m_queue.add(event);
	}

	private static Map<String, String> map(String... keysAndValues)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
