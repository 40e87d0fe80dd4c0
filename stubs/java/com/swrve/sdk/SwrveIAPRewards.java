/* Stand-in for the Swrve SDK (not served): the items that an in-app purchase gives, sent with its
 * event. */
package com.swrve.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SwrveIAPRewards
{
	final Map<String, Long> m_items = new LinkedHashMap<String, Long>();

	public void addItem(String name, long quantity)
	{
		m_items.put(name, quantity);
	}
}
