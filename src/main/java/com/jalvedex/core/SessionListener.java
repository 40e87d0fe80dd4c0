package com.jalvedex.core;

/**
 * Marks a part that lives with the session; it declares nothing to implement.
 */
public interface SessionListener {
}
