package com.jalvedex.social;

/**
 * The region whose servers the SDK uses (SdkSetup.changeHost); region is its number as sent to them.
 */
public enum PPYSNSRegion {
	GLOBAL(0), CHINA(1);

	public final int region;

	PPYSNSRegion(int region) {
		this.region = region;
	}
}
