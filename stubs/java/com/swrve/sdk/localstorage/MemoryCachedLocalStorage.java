/* Stand-in for the Swrve SDK (not served): the SDK's local storage, kept in the app's shared
 * preferences "swrve". It also holds what Swrve's servers last sent: "campaigns" and "resources". */
package com.swrve.sdk.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

public class MemoryCachedLocalStorage
{
	private final SharedPreferences m_preferences;

	public MemoryCachedLocalStorage(Context context)
	{
		m_preferences = context.getSharedPreferences("swrve", Context.MODE_PRIVATE);
	}

	public String getSharedEntry(String key)
	{
		return m_preferences.getString(key, null);
	}

	/** A null value removes the entry. */
	public void setAndFlushSharedEntry(String key, String value)
	{
		m_preferences.edit().putString(key, value).commit();
	}
}
