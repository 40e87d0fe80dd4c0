/*
 * A Serializable value object for a scheduled notification. It keeps the identifier, category,
 * message, parameters and expiration, plus the id set once the notification has fired.
 */
package com.eltanix.bf_notification;

import java.io.Serializable;

public class LocalNotification implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 6310941860069301963L;

	private String m_category = "";
	private String m_message = "";
	private String[] m_parameters = null;
	private String m_identifier = "";
	private long m_expiration = 0;
	/**
	 * -1 means no fired id has been set yet.
	 */
	private int m_firedNotificationId = -1;
	
	public LocalNotification(String identifier, String category, String message, String[] parameters, long expiration)
	{
		m_message = message;
		m_identifier = identifier;
		m_expiration = expiration;
		m_category = category;
		
		if (null != parameters)
		{
			// Copies the array so that later changes to the caller's array do not reach this
			// object. The getter returns this internal copy.
			m_parameters = new String[parameters.length];
			System.arraycopy(parameters, 0, m_parameters, 0, parameters.length);
		}
		
		m_firedNotificationId = -1;
	}

	public String getCategory()
	{
		return m_category;
	}

	public long getExpiration()
	{
		return m_expiration;
	}
	
	public int getFiredNotificationId()
	{
		return m_firedNotificationId;
	}
	
	public String getIdentifier()
	{
		return m_identifier;
	}

	public String getMessage()
	{
		return m_message;
	}

	public String[] getParameters()
	{
		return m_parameters;
	}

	public void setFiredNotificationId(int firedNotificationId)
	{
		m_firedNotificationId = firedNotificationId;
	}
}
