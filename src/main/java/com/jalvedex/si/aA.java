package com.jalvedex.si;

import com.jalvedex.core.DelegateList;

import java.util.Iterator;

/**
 * Data whose monitors, held weakly, are told of each change.
 */
public class aA {
	private final DelegateList<ay> monitors = new DelegateList<ay>();

	public void registerMonitor(ay monitor) {
		monitors.add(monitor);
	}

	public void unregisterMonitor(ay monitor) {
		monitors.remove(monitor);
	}

	public void fireDataStateChanged() {
		Iterator<ay> it = monitors.iterator();
		while (it.hasNext()) {
			ay monitor = it.next();
			if (monitor == null || monitor.onDataStateChanged(this)) {
				it.remove();
			}
		}
	}
}
