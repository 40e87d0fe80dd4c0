package com.jalvedex.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvedex.core.ThreadHelper;
import com.jalvedex.core.UrlLoader;
import com.jalvedex.si.SdkStrings;
import com.jalvedex.web.ExternalWebActivity;

import java.util.HashMap;

public class AmazonActivity extends ExternalWebActivity {
	int retryCount;
	String amazonUrl;
	
	public AmazonActivity() {
		new HashMap<String, String>();
		retryCount = 0;
	}
	
	public void initAmazon() {
		UrlLoader urlLoader = new UrlLoader();
		new UrlWaiter(this, urlLoader).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAmazon();
	}

	/**
	 * Waits for the payment page's URL, one second per try, up to ten tries: loads the page once
	 * there is one, or else tells the user on the main thread.
	 */
	static final class UrlWaiter extends Thread {
		final AmazonActivity activity;
		
		private UrlLoader urlLoader;

		UrlWaiter(AmazonActivity activity, UrlLoader loader) {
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
				ThreadHelper.runInHandlerThread(new UnavailableDialog(this)); // 主线程
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread when no payment page came: tells the user, and the button finishes the
	 * screen.
	 */
	static final class UnavailableDialog implements Runnable {
		final UrlWaiter waiter;

		UnavailableDialog(UrlWaiter owner) {
			this.waiter = owner;
		}

		@Override
		public final void run() {
			new AlertDialog.Builder(waiter.activity)
				.setMessage(SdkStrings.getString("tip.payment.unavailable"))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new FinishListener(this))
				.show();
		}
	}

	/**
	 * The dialog's button: finishes the screen.
	 */
	static final class FinishListener implements DialogInterface.OnClickListener {
		private UnavailableDialog owner;
		
		FinishListener(UnavailableDialog owner) {
			this.owner = owner;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			owner.waiter.activity.finish(); // 这里一定要finish
		}
	}
}
