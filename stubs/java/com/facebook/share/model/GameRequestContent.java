/* Stand-in for the Facebook SDK's game request content: the request's fields, with the recipients
 * under "to". */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent
{
	public enum Filters
	{
		APP_USERS, APP_NON_USERS
	}

	private final Bundle m_parameters;

	private GameRequestContent(Bundle parameters)
	{
		m_parameters = parameters;
	}

	/** The request's fields, for the stand-in's dialog. */
	public Bundle getParameters()
	{
		return new Bundle(m_parameters);
	}

	public static class Builder
	{
		private final Bundle m_parameters = new Bundle();

		public Builder setMessage(String message)
		{
			m_parameters.putString("message", message);
			return this;
		}

		public Builder setData(String data)
		{
			m_parameters.putString("data", data);
			return this;
		}

		public Builder setFilters(Filters filters)
		{
			// A null filter throws here, unlike the SDK's builder, which just stores it.
			m_parameters.putString("filters", filters.name().toLowerCase());
			return this;
		}

		public Builder setTo(String to)
		{
			ArrayList<String> recipients = new ArrayList<String>();
			recipients.add(to);
			return setRecipients(recipients);
		}

		public Builder setRecipients(List<String> recipients)
		{
			m_parameters.putStringArrayList("to", new ArrayList<String>(recipients));
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(new Bundle(m_parameters));
		}
	}
}
