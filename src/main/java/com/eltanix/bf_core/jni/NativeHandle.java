/*
 * Holds one native handle value, with -1 meaning empty. set fills only an empty holder and returns
 * false otherwise, and swap moves the value into a new holder and leaves this one empty, so the
 * handle passes between holders without being copied.
 */
package com.eltanix.bf_core.jni;

/**
 * <p>Object representing 'ownership' of a native object.
 */
public class NativeHandle {
	private long m_handle = INVALID_HANDLE;
	
	public NativeHandle() {
	}
	
	public NativeHandle(long handle) {
		m_handle = handle;
	}
	
	public long get() {
		return m_handle;
	}
	
	public boolean isValid() {
		return (m_handle != INVALID_HANDLE);
	}
	
	public synchronized boolean set(long handle) {
		if (INVALID_HANDLE != m_handle) {
			return false;
		}
		
		m_handle = handle;
		return true;
	}
	
	public synchronized NativeHandle swap() {
		NativeHandle handle = new NativeHandle();
		handle.m_handle = m_handle;
		m_handle = INVALID_HANDLE;
		return handle;
	}
	
	private static final long INVALID_HANDLE = -1;
}
