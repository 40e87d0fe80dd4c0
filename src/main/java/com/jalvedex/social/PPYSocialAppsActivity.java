package com.jalvedex.social;

import com.jalvedex.si.SocialWebActivity;

public class PPYSocialAppsActivity extends SocialWebActivity {

	/**
	 * Overrides SocialWebActivity's default start URL with the "static_moreapps" page key.
	 */
	@Override
	protected String getDefaultInitUrl() {
		return "static_moreapps";
	}
}
