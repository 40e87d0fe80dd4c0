package com.alvador.ninjump.platform;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game's saved data: values under a key within a named group. They are kept in memory; load
 * reads them from the app's file "savedata.json" and save writes them back. Calls without a group
 * use the group "default".
 */
public class SaveData
{
	private static final String DEFAULT_GROUP = "default";
	private static File m_file = null;
	private static JSONObject m_data = new JSONObject();

	public static void Init(Context context)
	{
		m_file = new File(context.getFilesDir(), "savedata.json");
		m_data = new JSONObject();
	}

	public static void load() throws IOException, JSONException
	{
		if (m_file.exists())
		{
			byte[] bytes = new byte[(int)m_file.length()];
			FileInputStream in = new FileInputStream(m_file);
			try
			{
				int read = 0;
				while (read < bytes.length)
					read += in.read(bytes, read, bytes.length - read);
			}
			finally
			{
				in.close();
			}
			m_data = new JSONObject(new String(bytes, "UTF-8"));
		}
	}

	/** Writes the data to the file; a failure leaves the last saved file as it was. */
	public static void save()
	{
		try
		{
			File temp = new File(m_file.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(temp);
			out.write(m_data.toString().getBytes("UTF-8"));
			out.close();
			temp.renameTo(m_file);
		}
		catch (IOException e)
		{
			Log.e("SaveData", "save failed", e);
		}
	}

	public static <T> T read(T defaultValue, String key)
	{
		return read(defaultValue, key, DEFAULT_GROUP);
	}

	/** The value saved under key in group, or defaultValue when there is none of its type. */
	@SuppressWarnings("unchecked")
	public static <T> T read(T defaultValue, String key, String group)
	{
		JSONObject values = m_data.optJSONObject(group);
		Object value = values == null ? null : values.opt(key);
		return value != null && defaultValue.getClass().isInstance(value) ? (T)value : defaultValue;
	}

	public static void write(Object value, String key)
	{
		write(value, key, DEFAULT_GROUP);
	}

	public static void write(Object value, String key, String group)
	{
		try
		{
			JSONObject values = m_data.optJSONObject(group);
			if (values == null)
			{
				values = new JSONObject();
				m_data.put(group, values);
			}
			values.put(key, value);
		}
		catch (JSONException e)
		{
			Log.e("SaveData", "write " + group + "/" + key, e);
		}
	}

	public static boolean groupExists(String group)
	{
		return m_data.has(group);
	}

	public static boolean keyExists(String key, String group)
	{
		return groupExists(group) && m_data.optJSONObject(group).has(key);
	}

	public static void deleteGroup(String group)
	{
		m_data.remove(group);
	}
}
