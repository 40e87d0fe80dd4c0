package com.jalvedex.si;

/**
 * A screen that uses a shared resource of the SDK (SharedResource), registered while it does.
 */
public interface ResourceConsumer {
	boolean isRunInMainThread();
}
