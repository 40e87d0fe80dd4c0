/*
 * Native entry points through which Java reports launch, activation changes, pauses and deep-link
 * URLs to the engine.
 */
package com.eltanix.bf_core.jni;

import com.eltanix.bf_core.application.DeepLinkData;

/**
 * Application-level events for the native engine.
 */
public class Application
{
	public static native void onApplicationLaunch();
	public static native void onApplicationBecameActive();
	public static native void onApplicationResignedActive();
	public static native void onApplicationPause(long pause);
	public static native void onHandleUrl(DeepLinkData deepLinkData);
}
