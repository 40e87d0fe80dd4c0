package com.jalvedex.si;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvedex.core.ResourceUtils;

/**
 * A native screen of the SDK: its content is myLayout(), its views are found by id name.
 */
public abstract class SdkActivity extends Activity {
	protected abstract View myLayout();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceUtils.setup(this);
		setContentView(myLayout());
	}

	public View findViewById(String name) {
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}
}
