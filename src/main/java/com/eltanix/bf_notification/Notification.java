/*
 * A notification model that can be built directly, converted from a LocalNotification, or
 * round-tripped through a JSON string. toJSONString and fromJSONString use the same key constants,
 * and the parameters are stored as a JSON array encoded into a string field. On a JSON error,
 * either direction logs a PlatformError built by NotificationManager and returns null. A fired id
 * of -1 means not fired, and getShouldBeSentToNative is derived from it.
 */
package com.eltanix.bf_notification;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification
{
	public enum Type { NONE, LOCAL, REMOTE };

	protected String m_category = "";
	protected String m_message = "";
	protected String m_soundResourceFileName = "";
	protected String[] m_parameters = null;
	protected String m_identifier = "";
	protected long m_expiration = 0;
	protected int m_firedNotificationId = -1;
	protected boolean m_sentToNative = false;
	protected Type m_type = Type.NONE;

	/**
	 * Keys shared by serialization and parsing. Changing one makes previously stored strings
	 * unreadable.
	 */
	private static final String m_typeKey = "m_type";
	private static final String m_categoryKey = "m_category";
	private static final String m_messageKey = "m_message";
	private static final String m_soundResourceFileNameKey = "m_soundResourceFileName";
	private static final String m_identifierKey = "m_identifier";
	private static final String m_parametersKey = "m_parameters";
	private static final String m_expirationKey = "m_expiration";
	private static final String m_firedNotificationIdKey = "m_firedNotificationId";
	private static final String m_sentToNativeKey = "m_sentToNative";

	/**
	 * Used only by the factory methods, which then overwrite every field.
	 */
	private Notification()
	{
		this(Type.NONE, "", "", "", null, "", 0);
	}

	public static Notification fromJSONString(String json_string)
	{
		Notification result = null;

        try
        {
            result = new Notification();
			JSONObject object = new JSONObject(json_string);

			// Type.valueOf throws IllegalArgumentException for an unknown name, which the second
			// catch handles.
			result.m_type = Type.valueOf(object.getString(m_typeKey));
			result.m_category = object.getString(m_categoryKey);
			result.m_message = object.getString(m_messageKey);
			result.m_identifier = object.getString(m_identifierKey);

			// The sound file name is the only optional key. getString throws JSONException for any
			// other missing key.
			if (object.has(m_soundResourceFileNameKey))
			{
				result.m_soundResourceFileName = object.getString(m_soundResourceFileNameKey);
			}

			// Parameters are a string that holds JSON, so they are parsed a second time, for
			// example "[\"a\",\"b\"]" gives {"a","b"}.
			String parametersString = object.getString(m_parametersKey);
			JSONArray parameters = new JSONArray(parametersString);
			int count = parameters.length();

			// An empty array leaves m_parameters null, so null and empty parameters both read back
			// as null.
			if (count > 0)
			{
				result.m_parameters = new String[count];

				for (int i = 0; i < count; ++i)
				{
					result.m_parameters[i] = parameters.getString(i);
				}
			}

			result.m_expiration = object.getLong(m_expirationKey);
			result.m_firedNotificationId = object.getInt(m_firedNotificationIdKey);
			result.m_sentToNative = object.getBoolean(m_sentToNativeKey);
        }
        catch (JSONException e)
        {
            PlatformError pe = NotificationManager.createPlatformError(NotificationManager.JavaResult_InternalError,
																	   "Notification.fromJSONString: " + e.toString());
            BFSDebug.e(pe.toString());
            result = null;
        }
        catch (IllegalArgumentException e)
        {
            PlatformError pe = NotificationManager.createPlatformError(NotificationManager.JavaResult_InternalError,
																	   "Notification.fromJSONString: " + e.toString());
            BFSDebug.e(pe.toString());
			result = null;
		}

		return result;
	}

	/**
	 * Copies a LocalNotification's fields into a LOCAL notification with no sound file.
	 */
	public static Notification fromLocalNotification(LocalNotification notification)
	{
		Notification result = new Notification();
		result.m_type = Type.LOCAL;
		result.m_category = notification.getCategory();
		result.m_message = notification.getMessage();
		result.m_identifier = notification.getIdentifier();
		// This shares the LocalNotification's parameter array rather than copying it.
		result.m_parameters = notification.getParameters();
		result.m_expiration = notification.getExpiration();
		result.m_firedNotificationId = notification.getFiredNotificationId();
		// True when the local notification already has a fired id other than -1.
		result.m_sentToNative = result.getShouldBeSentToNative();
		return result;
	}

	public Notification(Type type, String identifier, String message,
			String soundResourceFileName, String[] parameters)
	{
		this(type, identifier, message, soundResourceFileName, parameters, "", 0);
	}

	/**
	 * Copies the parameter array and always starts with fired id -1 and m_sentToNative false.
	 */
	public Notification(Type type, String identifier, String message, String soundResourceFileName, String[] parameters,
			String category, long expiration)
	{
		m_type = type;

		if (null != message)
		{
			m_message = message;
		}
		
		if (null != m_identifier)
		{
			m_identifier = identifier;
		}

		m_message = message;
		m_soundResourceFileName = soundResourceFileName;
		m_identifier = identifier;
		m_expiration = expiration;
		m_category = category;

		if (null != parameters)
		{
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

	public boolean getSentToNative()
	{
		return m_sentToNative;
	}

	/**
	 * True once a fired id has been set, for example 7 gives true and the initial -1 gives false.
	 */
	public boolean getShouldBeSentToNative()
	{
		return (-1 != getFiredNotificationId());
	}

	public String getSoundResourceFileName()
	{
		return m_soundResourceFileName;
	}

	/**
	 * Returns the enum name, which is the same form that fromJSONString passes to Type.valueOf.
	 */
	public String getType()
	{
		return m_type.toString();
	}

	public void setFiredNotificationId(int firedNotificationId)
	{
		m_firedNotificationId = firedNotificationId;
	}

	public void setSentToNative(boolean sentToNative)
	{
		m_sentToNative = sentToNative;
	}

	public String toJSONString()
	{
		JSONObject object = new JSONObject();

        try
        {
			object.put(m_typeKey, m_type.toString());
			object.put(m_categoryKey, m_category);
			object.put(m_messageKey, m_message);
			object.put(m_soundResourceFileNameKey, m_soundResourceFileName);
			object.put(m_identifierKey, m_identifier);

			JSONArray parameters = new JSONArray();

			// Null parameters are written as "[]", which fromJSONString reads back as null.
			if (null != m_parameters)
			{
				for (String parameter : m_parameters)
				{
					parameters.put(parameter);
				}
			}

			// The array is stored as its string form, not as a nested array, to match the double
			// parse in fromJSONString.
			object.put(m_parametersKey, parameters.toString());
			object.put(m_expirationKey, m_expiration);
			object.put(m_firedNotificationIdKey, m_firedNotificationId);
			object.put(m_sentToNativeKey, m_sentToNative);
        }
        catch (JSONException e)
        {
            PlatformError pe = NotificationManager.createPlatformError(NotificationManager.JavaResult_InternalError,
            		"Notification.toJSONString: " + e.toString());
            BFSDebug.e(pe.toString());
            return null;
        }

		return object.toString();
	}
}
