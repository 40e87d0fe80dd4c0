package com.jalvedex.payment;

import android.os.Bundle;

import com.jalvedex.core.UrlLoader;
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
		new AmazonActivity$1(this, urlLoader).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAmazon();
	}

}
