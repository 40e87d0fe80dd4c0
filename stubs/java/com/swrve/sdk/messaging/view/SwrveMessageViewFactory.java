/* Stand-in for the Swrve SDK (not served): builds a message's view for the device's orientation. */
package com.swrve.sdk.messaging.view;

import android.content.Context;

import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;
import com.swrve.sdk.messaging.SwrveMessage;
import com.swrve.sdk.messaging.SwrveMessageFormat;
import com.swrve.sdk.messaging.SwrveOrientation;

public class SwrveMessageViewFactory
{
	private static final SwrveMessageViewFactory INSTANCE = new SwrveMessageViewFactory();

	public static SwrveMessageViewFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Unlike the SDK's factory, the stub ignores previousOrientation, installButtonListener,
	 * firstTime and minSampleSize, and it only accepts a format whose orientation matches exactly.
	 */
	public SwrveMessageView buildLayout(Context context, SwrveMessage message, SwrveOrientation orientation, int previousOrientation, ISwrveInstallButtonListener installButtonListener, ISwrveCustomButtonListener customButtonListener, boolean firstTime, int minSampleSize) throws SwrveMessageViewBuildException
	{
		for (SwrveMessageFormat format : message.getFormats())
		{
			if (format.getOrientation() == orientation)
			{
				return new SwrveMessageView(context, message, format, customButtonListener);
			}
		}
		throw new SwrveMessageViewBuildException("No format of " + message.getName() + " for " + orientation);
	}
}
