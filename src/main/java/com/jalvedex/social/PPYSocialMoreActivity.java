package com.jalvedex.social;

import com.jalvedex.si.SocialWebActivity;

public class PPYSocialMoreActivity extends SocialWebActivity {

	/**
	 * Overrides SocialWebActivity's default start URL with the "static_more" page key.
	 */
	@Override
	protected String getDefaultInitUrl() {
		return "static_more";
	}
}
