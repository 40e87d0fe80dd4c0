/* Stand-in for the Google Mobile Ads SDK's DoubleClick ad request (an ad service, not rebuilt): it
 * holds the network extras per adapter class and the child-directed tag, shown by its text. */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherAdRequest
{
	private final Map<String, Bundle> m_extras;
	private final boolean m_childDirected;

	private PublisherAdRequest(Map<String, Bundle> extras, boolean childDirected)
	{
		m_extras = extras;
		m_childDirected = childDirected;
	}

	@Override
	public String toString()
	{
		return m_extras + " childDirected=" + m_childDirected;
	}

	public static class Builder
	{
		private final Map<String, Bundle> m_extras = new LinkedHashMap<String, Bundle>();
		private boolean m_childDirected;

		public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapterClass, Bundle extras)
		{
			m_extras.put(adapterClass.getSimpleName(), extras);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected)
		{
			m_childDirected = childDirected;
			return this;
		}

		public PublisherAdRequest build()
		{
			return new PublisherAdRequest(m_extras, m_childDirected);
		}
	}
}
