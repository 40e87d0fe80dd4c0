package com.eltanix.bf_facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook user as the engine receives it: the id, and the names that the request asked for
 * ("" when a name is missing).
 */
public class Person
{
	private final String m_id;
	private final String m_name;
	private final String m_firstName;
	private final String m_lastName;

	/**
	 * Throws when the object has no id.
	 */
	public Person(JSONObject jsonObject) throws JSONException
	{
		m_id = jsonObject.getString("id");
		m_name = jsonObject.optString("name");
		m_firstName = jsonObject.optString("first_name");
		m_lastName = jsonObject.optString("last_name");
	}

	public String getId()
	{
		return m_id;
	}

	@Override
	public String toString()
	{
		return "Person(" + m_id + ", " + m_name + ", " + m_firstName + ", " + m_lastName + ")";
	}
}
