/* Stand-in for the Swrve SDK (not served): told when the resources have been refreshed. */
package com.swrve.sdk;

public interface ISwrveResourcesListener
{
	void onResourcesUpdated();
}
