/* Stand-in for Amazon Device Messaging (a device messaging service these machines lack): the app's
 * receiver of the device service's broadcasts, which hands each to the app's handler service. */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver
{
	private final Class<?> m_handlerService;

	public ADMMessageReceiver(Class<?> handlerService)
	{
		m_handlerService = handlerService;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(intent).setClass(context, m_handlerService));
	}
}
