/* Stand-in for the Facebook SDK's activity that shows its login and dialogs (a sign-in service is not
 * rebuilt): the user agrees at once, so it finishes with RESULT_OK; backing out of it answers
 * RESULT_CANCELED. The login or dialog that started it does the work when the result arrives. */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
