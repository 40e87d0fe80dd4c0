package com.jalvedex.si;

import com.jalvedex.core.DelegateList;

/**
 * The screens that use a shared resource, held weakly: images for the SDK's images,
 * SocialNavigator's web cache and the chat connection ChatConnection.
 */
public class SharedResource {
	public static final SharedResource images = new SharedResource();

	private final DelegateList<ResourceConsumer> consumers = new DelegateList<ResourceConsumer>();

	public void registerResourceConsumer(ResourceConsumer consumer) {
		consumers.add(consumer);
	}

	public void unregisterResourceConsumer(ResourceConsumer consumer) {
		consumers.remove(consumer);
	}
}
