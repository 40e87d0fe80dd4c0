/* Stand-in for the Google Mobile Ads SDK's ad listener (an ad service, not rebuilt): the events of
 * an ad, each doing nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}
}
