/* Stand-in for the Swrve SDK (not served): shows a message's dialog in place of the SDK. */
package com.swrve.sdk.messaging;

import com.swrve.sdk.messaging.view.SwrveDialog;

public interface ISwrveDialogListener
{
	void onDialog(SwrveDialog dialog);
}
