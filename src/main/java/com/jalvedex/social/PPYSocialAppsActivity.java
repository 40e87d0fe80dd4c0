package com.jalvedex.social;

import com.jalvedex.si.bA;

public class PPYSocialAppsActivity extends bA {

	/**
	 * Overrides bA's default start URL with the "static_moreapps" page key.
	 */
	@Override
	protected String getDefaultInitUrl() {
		return "static_moreapps";
	}
}
