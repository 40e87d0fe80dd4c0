/* Stand-in for the Swrve SDK (not served): told the action of a pressed Custom button. */
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener
{
	void onAction(String customAction);
}
