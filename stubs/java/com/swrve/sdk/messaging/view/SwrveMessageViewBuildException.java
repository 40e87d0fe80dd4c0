/* Stand-in for the Swrve SDK (not served): a message that cannot be shown. */
package com.swrve.sdk.messaging.view;

public class SwrveMessageViewBuildException extends Exception
{
	public SwrveMessageViewBuildException(String message)
	{
		super(message);
	}
}
