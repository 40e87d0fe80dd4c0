package com.jalvedex.social;

import com.jalvedex.si.bA;

public class PPYSocialMoreActivity extends bA {

	/**
	 * Overrides bA's default start URL with the "static_more" page key.
	 */
	@Override
	protected String getDefaultInitUrl() {
		return "static_more";
	}
}
