package com.jalvedex.si;

/**
 * The location screen's base: the SDK's "location" web page.
 */
public class LocationWebActivity extends SocialWebActivity {

	@Override
	protected String getDefaultInitUrl() {
		return "location";
	}
}
