/*
 * Forwards each broadcast this receiver gets to three tracking receivers found by class name at
 * run time, in a fixed order. Each forward stands alone: a missing class or onReceive(Context,
 * Intent) method, a failed construction, or an exception thrown inside a target's onReceive is
 * caught and ignored, and the next target still runs.
 */
package com.eltanix.bf_core.installtracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstallReceiver extends BroadcastReceiver {

	private void invokeTrackingMethod(String trackingClass, Context context, Intent intent) {

		Object[] arguments = new Object[2];
		arguments[0] = context;
		arguments[1] = intent;

		Class[] parameterTypes = new Class[2];
		parameterTypes[0] = Context.class;
		parameterTypes[1] = Intent.class;

		try {
			Class<?> clazz = Class.forName(trackingClass);
			Object object = clazz.newInstance();
			// getDeclaredMethod finds only an onReceive declared on that exact class, not an
			// inherited one, and newInstance needs an accessible no-argument constructor.
			Method method = clazz.getDeclaredMethod("onReceive", parameterTypes);
			method.invoke(object, arguments);

		} catch (ClassNotFoundException  e) {

		} catch (InstantiationException e) {

		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		invokeTrackingMethod("com.google.ads.conversiontracking.InstallReceiver", context, intent);
		invokeTrackingMethod("com.kochava.android.tracker.ReferralCapture", context, intent);
		invokeTrackingMethod("com.swrve.sdk.SwrveInstallReferrerReceiver", context, intent);
	}
}
