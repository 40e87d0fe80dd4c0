package com.jalvedex.si;

/**
 * A screen that uses a shared resource of the SDK (Y), registered while it does.
 */
public interface at {
	boolean isRunInMainThread();
}
