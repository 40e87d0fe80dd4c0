package com.jalvedex.core;

import java.util.Vector;

public final class PacketUtils {
	private PacketUtils() {
	}

	/**
	 * The number at index, or 0 when the packet is shorter or holds no number there.
	 */
	public static int sgetInt(Vector<Object> packet, int index) {
		Object value = index < packet.size() ? packet.get(index) : null;
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
