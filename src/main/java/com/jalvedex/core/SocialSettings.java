package com.jalvedex.core;

/**
 * Names that depend on the region, set by SdkSetup.changeHost: the preferences store and the key
 * of this install's secret in it.
 */
public final class SocialSettings {
	public static String storeName;
	public static String secretName;
	public static String regionId;

	private SocialSettings() {
	}
}
