/*
 * Keeps monitors in a DelegateList and walks it on each fireDataStateChanged, dropping any monitor
 * that is null or answers true.
 */
package com.jalvedex.si;

import com.jalvedex.core.DelegateList;

import java.util.Iterator;

/**
 * Data whose monitors, held weakly, are told of each change.
 */
public class MonitoredData {
	private final DelegateList<DataMonitor> monitors = new DelegateList<DataMonitor>();

	public void registerMonitor(DataMonitor monitor) {
		monitors.add(monitor);
	}

	public void unregisterMonitor(DataMonitor monitor) {
		monitors.remove(monitor);
	}

	public void fireDataStateChanged() {
		Iterator<DataMonitor> it = monitors.iterator();
		while (it.hasNext()) {
			DataMonitor monitor = it.next();
			if (monitor == null || monitor.onDataStateChanged(this)) {
				// Removing through the iterator lets the loop go on over the remaining monitors.
				it.remove();
			}
		}
	}
}
