package com.jalvedex.si;

import android.os.Bundle;

import com.jalvedex.core.SdkSetup;
import com.jalvedex.web.ExternalWebActivity;

/**
 * A screen showing one of the SDK's web pages. The page is
 * getDefaultInitUrl() under the server's base URL; an Intent extra "page" selects a page in it, and
 * one "uid" a user's home page.
 */
public class SocialWebActivity extends ExternalWebActivity {

	protected String getDefaultInitUrl() {
		return SdkSetup.socialPath;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = SdkSetup.baseUrl + getDefaultInitUrl();
		int page = getIntent().getIntExtra("page", -1);
		int uid = getIntent().getIntExtra("uid", -1);
		loadUrl(uid >= 0 ? url + "?uid=" + uid : page < 0 ? url : url + "?page=" + page);
	}
}
