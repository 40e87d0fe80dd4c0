/* Stand-in for the Swrve SDK (not served): a message's button, from the stored campaigns
 * ({"name": ..., "type": "Dismiss"|"Custom", "action": ...}). */
package com.swrve.sdk.messaging;

import org.json.JSONObject;

public class SwrveButton
{
	private final String m_name;
	private final SwrveActionType m_actionType;
	private final String m_action;

	public SwrveButton(JSONObject button)
	{
		m_name = button.optString("name");
		m_actionType = SwrveActionType.valueOf(button.optString("type"));
		m_action = button.optString("action");
	}

	public String getName()
	{
		return m_name;
	}

	public SwrveActionType getActionType()
	{
		return m_actionType;
	}

	public String getAction()
	{
		return m_action;
	}
}
