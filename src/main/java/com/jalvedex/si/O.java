package com.jalvedex.si;

/**
 * A friend's chat card, or the user's own (K.bA).
 */
public class O extends A {
}
