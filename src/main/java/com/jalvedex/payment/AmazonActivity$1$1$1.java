package com.jalvedex.payment;

import android.content.DialogInterface;

final class AmazonActivity$1$1$1 implements DialogInterface.OnClickListener {
	private AmazonActivity$1$1 owner;
	
	AmazonActivity$1$1$1(AmazonActivity$1$1 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.this$1.activity.finish(); // 这里一定要finish
	}
}
