package com.jalvedex.payment;

import com.jalvedex.core.ThreadHelper;
import com.jalvedex.core.UrlLoader;

final class AmazonActivity$1 extends Thread {
	final AmazonActivity activity;
	
	private UrlLoader urlLoader;

	AmazonActivity$1(AmazonActivity activity, UrlLoader loader) {
		this.activity = activity;
		this.urlLoader = loader;
	}

	@Override
	public final void run() {
		try {
			while (!urlLoader.isInitFinish() && activity.retryCount < 10) { // 如果没有取到
				activity.retryCount++; // 统计重试次数
				sleep(1000L);
			}
			if (urlLoader.isInitFinish()) { // 如果有
				activity.amazonUrl = urlLoader.getUrl();// 得到payuri
				activity.loadUrl(activity.amazonUrl);
				return;
			}
			ThreadHelper.runInHandlerThread(new AmazonActivity$1$1(this)); // 主线程
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
