/* Stand-in for the Swrve SDK (not served): a message's layout for one orientation, from the stored
 * campaigns ({"orientation": "Portrait"|"Landscape", "buttons": [...]}). */
package com.swrve.sdk.messaging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SwrveMessageFormat
{
	private final SwrveOrientation m_orientation;
	private final List<SwrveButton> m_buttons = new ArrayList<SwrveButton>();

	public SwrveMessageFormat(JSONObject format)
	{
		m_orientation = SwrveOrientation.valueOf(format.optString("orientation"));
		JSONArray buttons = format.optJSONArray("buttons");
		for (int i = 0; buttons != null && i < buttons.length(); ++i)
		{
			m_buttons.add(new SwrveButton(buttons.optJSONObject(i)));
		}
	}

	public SwrveOrientation getOrientation()
	{
		return m_orientation;
	}

	public List<SwrveButton> getButtons()
	{
		return m_buttons;
	}
}
