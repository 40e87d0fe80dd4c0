/* Stand-in for the Swrve SDK (not served): a QA device is one that Swrve's servers mark as such, so
 * the stand-in never makes one, and these members have nothing to report to. */
package com.swrve.sdk.qa;

public class SwrveQAUser
{
	public void bindToServices()
	{
	}

	public void updateDeviceInfo()
	{
	}
}
