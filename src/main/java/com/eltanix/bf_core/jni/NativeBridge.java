package com.eltanix.bf_core.jni;

/**
 * Entry points into the native engine (libgame). BFSEngineActivity starts it and BFSEngine
 * drives it from the render thread.
 */
public class NativeBridge
{
	public static native void nativeStart();
	public static native void nativeCreate(int width, int height);
	public static native void nativeSurfaceChanged(int width, int height);
	public static native void nativeUpdate();
	public static native void nativeSuspend();
	public static native void nativeResume();
	public static native void nativeOnRenderContextCreated();
	public static native void nativeOnRenderContextDestroyed();
	public static native void nativeOnTouchEvent(int touchType, int touchId, float x, float y, long eventTime);
	public static native void nativeOnKeyEvent(int keyType, int keyCode, long eventTime);
	public static native void nativeOnWindowEvent(boolean hasFocus);
}
