package com.jalvedex.si;

/**
 * Told when the data it monitors (MonitoredData.registerMonitor) has changed; answering true removes it.
 */
public interface DataMonitor {
	boolean onDataStateChanged(MonitoredData source);
}
