package com.jalvedex.payment;

import android.app.AlertDialog;

import com.jalvedex.si.SdkStrings;

/**
 * Runs on the main thread when no payment page came: tells the user, and the button finishes the
 * screen.
 */
final class AmazonActivity$1$1 implements Runnable {
	final AmazonActivity$1 this$1;

	AmazonActivity$1$1(AmazonActivity$1 owner) {
		this.this$1 = owner;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(this$1.activity)
			.setMessage(SdkStrings.getString("tip.payment.unavailable"))
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new AmazonActivity$1$1$1(this))
			.show();
	}
}
