/* Stand-in for the Google Mobile Ads SDK's reward item (an ad service, not rebuilt): the amount and
 * type of a rewarded video's reward. */
package com.google.android.gms.ads.reward;

public class RewardItem
{
	private final int m_amount;
	private final String m_type;

	public RewardItem(int amount, String type)
	{
		m_amount = amount;
		m_type = type;
	}

	public int getAmount()
	{
		return m_amount;
	}

	public String getType()
	{
		return m_type;
	}
}
