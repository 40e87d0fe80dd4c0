/* Stand-in for the Facebook SDK's link content: the fields of the feed post it makes. */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent
{
	private final Bundle m_parameters;

	private ShareLinkContent(Bundle parameters)
	{
		m_parameters = parameters;
	}

	/** The post's fields, for the stand-in's dialog and ShareApi. */
	public Bundle getParameters()
	{
		return new Bundle(m_parameters);
	}

	public static class Builder
	{
		private final Bundle m_parameters = new Bundle();

		public Builder setContentTitle(String title)
		{
			m_parameters.putString("name", title);
			return this;
		}

		public Builder setContentDescription(String description)
		{
			m_parameters.putString("description", description);
			return this;
		}

		public Builder setContentUrl(Uri url)
		{
			m_parameters.putString("link", url.toString());
			return this;
		}

		public Builder setImageUrl(Uri url)
		{
			m_parameters.putString("picture", url.toString());
			return this;
		}

		public Builder setQuote(String quote)
		{
			m_parameters.putString("quote", quote);
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(new Bundle(m_parameters));
		}
	}
}
