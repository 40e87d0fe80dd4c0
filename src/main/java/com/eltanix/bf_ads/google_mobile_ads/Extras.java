package com.eltanix.bf_ads.google_mobile_ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to hold targeting parameters.
 */

class Extras
{
	/**
	 * Creates a bundle according to the targetingParams and return it.
	 * @param targetingParams - the list of entries to convert to a bundle.
	 */
	public static Bundle createBundle(List<TargetingParamsEntry> targetingParams)
	{
		// A null list gives a null bundle, which callers take to mean "add no extras".
		Bundle bundle = null;

		if(targetingParams != null)
		{
			bundle = new Bundle();

			// And now populate it
			for(Iterator<TargetingParamsEntry> iterator = targetingParams.iterator(); iterator.hasNext(); )
			{
				TargetingParamsEntry entry = iterator.next();

				// For duplicate keys the later entry overwrites the earlier one.
				bundle.putString(entry.m_key, entry.m_value);
			}
		}

		return bundle;
	}

	/**
	 * Creates a list of targeting params entries given the key-value pairs.
	 * @param keys - The keys of the targeting params entries.
	 * @param values - The values of the targeting params entries.
	 * @return The list of targeting params entries, or null if there are no keys.
	 */
	public static List<TargetingParamsEntry> createTargetingParamsEntries(String[] keys, String[] values)
	{
		List<TargetingParamsEntry>	params	= null;

		// keys must not be null. An empty array gives null. values must have at least keys.length
		// entries, and extra values are ignored.
		if(keys.length != 0)
		{
			params = new ArrayList<TargetingParamsEntry>();

			for(int i	= 0; i < keys.length; ++i)
			{
				TargetingParamsEntry entry	= new TargetingParamsEntry();

				entry.m_key	= keys[i];
				entry.m_value	= values[i];

				params.add(entry);
			}
		}

		return params;
	}

	/**
	 * Plain key/value pair copied into a Bundle string by createBundle.
	 */
	public static class TargetingParamsEntry
	{
		public String m_key;
		public String m_value;
	}
}
