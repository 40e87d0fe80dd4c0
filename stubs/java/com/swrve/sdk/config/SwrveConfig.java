/* Stand-in for the Swrve SDK (not served): the settings of a session. */
package com.swrve.sdk.config;

public class SwrveConfig
{
	private String m_userId = null;
	private String m_senderId = null;
	private boolean m_autoDownload = true;

	public String getUserId()
	{
		return m_userId;
	}

	public void setUserId(String userId)
	{
		m_userId = userId;
	}

	public String getSenderId()
	{
		return m_senderId;
	}

	public void setSenderId(String senderId)
	{
		m_senderId = senderId;
	}

	public boolean isAutoDownloadCampaignsAndResources()
	{
		return m_autoDownload;
	}

	public void setAutoDownloadCampaignsAndResources(boolean autoDownload)
	{
		m_autoDownload = autoDownload;
	}

	/** The least down-sampling of a message's images; the stand-in's messages have none. */
	public int getMinSampleSize()
	{
		return 1;
	}
}
