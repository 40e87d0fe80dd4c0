/* Stand-in for the Facebook SDK's app events logger (it reports to servers these machines cannot
 * reach): where the SDK would send an event, it writes it to the device log under the tag
 * "AppEventsLogger", marked "limited" while event and data usage is limited. Nothing is held back,
 * so a stop has nothing left to keep. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger
{
	private final Context m_context;

	private AppEventsLogger(Context context)
	{
		m_context = context;
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger(context.getApplicationContext());
	}

	public static void activateApp(Application application, String appId)
	{
		new AppEventsLogger(application).send("fb_mobile_activate_app", null, null, appId);
	}

	public static void onContextStop()
	{
	}

	public void logEvent(String eventName)
	{
		send(eventName, null, null, null);
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		send(eventName, null, parameters, null);
	}

	public void logEvent(String eventName, double valueToSum)
	{
		send(eventName, valueToSum, null, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		send(eventName, valueToSum, parameters, null);
	}

	public void logPurchase(BigDecimal amount, Currency currency)
	{
		logPurchase(amount, currency, null);
	}

	public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters)
	{
		Bundle purchase = parameters == null ? new Bundle() : new Bundle(parameters);
		purchase.putString("fb_currency", currency.getCurrencyCode());
		send("fb_mobile_purchase", amount.doubleValue(), purchase, null);
	}

	private void send(String eventName, Double valueToSum, Bundle parameters, String appId)
	{
		TreeMap<String, Object> values = new TreeMap<String, Object>();
		if (parameters != null)
		{
			for (String key : parameters.keySet())
			{
				values.put(key, parameters.get(key));
			}
		}
		Log.i("AppEventsLogger", eventName + (appId == null ? "" : " " + appId) + (valueToSum == null ? "" : " " + valueToSum) + " " + values
			+ (FacebookSdk.getLimitEventAndDataUsage(m_context) ? " limited" : ""));
	}
}
