/*
 * Turns the video-ad response codes into PlatformError objects tagged "GoogleVideoAds". The code
 * is an index into the message table, so values 0 to 6 must follow the order of the
 * slash-separated messages. The two-argument form appends ": " and the extra text, so
 * AdUnitMismatch with "x" gives "Ad Unit Mismatch: x".
 */
package com.eltanix.bf_google_video_ads;

import com.eltanix.bf_core.error.PlatformError;

public class GoogleVideoAdsResponse
{
	public static final int RequestInFlight = 0;
	public static final int UserCancelled = 1;
	public static final int AdNotAvailable = 2;
	public static final int AdUnitMismatch = 3;
    public static final int PreloadCancelled = 4;
    public static final int InternalError = 5;
    public static final int PlatformError = 6;

	/**
	 * split drops the trailing empty string, so the table holds seven messages, one for each
	 * constant.
	 */
	private static final String[] m_platformErrorMessages = "Request In Flight/User Cancelled/Ad Not Available/Ad Unit Mismatch/Preload Cancelled/Internal Error/Platform Error/".split("/");

	public static PlatformError createPlatformError(int _responseCode, String _data)
	{
		return new PlatformError("GoogleVideoAds", m_platformErrorMessages[_responseCode] + ": " + _data, _responseCode);
	}

	public static PlatformError createPlatformError(int _responseCode)
	{
		return new PlatformError("GoogleVideoAds", m_platformErrorMessages[_responseCode], _responseCode);
	}
	
}
