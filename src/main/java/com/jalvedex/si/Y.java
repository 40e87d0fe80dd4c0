package com.jalvedex.si;

import com.jalvedex.core.DelegateList;

/**
 * The screens that use a shared resource, held weakly: ao for the SDK's images, N's web cache and
 * the chat connection M.
 */
public class Y {
	public static final Y ao = new Y();

	private final DelegateList<at> consumers = new DelegateList<at>();

	public void registerResourceConsumer(at consumer) {
		consumers.add(consumer);
	}

	public void unregisterResourceConsumer(at consumer) {
		consumers.remove(consumer);
	}
}
