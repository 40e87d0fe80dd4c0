/* Stand-in for the Swrve SDK (not served): the resources (id -> attributes) last read by
 * Swrve.refreshCampaignsAndResources. */
package com.swrve.sdk;

import org.json.JSONObject;

public class SwrveResourceManager
{
	JSONObject m_resources = new JSONObject();

	public String getAttributeAsString(String resourceId, String attributeId, String defaultValue)
	{
		JSONObject resource = m_resources.optJSONObject(resourceId);
		return (resource == null ? defaultValue : resource.optString(attributeId, defaultValue));
	}
}
