/* Stand-in for the Swrve SDK (not served): the orientation that a message format is made for. */
package com.swrve.sdk.messaging;

public enum SwrveOrientation
{
	Portrait, Landscape
}
