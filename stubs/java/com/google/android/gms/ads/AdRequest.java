/* Stand-in for the Google Mobile Ads SDK's ad request (an ad service, not rebuilt): it holds the
 * network extras per adapter class, shown by its text. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private final Map<String, Bundle> m_extras;

	private AdRequest(Map<String, Bundle> extras)
	{
		m_extras = extras;
	}

	@Override
	public String toString()
	{
		return m_extras.toString();
	}

	public static class Builder
	{
		private final Map<String, Bundle> m_extras = new LinkedHashMap<String, Bundle>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras)
		{
			m_extras.put(adapterClass.getSimpleName(), extras);
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(m_extras);
		}
	}
}
