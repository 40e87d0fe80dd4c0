/* Stand-in for the Google Mobile Ads SDK's rewarded video ad (an ad service, not rebuilt). Each load
 * is logged under the tag "ads" and answered on the main thread: loaded with an ad unit id, failed
 * as an invalid request without one. A load takes the reward that the ad network gives for its ad
 * unit, here the one last set with setReward (1 "Reward" until then). Shown once, the video is a
 * plain full-screen dialog: VIDEO_MILLIS after it opens it pays the reward that it was loaded
 * with, and closing it (back) ends the ad, without a reward before then. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderAd;

public class RewardedVideoAd
{
	public static final long VIDEO_MILLIS = 5000;

	private static RewardItem s_reward = new RewardItem(1, "Reward");

	private final Context m_context;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener m_listener;
	private RewardItem m_reward;
	private boolean m_loaded;

	public RewardedVideoAd(Context context)
	{
		m_context = context;
	}

	/** The ad network's reward for the ad units, taken by the next loads. */
	public static void setReward(int amount, String type)
	{
		s_reward = new RewardItem(amount, type);
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
	{
		m_listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request)
	{
		Log.i("ads", "RewardedVideoAd.loadAd(" + adUnitId + ", " + request + ")");
		final RewardItem reward = s_reward;
		m_handler.post(() ->
		{
			if (adUnitId == null || adUnitId.isEmpty())
			{
				m_listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
			else
			{
				m_reward = reward;
				m_loaded = true;
				m_listener.onRewardedVideoAdLoaded();
			}
		});
	}

	public boolean isLoaded()
	{
		return m_loaded;
	}

	public void show()
	{
		m_loaded = false;
		final RewardItem reward = m_reward;
		final Runnable end = () -> m_listener.onRewarded(reward);
		PlaceholderAd.show(m_context, "Video ad", dialog ->
		{
			m_handler.removeCallbacks(end);
			m_listener.onRewardedVideoAdClosed();
		});
		m_listener.onRewardedVideoAdOpened();
		m_listener.onRewardedVideoStarted();
		m_handler.postDelayed(end, VIDEO_MILLIS);
	}
}
