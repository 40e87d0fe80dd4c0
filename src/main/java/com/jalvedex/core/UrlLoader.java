package com.jalvedex.core;

import com.jalvedex.server.SocialServer;

/**
 * Asks the server for the page where the user pays. isInitFinish is true once there is one.
 */
public final class UrlLoader {
	private final String url = SocialServer.paymentUrl();

	public boolean isInitFinish() {
		return url != null;
	}

	public String getUrl() {
		return url;
	}
}
