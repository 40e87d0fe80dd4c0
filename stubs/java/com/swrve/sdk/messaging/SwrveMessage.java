/* Stand-in for the Swrve SDK (not served): an in-app message, from the stored campaigns
 * ({"name": ..., "formats": [...]}), and the Swrve instance that presses of its buttons go to. */
package com.swrve.sdk.messaging;

import com.swrve.sdk.Swrve;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SwrveMessage
{
	private final Swrve m_controller;
	private final String m_name;
	private final List<SwrveMessageFormat> m_formats = new ArrayList<SwrveMessageFormat>();

	public SwrveMessage(Swrve controller, JSONObject message)
	{
		m_controller = controller;
		m_name = message.optString("name");
		JSONArray formats = message.optJSONArray("formats");
		for (int i = 0; formats != null && i < formats.length(); ++i)
		{
			m_formats.add(new SwrveMessageFormat(formats.optJSONObject(i)));
		}
	}

	public Swrve getController()
	{
		return m_controller;
	}

	public String getName()
	{
		return m_name;
	}

	public List<SwrveMessageFormat> getFormats()
	{
		return m_formats;
	}
}
