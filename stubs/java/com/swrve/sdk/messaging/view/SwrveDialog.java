/* Stand-in for the Swrve SDK (not served): the dialog that holds a message's view. */
package com.swrve.sdk.messaging.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.swrve.sdk.messaging.SwrveMessage;

public class SwrveDialog extends Dialog
{
	public SwrveDialog(Activity activity, SwrveMessage message, SwrveMessageView view, boolean hideTitle)
	{
		super(activity);
		if (hideTitle)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(view);
		view.m_dialog = this;
	}
}
