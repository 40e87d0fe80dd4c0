package com.jalvedex.si;

/**
 * Told when the data it monitors (aA.registerMonitor) has changed; answering true removes it.
 */
public interface ay {
	boolean onDataStateChanged(aA source);
}
