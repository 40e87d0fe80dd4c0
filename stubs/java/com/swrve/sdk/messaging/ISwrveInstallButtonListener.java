/* Stand-in for the Swrve SDK (not served): the stand-in's messages have no install buttons, so
 * nothing is asked of this listener. */
package com.swrve.sdk.messaging;

public interface ISwrveInstallButtonListener
{
}
