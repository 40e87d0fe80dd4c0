package com.jalvedex.core;

import com.jalvedex.social.PPYSNSRegion;

/**
 * The SDK's configuration as SdkSetup reads it. No caller sets one, so the defaults hold: the
 * language of the application's "lang" string and the global servers.
 */
public final class SocialSdk {
	private static final SocialSdk instance = new SocialSdk();
	private final SocialConfig config = new SocialConfig();

	public static SocialSdk getInstance() {
		return instance;
	}

	public SocialConfig getSocialConfig() {
		return config;
	}

	public static final class SocialConfig {
		public String getPreferredLanguage() {
			return "auto";
		}

		public PPYSNSRegion getSNSRegion() {
			return PPYSNSRegion.GLOBAL;
		}
	}
}
