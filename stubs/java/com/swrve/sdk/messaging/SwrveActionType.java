/* Stand-in for the Swrve SDK (not served): what a message's button does. */
package com.swrve.sdk.messaging;

public enum SwrveActionType
{
	Dismiss, Custom
}
